/*
 * Every public method, including the companion's trackLoginStart, goes through the private track.
 * Only the event word and the parameters differ, and each event becomes one info line under the
 * tag LoginTracker.
 */
package com.taptap.sdk.login.impl

import com.taptap.sdk.kit.internal.TapLogger

/**
 * Each event goes to the log with its name, session id and parameters.
 */
class LoginTracker {

    fun trackFuncStart(funcName: String, sessionId: String) {
        track("func_start", funcName, sessionId, emptyMap())
    }

    fun trackSuccess(funcName: String, sessionId: String, params: Map<String, Any>) {
        track("success", funcName, sessionId, params)
    }

    fun trackFail(funcName: String, sessionId: String, params: Map<String, Any>, code: Int, message: String?) {
        // Example: params {type=app}, code 401 and a null message log {type=app, code=401,
        // message=}. Because of how map plus works, these code and message entries replace any
        // entries with the same keys in params.
        track("fail", funcName, sessionId, params + mapOf("code" to code, "message" to (message ?: "")))
    }

    fun trackCancel(funcName: String, sessionId: String, params: Map<String, Any>) {
        track("cancel", funcName, sessionId, params)
    }

    companion object {
        /**
         * Lives in the companion, so it can be called without a tracker instance.
         */
        fun trackLoginStart(funcName: String, sessionId: String, params: Map<String, Any>) {
            track("login_start", funcName, sessionId, params)
        }

        private fun track(event: String, funcName: String, sessionId: String, params: Map<String, Any>) {
            TapLogger.logi("LoginTracker", "$event $funcName session=$sessionId $params")
        }
    }
}
