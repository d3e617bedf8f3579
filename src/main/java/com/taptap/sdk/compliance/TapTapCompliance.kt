package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.extensions.runAsync
import com.taptap.sdk.compliance.internal.TapComplianceRemote
import com.taptap.sdk.compliance.option.TapTapComplianceOptions

object TapTapCompliance {
    private const val CODE_NETWORK_ERROR = 1200

    @Volatile
    private var callback: TapTapComplianceCallback? = null

    internal var options: TapTapComplianceOptions? = null
        private set

    internal fun init(options: TapTapComplianceOptions) {
        this.options = options
    }

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        this.callback = callback
    }

    /**
     * Asks the compliance server about the user and hands its code to the callback on the main
     * thread; a check that throws gives 1200.
     */
    @JvmStatic
    fun startup(activity: Activity, userIdentifier: String) = runAsync {
        val code = try {
            TapComplianceRemote.check(userIdentifier)
        } catch (e: Exception) {
            CODE_NETWORK_ERROR
        }
        dispatchMain { callback?.onComplianceResult(code, null) }
    }
}
