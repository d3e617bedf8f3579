/*
 * Serializable model: the CGPN object's login field decodes into version, and missing fields
 * default to empty values.
 */
package com.taptap.sdk.login.impl.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CloudGameInitializeFinish(
    @SerialName("CGPN")
    val cgpn: CGPNData = CGPNData(),
) {
    @Serializable
    data class CGPNData(
        @SerialName("login")
        val version: String = "",
    )
}
