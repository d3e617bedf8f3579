/*
 * Serializable account record whose snake_case JSON keys map to the fields. Both tokens default to
 * null when absent. AccessToken pairs kid with mac_key.
 */
package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapTapAccount(
    @SerialName("union_id") val unionId: String,
    @SerialName("access_token") val accessToken: AccessToken? = null,
    @SerialName("sdk_token") val sdkToken: AccessToken? = null,
)

@Serializable
data class AccessToken(
    val kid: String,
    @SerialName("mac_key") val macKey: String,
)
