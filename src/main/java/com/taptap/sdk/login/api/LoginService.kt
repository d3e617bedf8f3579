/*
 * Service interface for reading the current account and for registering a login status callback.
 */
package com.taptap.sdk.login.api

import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLoginCallback

interface LoginService {
    fun getCurrentTapAccount(): TapTapAccount?
    fun registerTapLoginCallback(callback: TapTapLoginCallback)
}
