/*
 * Turns the sign-in page's response into a Result. A cancel and an error map straight to Cancelled
 * and Failed. A code needs a repository call on the IO dispatcher and then account storage before
 * Success is returned.
 */
package com.taptap.sdk.login.impl.core

import android.content.Context
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import com.taptap.sdk.login.impl.repository.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginResponseHandler(private val repository: LoginRepository) {

    /**
     * Sealed, so a when over a Result must cover all three cases.
     */
    sealed class Result {
        class Success(val account: TapTapAccount, val sdkToken: AccessToken) : Result()
        object Cancelled : Result()
        class Failed(val exception: TapTapException) : Result()
    }

    /**
     * A code is exchanged with the sign-in server; both account records are saved before Success.
     */
    suspend fun handleResponse(context: Context, request: LoginRequest, response: LoginResponse): Result {
        return when (response) {
            is LoginResponse.Cancel -> Result.Cancelled
            is LoginResponse.Error -> Result.Failed(TapTapException(response.error))
            is LoginResponse.Code -> {
                // Nothing here catches an exception thrown by loginByCode, so it reaches the
                // caller and no account is saved.
                val privateAccount = withContext(Dispatchers.IO) { repository.loginByCode(response.code) }
                val account = privateAccount.convertAsTapTapAccount()
                // The public account is saved first and the private record second.
                AccountManager.getInstance().apply {
                    saveAccount(account)
                    savePrivateTapSdkAccount(privateAccount)
                }
                // The sdk token is passed on separately as well as inside the account.
                Result.Success(account, privateAccount.sdkToken)
            }
        }
    }
}
