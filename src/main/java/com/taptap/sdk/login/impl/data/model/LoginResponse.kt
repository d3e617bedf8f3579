package com.taptap.sdk.login.impl.data.model

/**
 * What the sign-in page answers: a code, an error or a cancel.
 */
sealed class LoginResponse {
    class Code(val code: String) : LoginResponse()
    class Error(val error: String) : LoginResponse()
    object Cancel : LoginResponse()
}
