/*
 * Robolectric tests for SDK models and helpers. They check how Actions picks its action by region,
 * how LoginRequest and other models go to and from JSON through TapJson's shared instance, and how
 * LoginTypes chooses between web and app login. The compliance extensions for background and
 * main-thread work, random strings, the navigation bar and dialogs are also run.
 */
package com.taptap.sdk

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import com.taptap.sdk.compliance.bean.request.UpgradeTokenRequestParams
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.extensions.fixHoloThemeIssue
import com.taptap.sdk.compliance.extensions.getRandomString
import com.taptap.sdk.compliance.extensions.hideNavBar
import com.taptap.sdk.compliance.extensions.runAsync
import com.taptap.sdk.compliance.extensions.runOnMain
import com.taptap.sdk.compliance.extensions.runOnMainWithDelay
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.impl.data.model.Actions
import com.taptap.sdk.login.impl.data.model.CloudGameInitializeFinish
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginTypes
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModelsAndHelpersTest {
    private val json = TapJson.json

    @Test
    fun modelsInJsonAndLoginTypes() {
        // GLOBAL maps to its own action string, and CN maps to the CN constant.
        assertEquals("com.taptap.global.sdk.action", Actions.from(RegionType.GLOBAL).action)
        assertEquals(Actions.CN, Actions.from(RegionType.CN))

        val request = LoginRequest("client", setOf("basic_info", "email"), LoginTypes.WEB, "session", false)
        val text = json.encodeToString(LoginRequest.serializer(), request)
        // The scope set is written as one space-separated string, and decoding it gives back an
        // equal request.
        assertTrue(text, text.contains("\"scope\":\"basic_info email\""))
        assertEquals(request, json.decodeFromString(LoginRequest.serializer(), text))

        val finish = CloudGameInitializeFinish.serializer()
        // The login field inside CGPN becomes cgpn.version, the unknown key is skipped, and a
        // missing CGPN gives an empty version.
        assertEquals("2", json.decodeFromString(finish, """{"CGPN":{"login":"2"},"other":1}""").cgpn.version)
        assertEquals("", json.decodeFromString(finish, "{}").cgpn.version)
        // The token is written under the key anti_addiction_token_v1.
        assertEquals("""{"anti_addiction_token_v1":"t"}""", json.encodeToString(UpgradeTokenRequestParams.serializer(), UpgradeTokenRequestParams("t")))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With nothing resolving the CN action's intent, web login is chosen.
        assertEquals(LoginTypes.WEB, LoginTypes.from(activity, Actions.CN))
        val app = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "tap"; name = "Login" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Actions.CN.action), app)
        // Once the package manager resolves that intent to an activity, app login is chosen.
        assertEquals(LoginTypes.APP, LoginTypes.from(activity, Actions.CN))
    }

    @Test
    fun systemExtRunsOffAndOnTheMainThread() {
        var worker: Thread? = null
        var onMain = false
        // The block runs off the main thread, and the block that dispatchMain posts runs only when
        // idleUntil idles the main looper.
        val job = runAsync {
            worker = Thread.currentThread()
            dispatchMain { onMain = Looper.myLooper() == Looper.getMainLooper() }
        }
        idleUntil { job.isCompleted }
        // Both checks must hold: the main-thread block saw the main looper, and the worker was a
        // different thread.
        assertTrue(onMain && worker != Looper.getMainLooper().thread)

        var now = false
        var later = false
        runOnMain { now = true }
        runOnMainWithDelay(1000) { later = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(now)
        // One idle runs the task posted without delay, but the 1000 ms task waits until the clock
        // moves on by one second.
        assertFalse(later)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(later)

        // The result has exactly the requested length, in lowercase letters and digits only, and
        // zero gives an empty string.
        assertTrue(getRandomString(40).matches(Regex("[a-z0-9]{40}")))
        assertEquals("", getRandomString(0))
    }

    @Test
    fun windowAndDialogHelpers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        activity.window.hideNavBar()
        // hideNavBar sets exactly the hide-navigation flag.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.systemUiVisibility)
        decor.dispatchSystemUiVisibilityChanged(0)
        // After a visibility change is dispatched, the view's flags include immersive sticky.
        assertTrue(decor.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)
        // Only checks that the call returns without throwing on a plain Dialog.
        Dialog(activity).fixHoloThemeIssue()
    }
}
