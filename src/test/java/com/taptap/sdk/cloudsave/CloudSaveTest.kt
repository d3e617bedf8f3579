/*
 * Exercises the cloud-save API under Robolectric after signing in with the shared test helpers.
 * Each request returns a Job, and run joins it and hands back the Answers map, keyed by the kind
 * of callback that fired. A test reads the result of the call it just made from the matching key.
 * The callbacks never remove entries, so an older answer of another kind stays in the map until it
 * is cleared.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveInternal
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.Statuses
import com.taptap.sdk.idleUntil
import com.taptap.sdk.initSdk
import com.taptap.sdk.login
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.impl.core.AccountManager
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudSaveTest {

    /** Keeps the last answer of each kind. */
    private class Answers : TapCloudSaveRequestCallback {
        /**
         * Holds the latest payload for each callback kind. A later answer of the same kind
         * overwrites the earlier one, and entries of other kinds are left as they were.
         */
        val last = mutableMapOf<String, Any>()
        override fun onArchiveCreated(data: ArchiveData) { last["created"] = data }
        override fun onArchiveUpdated(data: ArchiveData) { last["updated"] = data }
        override fun onArchiveDeleted(data: ArchiveData) { last["deleted"] = data }
        override fun onArchiveListResult(archives: List<ArchiveData>) { last["list"] = archives }
        /**
         * Kotlin's String(bytes) decodes as UTF-8, so reads compare directly with the text that
         * file wrote.
         */
        override fun onArchiveDataResult(bytes: ByteArray) { last["data"] = String(bytes) }
        override fun onArchiveCoverResult(bytes: ByteArray) { last["cover"] = String(bytes) }
        /**
         * Only the error code is kept and the message is dropped, so tests compare against plain
         * numbers such as 404 or 401.
         */
        override fun onRequestError(code: Int, message: String) { last["error"] = code }
    }

    private val answers = Answers()

    /**
     * Blocks until the request's Job completes, then returns the live map rather than a snapshot,
     * so answers from earlier requests are still visible.
     */
    private fun run(job: Job): Map<String, Any> {
        runBlocking { job.join() }
        return answers.last
    }

    /**
     * Writes the text to a new temporary file and returns its path, since the API takes file paths
     * rather than bytes.
     */
    private fun file(text: String) = File.createTempFile("save", ".txt").apply { writeText(text) }.path

    /**
     * Summary and playtime are fixed and only the name varies, which lets an update be told apart
     * by its name.
     */
    private fun metadata(name: String) = ArchiveMetadata.Builder().setName(name).setSummary("s").setPlaytime(3).build()

    @Test
    fun signedInPlayerCreatesUpdatesReadsAndDeletes() {
        login(initSdk())
        // The created data must equal the only element of the list that follows, so the player's
        // list holds exactly this archive.
        val created = run(TapCloudSaveInternal.createArchive(metadata("main"), file("one"), file("cover"), answers))["created"] as ArchiveData
        assertEquals(listOf(created), run(TapCloudSaveInternal.getArchiveList(answers))["list"])

        // The cover is null here. The update is expected to keep the uuid and change the name, and
        // the cover read below is expected to fail.
        val updated = run(TapTapCloudSave.updateArchive(created.uuid, metadata("main2"), file("two"), null, answers))["updated"] as ArchiveData
        assertEquals(created.uuid, updated.uuid)
        assertEquals("main2", updated.name)
        // The read uses the fileId from the update's answer, so it must give the new text "two"
        // and not "one".
        assertEquals("two", run(TapCloudSaveInternal.getArchiveData(updated.uuid, updated.fileId, answers))["data"])
        // A 404 is expected because the update passed no cover. This also leaves an "error" entry
        // in the map.
        assertEquals(404, run(TapCloudSaveInternal.getArchiveCover(updated.uuid, updated.fileId, answers))["error"])

        val other = run(TapCloudSaveInternal.createArchive(metadata("other"), file("three"), file("cover"), answers))["created"] as ArchiveData
        // A second archive created with a cover shows that cover reads succeed when a cover was
        // given.
        assertEquals("cover", run(TapCloudSaveInternal.getArchiveCover(other.uuid, other.fileId, answers))["cover"])
        // The delete answers with the deleted archive's data, which must equal the data from the
        // update.
        assertEquals(updated, run(TapCloudSaveInternal.deleteArchive(updated.uuid, answers))["deleted"])
        assertEquals(listOf(other), run(TapCloudSaveInternal.getArchiveList(answers))["list"])
        // Clears the 404 left by the cover read above. Without this, the next assertion would pass
        // even if reading the deleted archive produced no answer at all.
        answers.last.clear()
        assertEquals(404, run(TapCloudSaveInternal.getArchiveData(updated.uuid, updated.fileId, answers))["error"])
    }

    @Test
    fun nobodySignedInGoesToTheRegisteredCallbackAndTokenFollowsLogout() {
        val activity = initSdk()
        val results = mutableListOf<Int>()
        val callback = object : TapCloudSaveCallback {
            override fun onResult(code: Int) { results.add(code) }
        }
        // While nobody is signed in, the request is expected to reach only the registered
        // callback, with 300001, and to leave the per-request answers empty.
        TapTapCloudSave.registerCloudSaveCallback(callback)
        assertTrue(run(TapTapCloudSave.getArchiveList(answers)).isEmpty())
        assertEquals(listOf(300001), results)
        // After unregistering, the same request must add no further code to results.
        TapCloudSaveInternal.unregisterCloudSaveCallback(callback)
        run(TapTapCloudSave.getArchiveList(answers))
        assertEquals(listOf(300001), results)

        // Once signed in, the same request succeeds with an empty list for this player.
        val account = login(activity)
        assertEquals(emptyList<ArchiveData>(), run(TapTapCloudSave.getArchiveList(answers))["list"])
        TapTapLogin.logout()
        idleUntil { 200004 in Statuses.codes }
        // Stores the logged-out account again, so the client has its old tokens. The expected 401
        // shows the request is still refused after logout even with that account stored.
        AccountManager.getInstance().saveAccount(account)
        assertEquals(401, run(TapTapCloudSave.getArchiveList(answers))["error"])
    }
}
