/*
 * Two switches for the compliance module, passed in through TapTapSdk.init.
 */
package com.taptap.sdk.compliance.option

class TapTapComplianceOptions(
    val showSwitchAccount: Boolean,
    val useAgeRange: Boolean,
)
