/*
 * Provides the login entry points that callers use. The current account is read from
 * AccountManager. Login and logout go through the coordinator that TapTapSdk.init assigns, so
 * calling either before init throws UninitializedPropertyAccessException.
 */
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.impl.core.AccountManager
import com.taptap.sdk.login.impl.core.LoginCoordinator

object TapTapLogin {

    /**
     * Made by TapTapSdk.init.
     */
    internal lateinit var coordinator: LoginCoordinator

    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = AccountManager.getInstance().account

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        // The scopes array is copied into a list, and default first-party options are built on
        // every call.
        coordinator.login(activity, scopes.toList(), TapFirstPartyLoginOptions.Builder().build(), callback)
    }

    /**
     * Clears the stored accounts; the move to LoggedOut makes LoginStatusChangeManager report 200004.
     */
    @JvmStatic
    fun logout() {
        AccountManager.getInstance().clearCache()
        coordinator.getStateManager().transitionToLoggedOut()
    }
}
