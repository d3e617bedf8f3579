/*
 * Callback that receives one integer result code for cloud save.
 */
package com.taptap.sdk.cloudsave.internal

interface TapCloudSaveCallback {
    fun onResult(code: Int)
}
