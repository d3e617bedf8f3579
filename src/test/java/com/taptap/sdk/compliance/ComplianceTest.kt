/*
 * Checks that startup hands the check's code to the registered callback: 1000 is expected for an
 * empty identifier and 500 for a non-empty one. Each wait covers one more code, so the order is
 * fixed.
 */
package com.taptap.sdk.compliance

import com.taptap.sdk.idleUntil
import com.taptap.sdk.initSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComplianceTest {

    @Test
    fun startupHandsTheServerCodeToTheCallback() {
        val activity = initSdk()
        val codes = mutableListOf<Int>()
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onComplianceResult(code: Int, extras: Map<String, Any>?) {
                codes.add(code)
            }
        })
        TapTapCompliance.startup(activity, "")
        idleUntil { codes.size == 1 }
        TapTapCompliance.startup(activity, "union-id")
        idleUntil { codes.size == 2 }
        assertEquals(listOf(1000, 500), codes)
    }
}
