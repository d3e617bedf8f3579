package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The whole sign-in result, as the sign-in server gives it.
 */
@Serializable
data class PrivateTapSdkAccount(
    @SerialName("union_id") val unionId: String,
    @SerialName("access_token") val accessToken: AccessToken,
    @SerialName("sdk_token") val sdkToken: AccessToken,
) {
    fun convertAsTapTapAccount() = TapTapAccount(unionId, accessToken, sdkToken)
}
