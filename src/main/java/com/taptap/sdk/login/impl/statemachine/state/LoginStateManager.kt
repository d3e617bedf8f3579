/*
 * Holds the current login state, starting at Idle, and exposes it read-only as stateFlow. Every
 * transition simply replaces the value without looking at the previous state. The only guard
 * against overlapping requests is checkNoRequestInProgress.
 */
package com.taptap.sdk.login.impl.statemachine.state

import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.impl.data.model.LoginRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LoginStateManager {
    /**
     * StateFlow skips a value equal to the current one. Calling transitionToLoggedOut while
     * already LoggedOut therefore emits nothing, while each new class instance is a distinct value
     * and does emit.
     */
    private val state = MutableStateFlow<LoginState>(LoginState.Idle)

    val stateFlow: StateFlow<LoginState> = state.asStateFlow()

    fun getCurrentState(): LoginState = state.value

    /**
     * Throws while a login, an auth or the handling of a response is in progress.
     */
    fun checkNoRequestInProgress() {
        // Idle, Success, Failed, Cancelled and LoggedOut all pass.
        when (getCurrentState()) {
            is LoginState.LoginInProgress,
            is LoginState.AuthInProgress,
            is LoginState.HandlingResponse -> throw TapTapException("A login request is already in progress")
            else -> Unit
        }
    }

    fun transitionToLoginInProgress(inProgress: LoginState.LoginInProgress) {
        state.value = inProgress
    }

    fun transitionToAuthInProgress(inProgress: LoginState.AuthInProgress) {
        state.value = inProgress
    }

    fun transitionToHandlingResponse() {
        // Wraps whatever state is current. For example, LoginInProgress becomes
        // HandlingResponse(LoginInProgress), and calling this twice nests a second wrapper.
        state.value = LoginState.HandlingResponse(getCurrentState())
    }

    fun transitionToSuccess(request: LoginRequest) {
        state.value = LoginState.Success(request)
    }

    fun transitionToFailed(request: LoginRequest?, exception: TapTapException) {
        state.value = LoginState.Failed(request, exception)
    }

    fun transitionToCancelled(request: LoginRequest?) {
        state.value = LoginState.Cancelled(request)
    }

    fun transitionToLoggedOut() {
        state.value = LoginState.LoggedOut
    }
}
