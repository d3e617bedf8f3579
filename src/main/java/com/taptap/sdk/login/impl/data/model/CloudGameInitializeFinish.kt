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
    val cgpn: CPGNData = CPGNData(),
) {
    @Serializable
    data class CPGNData(
        @SerialName("login")
        val version: String = "",
    )
}
