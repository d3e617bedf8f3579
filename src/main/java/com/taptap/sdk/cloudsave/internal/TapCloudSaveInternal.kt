/*
 * Runs the cloud-save operations (create, update, list, read cover, read data, delete) by checking
 * login, calling TapCloudSaveRemote, decoding its JSON or byte replies and reporting to a
 * per-request TapCloudSaveRequestCallback. Each operation generates a session id and reports a
 * start event, then success or failure, to CloudSaveTracker around the same check, call and decode
 * sequence inside runAsync. Login state reaches the remote layer through loginCallback, which
 * onInit registers with the login service. That callback pushes a token JSON or null into
 * TapCloudSaveRemote.updateSdkToken. Registered TapCloudSaveCallback listeners are shared state
 * and only receive status codes from notifyResult, such as the one checkLogin sends when no
 * account is signed in.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.cloudsave.internal.model.ArchiveListResponse
import com.taptap.sdk.cloudsave.internal.model.CloudSaveError
import com.taptap.sdk.cloudsave.internal.model.CloudSaveToken
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.toByteArray
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

/**
 * Singleton holding the login-service lookup, listener list and login callback that every
 * operation shares.
 */
object TapCloudSaveInternal {

    /**
     * Tag names identify each operation in CloudSaveTracker events, paired with a fresh session id
     * per call.
     */
    private const val TAG_CREATE_ARCHIVE = "createArchive"
    private const val TAG_UPDATE_ARCHIVE = "updateArchive"
    private const val TAG_GET_ARCHIVE_LIST = "getArchiveList"
    private const val TAG_GET_ARCHIVE_COVER = "getArchiveCover"
    private const val TAG_GET_ARCHIVE_DATA = "getArchiveData"
    private const val TAG_DELETE_ARCHIVE = "deleteArchive"
    private const val TAG_REGISTER_CLOUD_SAVE_CALLBACK = "registerCloudSaveCallback"
    private const val TAG_UNREGISTER_CLOUD_SAVE_CALLBACK = "unregisterCloudSaveCallback"

    /**
     * Resolved on first use. It stays null if ServiceManager has no LoginService, in which case
     * checkLogin fails and onInit registers nothing.
     */
    private val loginService: LoginService? by lazy {
        ServiceManager.getService(LoginService::class.java) as LoginService?
    }

    /**
     * A copy-on-write list, so adding or removing listeners during a notification pass does not
     * disturb that pass.
     */
    private val cloudSaveCallbacks: MutableList<TapCloudSaveCallback> = CopyOnWriteArrayList()

    /**
     * Translates login status changes into the token that TapCloudSaveRemote uses.
     */
    private val loginCallback = object : TapTapLoginCallback {
        override fun onLoginStatusChange(code: Int) {
            logInfo("onLoginStatusChange: status=$code")
            // Code 200001 sends a serialized CloudSaveToken built from the current account's
            // sdkToken kid and macKey, and code 200004 sends null. Any other code returns before
            // updateSdkToken is called, as does 200001 when there is no account or sdkToken.
            val tokenStr = when (code) {
                200001 -> {
                    val sdkToken = loginService?.getCurrentTapAccount()?.sdkToken ?: return
                    // If serialization fails, the fixed error text is sent in place of the token
                    // JSON.
                    CloudSaveToken(sdkToken.kid, sdkToken.macKey).toJsonString() ?: "json convert error"
                }
                200004 -> {
                    null
                }
                else -> {
                    return
                }
            }
            TapCloudSaveRemote.updateSdkToken(tokenStr)
        }

    }

    /**
     * References the ServiceManagerComponent object so that it is initialized when this object is
     * first used.
     */
    init {
        ServiceManagerComponent
    }

    /**
     * Encodes with the serializer resolved for the static type T from TapJson's module. Any
     * exception is logged and turned into null, so callers can fall back.
     */
    private inline fun <reified T> T.toJsonString(): String? {
        return try {
            val json = TapJson.json
            json.encodeToString(json.serializersModule.serializer<T>(), this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    /**
     * Null or empty input returns null without parsing, so an empty reply is handled the same way
     * as malformed JSON.
     */
    private inline fun <reified T> String?.toJsonModel(): T? {
        if (isNullOrEmpty()) {
            return null
        }
        return try {
            val json = TapJson.json
            json.decodeFromString(json.serializersModule.serializer<T>(), this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    /**
     * Decodes an already-parsed element, here BaseResponse.data, which is read as the payload or
     * as a CloudSaveError depending on success.
     */
    private inline fun <reified T> JsonElement.toJsonModel(): T? {
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(json.serializersModule.serializer<T>(), this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    /**
     * Login counts as present only when the current account has a non-empty access-token kid. On
     * failure, listeners get notifyResult(300001) and callers return early, so the request
     * callback hears nothing for a not-logged-in call.
     */
    internal fun checkLogin(): Boolean {
        val keyId = loginService?.getCurrentTapAccount()?.accessToken?.kid
        if (keyId.isNullOrEmpty()) {
            notifyResult(300001)
            logInfo("未登录，请先登录")
            return false
        }
        return true
    }

    /**
     * Uploads a new archive file with optional cover and metadata, then reports the created
     * archive or an error to the callback.
     */
    fun createArchive(
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback,
    ) = runAsync {
        // The session id links this call's start event to its later success or failure event.
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_CREATE_ARCHIVE, sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail(
                TAG_CREATE_ARCHIVE, sessionId, null, "not login"
            )
            return@runAsync
        }
        try {
            val fileData = File(archiveFilePath).toByteArray()
            // A null or empty cover path sends no cover bytes.
            val coverData = if (archiveCoverPath.isNullOrEmpty().not()) {
                File(archiveCoverPath!!).toByteArray()
            } else {
                null
            }
            // Metadata goes as JSON; if encoding fails, the fixed error text is sent instead.
            val responseStr = TapCloudSaveRemote.createSave(
                archiveMetadata.toJsonString() ?: "json convert error",
                fileData,
                coverData,
            )
            // There are three outcomes. An unparseable reply gives code -1; success decodes data
            // as ArchiveData; otherwise data is decoded as CloudSaveError and its code is passed
            // on. If data is absent or fails to decode, neither a tracker result nor a callback
            // follows.
            val result = responseStr.toJsonModel<BaseResponse>()
            if (result == null) {
                CloudSaveTracker.trackFail(
                    TAG_CREATE_ARCHIVE, sessionId, null, "创建存档失败: 数据解析异常"
                )
                callback.onRequestError(-1, "创建存档失败: 数据解析异常")
            } else if (result.success) {
                result.data?.toJsonModel<ArchiveData>()?.let {
                    CloudSaveTracker.trackSuccess(TAG_CREATE_ARCHIVE, sessionId)
                    // The reported archive keeps the server's other fields but takes name,
                    // summary, extra and playtime from the caller's metadata. For example, a reply
                    // naming "slot" for a request named "slot1" is reported as "slot1".
                    it.copy(
                        name = archiveMetadata.name,
                        summary = archiveMetadata.summary,
                        extra = archiveMetadata.extra,
                        playtime = archiveMetadata.playtime,
                    )
                }
                    ?.also {
                        callback.onArchiveCreated(it)
                    }
            } else {
                result.data?.toJsonModel<CloudSaveError>()
                    ?.let {
                        CloudSaveTracker.trackFail(
                            TAG_CREATE_ARCHIVE, sessionId, it.code, it.msg
                        )
                        callback.onRequestError(it.code, "创建存档失败: ${it.msg}")
                    }
            }
            // The raw reply is logged after the callback runs, whichever branch was taken.
            logInfo("createArchive result: $responseStr")
        } catch (e: Throwable) {
            // Anything thrown while reading files, calling the remote or inside the callback
            // itself ends here, with code -1 and the exception message.
            CloudSaveTracker.trackFail(
                TAG_CREATE_ARCHIVE, sessionId, null, "创建存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "创建存档失败: ${e.message}")
        }
    }

    /**
     * Same flow as createArchive, but it targets an existing archiveUUID and reports the server's
     * ArchiveData unchanged, without merging the metadata back.
     */
    fun updateArchive(
        archiveUUID: String,
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback,
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_UPDATE_ARCHIVE, sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail(
                TAG_UPDATE_ARCHIVE, sessionId, null, "not login"
            )
            return@runAsync
        }
        try {
            val fileData = File(archiveFilePath).toByteArray()
            val coverData = if (archiveCoverPath.isNullOrEmpty().not()) {
                File(archiveCoverPath!!).toByteArray()
            } else {
                null
            }
            val responseStr = TapCloudSaveRemote.updateSave(
                archiveUUID,
                archiveMetadata.toJsonString() ?: "json convert error",
                fileData,
                coverData,
            )
            val result = responseStr.toJsonModel<BaseResponse>()
            if (result == null) {
                CloudSaveTracker.trackFail(
                    TAG_UPDATE_ARCHIVE, sessionId, null, "更新存档失败: 数据解析异常"
                )
                callback.onRequestError(-1, "更新存档失败: 数据解析异常")
            } else if (result.success) {
                result.data?.toJsonModel<ArchiveData>()
                    ?.also {
                        CloudSaveTracker.trackSuccess(TAG_UPDATE_ARCHIVE, sessionId)
                        callback.onArchiveUpdated(it)
                    }
            } else {
                result.data?.toJsonModel<CloudSaveError>()
                    ?.let {
                        // Unlike createArchive, the tracked failure message here carries the
                        // operation prefix.
                        CloudSaveTracker.trackFail(
                            TAG_UPDATE_ARCHIVE, sessionId, it.code, "更新存档失败: ${it.msg}"
                        )
                        callback.onRequestError(it.code, "更新存档失败: ${it.msg}")
                    }
            }
            logInfo("updateArchive result: $responseStr")
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                TAG_UPDATE_ARCHIVE, sessionId, null, "更新存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "更新存档失败: ${e.message}")
        }
    }

    /**
     * Takes no input besides the callback; on success, only the saves list of ArchiveListResponse
     * is passed on.
     */
    fun getArchiveList(callback: TapCloudSaveRequestCallback) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_GET_ARCHIVE_LIST, sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail(
                TAG_GET_ARCHIVE_LIST, sessionId, null, "not login"
            )
            return@runAsync
        }
        try {
            val responseStr = TapCloudSaveRemote.listSaves()
            val result = responseStr.toJsonModel<BaseResponse>()
            if (result == null) {
                CloudSaveTracker.trackFail(
                    TAG_GET_ARCHIVE_LIST, sessionId, null, "获取存档列表失败: 数据解析异常"
                )
                callback.onRequestError(-1, "获取存档列表失败: 数据解析异常")
            } else if (result.success) {
                result.data?.toJsonModel<ArchiveListResponse>()?.also {
                    CloudSaveTracker.trackSuccess(TAG_GET_ARCHIVE_LIST, sessionId)
                    callback.onArchiveListResult(it.saves)
                }
            } else {
                result.data?.toJsonModel<CloudSaveError>()
                    ?.let {
                        CloudSaveTracker.trackFail(
                            TAG_GET_ARCHIVE_LIST, sessionId, it.code, "获取存档列表失败: ${it.msg}"
                        )
                        callback.onRequestError(it.code, "获取存档列表失败: ${it.msg}")
                    }
            }
            logInfo("getArchiveList result: $responseStr")
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                TAG_GET_ARCHIVE_LIST, sessionId, null, "获取存档列表失败: ${e.message}"
            )
            callback.onRequestError(-1, "获取存档列表失败: ${e.message}")
        }
    }

    /**
     * Reads raw bytes rather than a JSON string, so success and failure are told apart by the
     * first byte instead of BaseResponse.success.
     */
    fun getArchiveCover(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_GET_ARCHIVE_COVER, sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail(
                TAG_GET_ARCHIVE_COVER, sessionId, null, "not login"
            )
            return@runAsync
        }
        try {
            val responseBytes = TapCloudSaveRemote.readCover(archiveUUID, archiveFileID)
            // A leading 0 byte marks raw content; otherwise the rest is an error response in JSON
            if (responseBytes[0] == 0.toByte()) {
                CloudSaveTracker.trackSuccess(TAG_GET_ARCHIVE_COVER, sessionId)
                // For example, a reply of [0, 5, 6] delivers [5, 6], and a reply of just [0]
                // delivers an empty array.
                callback.onArchiveCoverResult(responseBytes.copyOfRange(1, responseBytes.size))
            } else {
                val result: BaseResponse? = String(
                    responseBytes.copyOfRange(1, responseBytes.size), charset = Charsets.UTF_8
                ).toJsonModel<BaseResponse>()
                // If the error body does not decode to a BaseResponse whose data is a
                // CloudSaveError, no callback or tracker result follows.
                result?.data?.toJsonModel<CloudSaveError>()?.let {
                    CloudSaveTracker.trackFail(
                        TAG_GET_ARCHIVE_COVER, sessionId, it.code, "获取封面失败: ${it.msg}"
                    )
                    callback.onRequestError(it.code, "获取封面失败: ${it.msg}")
                }
            }
        } catch (e: Throwable) {
            // An empty response makes responseBytes[0] throw, so it ends up here as code -1.
            CloudSaveTracker.trackFail(
                TAG_GET_ARCHIVE_COVER, sessionId, null, "获取封面失败: ${e.message}"
            )
            callback.onRequestError(-1, "获取封面失败: ${e.message}")
        }
    }

    /**
     * Mirrors getArchiveCover using readSave and onArchiveDataResult, with the same one-byte
     * prefix on the reply.
     */
    fun getArchiveData(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_GET_ARCHIVE_DATA, sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail(
                TAG_GET_ARCHIVE_DATA, sessionId, null, "not login"
            )
            return@runAsync
        }
        try {
            val responseBytes = TapCloudSaveRemote.readSave(archiveUUID, archiveFileID)
            // A leading 0 byte marks raw content; otherwise the rest is an error response in JSON
            if (responseBytes[0] == 0.toByte()) {
                CloudSaveTracker.trackSuccess(TAG_GET_ARCHIVE_DATA, sessionId)
                // The first byte is dropped, so the callback receives only the stored archive
                // content.
                callback.onArchiveDataResult(responseBytes.copyOfRange(1, responseBytes.size))
            } else {
                val result: BaseResponse? = String(
                    responseBytes.copyOfRange(1, responseBytes.size), charset = Charsets.UTF_8
                ).toJsonModel<BaseResponse>()
                result?.data?.toJsonModel<CloudSaveError>()?.let {
                    CloudSaveTracker.trackFail(
                        TAG_GET_ARCHIVE_DATA, sessionId, it.code, "获取存档失败: ${it.msg}"
                    )
                    callback.onRequestError(it.code, "获取存档失败: ${it.msg}")
                }
            }
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                TAG_GET_ARCHIVE_DATA, sessionId, null, "获取存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "获取存档失败: ${e.message}")
        }
    }

    /**
     * On success, the server's data is decoded as ArchiveData and handed to onArchiveDeleted.
     */
    fun deleteArchive(archiveUUID: String, callback: TapCloudSaveRequestCallback) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_DELETE_ARCHIVE, sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail(
                TAG_DELETE_ARCHIVE, sessionId, null, "not login"
            )
            return@runAsync
        }
        try {
            val responseStr = TapCloudSaveRemote.deleteSave(archiveUUID)
            val result = responseStr.toJsonModel<BaseResponse>()
            if (result == null) {
                CloudSaveTracker.trackFail(
                    TAG_DELETE_ARCHIVE, sessionId, null, "删除存档失败: 数据解析异常"
                )
                callback.onRequestError(-1, "删除存档失败: 数据解析异常")
            } else if (result.success) {
                result.data?.toJsonModel<ArchiveData>()
                    ?.also {
                        CloudSaveTracker.trackSuccess(TAG_DELETE_ARCHIVE, sessionId)
                        callback.onArchiveDeleted(it)
                    }
            } else {
                result.data?.toJsonModel<CloudSaveError>()
                    ?.let {
                        CloudSaveTracker.trackFail(
                            TAG_DELETE_ARCHIVE, sessionId, it.code, "删除存档失败: ${it.msg}"
                        )
                        callback.onRequestError(it.code, "删除存档失败: ${it.msg}")
                    }
            }
            logInfo("deleteArchive result: $responseStr")
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                TAG_DELETE_ARCHIVE, sessionId, null, "删除存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "删除存档失败: ${e.message}")
        }
    }

    /**
     * Iterates over an array copy, so listeners that register or unregister from inside onResult
     * do not change who is called this round.
     */
    fun notifyResult(code: Int) {
        cloudSaveCallbacks.toTypedArray().forEach {
            it.onResult(code)
        }
    }

    /**
     * Must run for login status changes to reach TapCloudSaveRemote; with no LoginService it does
     * nothing.
     */
    fun onInit() {
        loginService?.registerTapLoginCallback(loginCallback)
    }

    /**
     * Clears the list first, so each registration replaces any earlier listener rather than adding
     * to it.
     */
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        cloudSaveCallbacks.clear()
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_REGISTER_CLOUD_SAVE_CALLBACK, sessionId)
        if (!cloudSaveCallbacks.contains(callback)) {
            CloudSaveTracker.trackSuccess(TAG_REGISTER_CLOUD_SAVE_CALLBACK, sessionId)
            cloudSaveCallbacks.add(callback)
        } else {
            CloudSaveTracker.trackFail(TAG_REGISTER_CLOUD_SAVE_CALLBACK, sessionId, null, "callback has already registered")
        }
    }

    /**
     * Removing a callback that is not registered leaves the list unchanged and still records a
     * success event.
     */
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(TAG_UNREGISTER_CLOUD_SAVE_CALLBACK, sessionId)
        CloudSaveTracker.trackSuccess(TAG_UNREGISTER_CLOUD_SAVE_CALLBACK, sessionId)
        cloudSaveCallbacks.remove(callback)
    }
}
