package com.taptap.sdk.core

/**
 * regionType 0 is RegionType.CN, 1 is RegionType.GLOBAL.
 */
class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val regionType: Int,
) {
    var enableLog: Boolean = false
}
