/*
 * Writes an info line to the Android log under the tag TapCloudSave.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.kit.internal.TapLogger

fun logInfo(message: String) {
    TapLogger.logi("TapCloudSave", message)
}
