/*
 * Drives first-party login and scope-only authorization through a state machine. Both entry points
 * check that no request is in flight, build a LoginRequest, store an in-progress state holding the
 * caller's callback, then start the login activity. When the activity reports back,
 * handleLoginResponse switches the state to HandlingResponse and runs the response handler on the
 * coroutine scope. handleSuccess, notifyCancel or notifyFail then take the callback from the
 * current state, emit tracking events only for login, and apply a final transition.
 * onActivityDestroy turns an activity teardown outside response handling into a cancel.
 */
package com.taptap.sdk.login.impl.core

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.LoginTracker
import com.taptap.sdk.login.impl.data.model.Actions
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.login.impl.statemachine.state.LoginState
import com.taptap.sdk.login.impl.statemachine.state.LoginStateManager
import com.taptap.sdk.login.impl.ui.activity.TapTapLoginActivity

/**
 * 协调器组件，负责协调登录流程中的各个组件
 *
 * 协调器是登录流程的核心，它管理状态机、构建请求，并协调这些组件之间的交互。
 */
internal class LoginCoordinator(
    private val stateManager: LoginStateManager,
    private val requestBuilder: LoginRequestBuilder,
    private val tracker: LoginTracker,
    private val responseHandler: LoginResponseHandler,
    private val coroutineScope: CoroutineScope,
) {
    fun getStateManager():LoginStateManager{
        return stateManager
    }
    fun getCoroutineScope():CoroutineScope{
        return coroutineScope
    }
    /**
     * 授权（仅授权）
     * @param activity Activity
     * @param scopes 请求的 scope 列表
     * @param callback 回调
     */
    fun auth(activity: Activity, scopes: List<String>, callback: TapTapCallback<AccessToken>) {
        // The login type comes from the activity and the action for the configured region, the
        // same derivation that getLoginType exposes.
        val loginTypes = LoginTypes.from(
            activity, Actions.from(requestBuilder.getRegionType())
        )
        val sessionId = generateSessionId()
        // 检查状态
        try {
            // A request already in flight makes this throw; the error goes to this caller's
            // callback, and the earlier request's state and callback stay untouched. Unlike login,
            // auth accepts an empty scopes list and records no tracking events.
            stateManager.checkNoRequestInProgress()
        } catch (e: TapTapException) {
            callback.onFail(e)
            return
        }
        // 构建请求
        val request =
            requestBuilder.buildLoginRequest(scopes, loginTypes, TapFirstPartyLoginOptions.Builder().build(), sessionId, isAuthMode = true)
        // 更新状态
        val inProgress = LoginState.AuthInProgress(request, sessionId, callback)
        // The state must hold the callback before the activity starts, because the response,
        // cancel, fail and destroy paths reach the callback only through the current state.
        stateManager.transitionToAuthInProgress(inProgress)
        // 启动登录
        TapTapLoginActivity.startLoginActivity(activity, request)
    }

    fun getLoginType(activity: Activity):LoginTypes{
        return LoginTypes.from(activity, Actions.from(requestBuilder.getRegionType()))
    }
    /**
     * 处理登录响应
     * @param request 登录请求
     * @param response 登录响应
     */
    fun handleLoginResponse(context:Context, request: LoginRequest?, response: LoginResponse?) {
        // Both request and response are needed; if either is null the state stays in progress and
        // notifyFail reports a generic failure to its callback.
        if (request != null && response != null) {
            // Switching before the coroutine starts lets the notify methods unwrap the original
            // state from HandlingResponse, and makes onActivityDestroy skip its cancel while the
            // response is being processed.
            stateManager.transitionToHandlingResponse()
            coroutineScope.launch {
                try {
                    // 处理响应
                    val result = responseHandler.handleResponse(context, request, response)
                    // 根据结果执行回调并更新状态
                    when (result) {
                        is LoginResponseHandler.Result.Success -> {
                            handleSuccess(request, result.account, result.sdkToken)
                        }
                        is LoginResponseHandler.Result.Cancelled -> {
                            notifyCancel(request)
                        }
                        is LoginResponseHandler.Result.Failed -> {
                            notifyFail(request, result.exception)
                        }
                    }
                } catch (e: Throwable) {
                    // Any exception from the handler or the result branches becomes a failure
                    // carrying its message, or empty text when the message is null.
                    notifyFail(request, TapTapException(e.message ?: ""))
                }
            }
        } else {
            notifyFail(request, TapTapException("Fail to login"))
        }
    }

    /**
     * 登录
     * @param activity Activity
     * @param scopes 请求的 scope 列表
     * @param options 登录选项
     * @param callback 回调
     */
    fun login(activity: Activity, scopes: List<String>, options: TapFirstPartyLoginOptions, callback: TapTapCallback<TapTapAccount>) {
        val loginTypes = LoginTypes.from(
            activity, Actions.from(requestBuilder.getRegionType())
        )
        val sessionId = generateSessionId()
        // 检查 scope 是否为空
        if (scopes.isEmpty()) {
            // An empty scopes list is rejected before the state check, so no state changes; the
            // failure is tracked with code -1 under the session id just generated.
            tracker.trackFail(
                "loginWithScopes",
                sessionId,
                mapOf("login_type" to loginTypes.value),
                -1,
                "Scope is empty"
            )
            callback.onFail(TapTapException("Scope cannot be empty"))
            return
        }
        // 检查状态
        try {
            // A concurrent request makes this throw; the caller is told through its own callback
            // and the running request is left as is.
            stateManager.checkNoRequestInProgress()
        } catch (e: TapTapException) {
            callback.onFail(e)
            return
        }
        tracker.trackFuncStart("loginWithScopes", sessionId)
        // 构建请求
        val request =
            requestBuilder.buildLoginRequest(scopes.toList(), loginTypes, options, sessionId, isAuthMode = false)
        // 更新状态
        val inProgress = LoginState.LoginInProgress(request, sessionId, callback)
        stateManager.transitionToLoginInProgress(inProgress)
        // The login-start event records the built request's login type and its scopes joined by
        // commas, for example ["a", "b"] becomes "a,b".
        LoginTracker.trackLoginStart(
            "loginWithScopes", sessionId,
            mapOf(
                "login_type" to request.loginType,
                "scopes" to request.scopes.joinToString(",")
            )
        )
        // 启动登录
        TapTapLoginActivity.startLoginActivity(activity, request)
    }

    /**
     * 通知取消（登录取消或授权取消）
     * @param request 登录请求（可选，用于跟踪埋点）
     */
    fun notifyCancel(request: LoginRequest?) {
        // The callback is found through the current state, either a direct LoginInProgress or
        // AuthInProgress or one wrapped by HandlingResponse. Any other state runs no callback, yet
        // the cancelled transition is applied in every case, after any callback.
        val state = stateManager.getCurrentState()
        when (state) {
            is LoginState.LoginInProgress -> {
                // 登录操作的取消
                val loginType = request?.loginType ?: ""
                // Only login cancels are tracked; a null request leaves login_type empty.
                tracker.trackCancel(
                    "loginWithScopes",
                    state.sessionId,
                    mapOf("login_type" to loginType)
                )
                state.callback.onCancel()
            }
            is LoginState.AuthInProgress -> {
                // 授权操作的取消
                state.callback.onCancel()
            }
            is LoginState.HandlingResponse -> {
                // During response handling the original in-progress state sits in delegate, so the
                // same login-or-auth split is repeated on it.
                when (val delegate = state.delegate) {
                    is LoginState.LoginInProgress -> {
                        val loginType = request?.loginType ?: ""
                        tracker.trackCancel(
                            "loginWithScopes",
                            delegate.sessionId,
                            mapOf("login_type" to loginType)
                        )
                        delegate.callback.onCancel()
                    }
                    is LoginState.AuthInProgress -> {
                        delegate.callback.onCancel()
                    }
                    else -> {
                        // 其他 delegate 不处理
                    }
                }
            }
            else -> {
                // 其他状态不处理
            }
        }

        // 更新状态（转换到 Cancelled）
        stateManager.transitionToCancelled(request)
    }

    /**
     * 通知失败
     * @param request 登录请求（可选，用于跟踪埋点）
     * @param exception 异常
     */
    fun notifyFail(request: LoginRequest?, exception: TapTapException) {
        // Mirrors notifyCancel: the callback is looked up from the current state or its
        // HandlingResponse delegate, failures are tracked only for login with code -1 and the
        // exception message, and the failed transition runs last with the request and exception.
        val state = stateManager.getCurrentState()
        
        // 执行回调
        when (state) {
            is LoginState.LoginInProgress -> {
                // 登录操作的失败
                val loginType = request?.loginType ?: ""
                tracker.trackFail(
                    "loginWithScopes", state.sessionId,
                    mapOf("login_type" to loginType),
                    -1, exception.message
                )
                state.callback.onFail(exception)
            }
            is LoginState.AuthInProgress -> {
                // 授权操作的失败
                state.callback.onFail(exception)
            }
            is LoginState.HandlingResponse -> {
                when (val delegate = state.delegate) {
                    is LoginState.LoginInProgress -> {
                        val loginType = request?.loginType ?: ""
                        tracker.trackFail(
                            "loginWithScopes", delegate.sessionId,
                            mapOf("login_type" to loginType),
                            -1, exception.message
                        )
                        delegate.callback.onFail(exception)
                    }
                    is LoginState.AuthInProgress -> {
                        delegate.callback.onFail(exception)
                    }
                    else -> {
                        // 其他 delegate 不处理
                    }
                }
            }
            else -> {
                // 其他状态不处理
            }
        }

        // 更新状态
        stateManager.transitionToFailed(request, exception)
    }

    /**
     * 处理成功回调
     * @param request 登录请求
     * @param account TapTapAccount
     * @param sdkToken AccessToken
     */
    private fun handleSuccess(request: LoginRequest, account: TapTapAccount, sdkToken: AccessToken) {
        // 执行回调
        val state = stateManager.getCurrentState()
        // HandlingResponse 状态中包装了原始状态
        if (state is LoginState.HandlingResponse) {
            // A callback runs only when the state is HandlingResponse, which handleLoginResponse
            // sets before launching: login callbacks get the account and auth callbacks the SDK
            // token. The success transition follows whether or not a callback ran.
            when (val delegate = state.delegate) {
                is LoginState.LoginInProgress -> {
                    // 登录操作的成功
                    tracker.trackSuccess(
                        "loginWithScopes", request.sessionId,
                        mapOf("login_type" to request.loginType)
                    )
                    // The success event uses the request's session id and login type, while cancel
                    // and fail events take the session id from the state.
                    delegate.callback.onSuccess(account)
                }
                is LoginState.AuthInProgress -> {
                    // 授权操作的成功
                    delegate.callback.onSuccess(sdkToken)
                }
                else -> {
                    // 其他 delegate 不处理
                }
            }
        }
        // 更新状态（转换到 Success）
        stateManager.transitionToSuccess(request)
    }

    /**
     * 处理 Activity 销毁
     * 
     * 当 Activity 被销毁时，如果状态不是 HandlingResponse，
     * 则说明用户在发起登录请求后 Activity 被销毁，应该触发取消回调。
     * 
     * @param request 登录请求（可选，用于跟踪埋点）
     */
    fun onActivityDestroy(request: LoginRequest?) {
        // Any state other than HandlingResponse goes to notifyCancel, which calls back only if a
        // login or auth is still in progress there and otherwise just applies the cancelled
        // transition.
        val currentState = stateManager.getCurrentState()
        
        // 如果状态不是 HandlingResponse，说明用户在发起登录请求后 Activity 被销毁
        // HandlingResponse 状态表示不需要处理，因为登录响应正在处理中
        if (currentState !is LoginState.HandlingResponse) {
            // 说明用户在发起登录请求后，就结束了Activity
            // 触发取消回调
            notifyCancel(request)
        }
    }

}
