/*
 * Relays login state changes to registered callbacks. startObserving collects the state manager's
 * flow on the main dispatcher, turns each state into an action code and passes it to every
 * callback. Only one observation runs at a time.
 */
package com.taptap.sdk.login.impl.core

import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.impl.statemachine.state.LoginState
import com.taptap.sdk.login.impl.statemachine.state.LoginStateManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * 登录状态变更管理器，负责监听登录状态变化并通知回调。
 */
object LoginStatusChangeManager {

    /**
     * A copy-on-write list lets forEach walk a snapshot, so registering or removing during a
     * notification does not disturb the loop.
     */
    private val loginCallbacks = CopyOnWriteArrayList<TapTapLoginCallback>()
    private val coroutineScope =
        CoroutineScope(Dispatchers.Main)
    private var stateObserverJob: Job? = null

    fun registerLoginCallback(callback: TapTapLoginCallback) {
        // The contains check keeps a callback from being added twice, so it receives each action
        // once.
        if (!loginCallbacks.contains(callback)) {
            loginCallbacks.add(callback)
        }
    }

    fun unregisterLoginCallback(callback: TapTapLoginCallback) {
        loginCallbacks.remove(callback)
    }

    fun startObserving(stateManager: LoginStateManager) {
        // Cancelling the previous job stops a second call from delivering each change twice.
        stateObserverJob?.cancel()
        stateObserverJob = coroutineScope.launch {
            // States that map to null are dropped, so only Success, Failed, Cancelled and
            // LoggedOut reach callbacks.
            stateManager.stateFlow
                .mapNotNull(::mapStateToAction)
                .collect { action ->
                    notifyLoginStatusChange(action)
                }
        }
    }

    internal fun notifyLoginStatusChange(action: Int) {
        loginCallbacks.forEach { callback ->
            try {
                callback.onLoginStatusChange(action)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * 将登录状态映射为回调的动作码，无对应动作时返回 null。
     */
    internal fun mapStateToAction(state: LoginState): Int? {
        // For example, LoginState.Failed gives 200002, and any unlisted state gives null.
        return when (state) {
            is LoginState.Success -> 200001
            is LoginState.Failed -> 200002
            is LoginState.Cancelled -> 200003
            is LoginState.LoggedOut -> 200004
            else -> null
        }
    }
}
