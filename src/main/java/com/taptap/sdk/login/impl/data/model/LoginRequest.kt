/*
 * Serializable login request. Scopes are written through SetAsStringSerializer under the key
 * scope, and the other fields use snake_case keys. TapTapLoginActivity carries the request as JSON
 * in its intent.
 */
package com.taptap.sdk.login.impl.data.model

import com.taptap.sdk.login.api.SetAsStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    @SerialName("client_id") val clientId: String,
    @SerialName("scope")
    @Serializable(with = SetAsStringSerializer::class)
    val scopes: Set<String>,
    @SerialName("login_type") val loginType: LoginTypes,
    @SerialName("session_id") val sessionId: String,
    @SerialName("is_auth") val isAuth: Boolean,
)
