/*
 * Stand-in for the cloud-save server. It keeps each player's archives (metadata, file and cover)
 * in memory, apart from other players'. The signed-in player is the one that the sign-in stand-in
 * issued the token's kid to.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.model.ArchiveListResponse
import com.taptap.sdk.cloudsave.internal.model.CloudSaveError
import com.taptap.sdk.cloudsave.internal.model.CloudSaveToken
import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.impl.repository.LoginRepository
import java.util.UUID
import kotlinx.serialization.json.encodeToJsonElement

object TapCloudSaveRemote {

    private class Save(val data: ArchiveData, val file: ByteArray, val cover: ByteArray?)

    private class Refusal(val code: Int, message: String) : Exception(message)

    private val json = TapJson.json
    private val players = HashMap<String, LinkedHashMap<String, Save>>()

    @Volatile
    private var player: String? = null

    /**
     * Null signs the player out; a token the sign-in server did not issue signs nobody in.
     */
    fun updateSdkToken(token: String?) {
        player = token
            ?.let { runCatching { json.decodeFromString(CloudSaveToken.serializer(), it) }.getOrNull() }
            ?.let { LoginRepository.playerOf(it.kid, it.macKey) }
    }

    fun createSave(metadata: String, file: ByteArray, cover: ByteArray?): String = respond {
        store(UUID.randomUUID().toString(), metadata, file, cover)
    }

    fun updateSave(uuid: String, metadata: String, file: ByteArray, cover: ByteArray?): String = respond {
        find(uuid)
        store(uuid, metadata, file, cover)
    }

    fun listSaves(): String = respond { ArchiveListResponse(archives().values.map { it.data }) }

    fun deleteSave(uuid: String): String = respond {
        find(uuid)
        archives().remove(uuid)!!.data
    }

    /**
     * Byte 0 then the file, or byte 1 then the error's JSON.
     */
    fun readSave(uuid: String, fileId: String): ByteArray = read { find(uuid, fileId).file }

    fun readCover(uuid: String, fileId: String): ByteArray = read {
        find(uuid, fileId).cover ?: throw Refusal(404, "archive $uuid has no cover")
    }

    private fun archives(): LinkedHashMap<String, Save> =
        players.getOrPut(player ?: throw Refusal(401, "nobody is signed in")) { LinkedHashMap() }

    private fun find(uuid: String, fileId: String? = null): Save =
        archives()[uuid]?.takeIf { fileId == null || it.data.fileId == fileId }
            ?: throw Refusal(404, "no archive $uuid")

    /**
     * Each stored file gets a new file id.
     */
    private fun store(uuid: String, metadata: String, file: ByteArray, cover: ByteArray?): ArchiveData {
        val meta = json.decodeFromString(ArchiveMetadata.serializer(), metadata)
        val data = ArchiveData(uuid, UUID.randomUUID().toString(), meta.name, meta.summary, meta.extra, meta.playtime)
        archives()[uuid] = Save(data, file, cover)
        return data
    }

    private inline fun <reified T> respond(block: () -> T): String = synchronized(this) {
        try {
            json.encodeToString(BaseResponse.serializer(), BaseResponse(true, json.encodeToJsonElement(block())))
        } catch (e: Refusal) {
            error(e)
        }
    }

    private fun read(block: () -> ByteArray): ByteArray = synchronized(this) {
        try {
            byteArrayOf(0) + block()
        } catch (e: Refusal) {
            byteArrayOf(1) + error(e).toByteArray(Charsets.UTF_8)
        }
    }

    private fun error(e: Refusal): String = json.encodeToString(
        BaseResponse.serializer(),
        BaseResponse(false, json.encodeToJsonElement(CloudSaveError(e.code, e.message!!))),
    )
}
