/*
 * Logs the start, success or failure of a tagged cloud-save operation with its session id. A
 * failure line prints null when the code or message is missing.
 */
package com.taptap.sdk.cloudsave.internal.track

import com.taptap.sdk.cloudsave.internal.logInfo

object CloudSaveTracker {

    fun trackStart(tag: String, sessionId: String) {
        logInfo("$tag start session=$sessionId")
    }

    fun trackSuccess(tag: String, sessionId: String) {
        logInfo("$tag success session=$sessionId")
    }

    fun trackFail(tag: String, sessionId: String, code: Int?, message: String?) {
        logInfo("$tag fail session=$sessionId code=$code message=$message")
    }
}
