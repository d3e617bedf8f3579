/*
 * States of the login flow held by LoginStateManager. The two in-progress states keep the request,
 * the session id and the caller's callback. The login callback expects a TapTapAccount and the
 * auth callback an AccessToken. HandlingResponse wraps one of those states so they stay reachable
 * while the response is handled.
 */
package com.taptap.sdk.login.impl.statemachine.state

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.data.model.LoginRequest

sealed class LoginState {
    /**
     * The starting state.
     */
    object Idle : LoginState()

    class LoginInProgress(
        val request: LoginRequest,
        val sessionId: String,
        val callback: TapTapCallback<TapTapAccount>,
    ) : LoginState()

    class AuthInProgress(
        val request: LoginRequest,
        val sessionId: String,
        val callback: TapTapCallback<AccessToken>,
    ) : LoginState()

    /**
     * The response is being handled; delegate is the in-progress state it came from.
     */
    class HandlingResponse(val delegate: LoginState) : LoginState()

    /**
     * Keeps only the request. The account itself is held by AccountManager.
     */
    class Success(val request: LoginRequest) : LoginState()

    class Failed(val request: LoginRequest?, val exception: TapTapException) : LoginState()

    class Cancelled(val request: LoginRequest?) : LoginState()

    object LoggedOut : LoginState()
}
