/*
 * Implements LoginService purely by forwarding. The account comes from TapTapLogin, which reads
 * AccountManager, and callbacks go to LoginStatusChangeManager. As an object, it keeps no state of
 * its own.
 */
package com.taptap.sdk.login.impl

import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.login.impl.core.LoginStatusChangeManager

/**
 * The login module's service, registered by ServiceManagerComponent.
 */
internal object LoginServiceImpl : LoginService {
    override fun getCurrentTapAccount(): TapTapAccount? = TapTapLogin.getCurrentTapAccount()

    override fun registerTapLoginCallback(callback: TapTapLoginCallback) {
        LoginStatusChangeManager.registerLoginCallback(callback)
    }
}
