/*
 * Contract for storing the public account and the private sign-in record, each readable as a
 * nullable property.
 */
package com.taptap.sdk.login.impl.storage

import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapTapAccount

interface AccountStorage {
    val account: TapTapAccount?
    val privateTapSdkAccount: PrivateTapSdkAccount?

    fun initialize()
    fun saveAccount(account: TapTapAccount)
    fun savePrivateTapSdkAccount(account: PrivateTapSdkAccount)
    fun clearCache()
}
