/*
 * Receives the compliance result code and an optional map of extra values.
 */
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extras: Map<String, Any>?)
}
