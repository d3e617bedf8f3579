/*
 * Drives TapTapLogin with the shared helpers initSdk, runLoginActivity and idleUntil, recording
 * each callback's outcome in a Recorder and checking the status codes in Statuses.codes. The tests
 * cover a successful login, empty and overlapping requests, a denied or abandoned sign-in, auth,
 * logout, and token renewal by AccountManager.initialize. The sign-in outcome is steered through
 * the LoginRepository.PLAYER_PROPERTY system property.
 */
package com.taptap.sdk.login

import com.taptap.sdk.Recorder
import com.taptap.sdk.Statuses
import com.taptap.sdk.idleUntil
import com.taptap.sdk.initSdk
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login
import com.taptap.sdk.login.impl.core.AccountManager
import com.taptap.sdk.login.impl.repository.LoginRepository
import com.taptap.sdk.runLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun loginSavesAccountAndRefusesOverlappingOrEmptyRequests() {
        val activity = initSdk()
        val empty = Recorder<TapTapAccount>()
        // An empty scope array is refused at once: the Recorder holds a TapTapException before any
        // login activity runs.
        TapTapLogin.loginWithScopes(activity, arrayOf(), empty)
        assertTrue(empty.result is TapTapException)

        val callback = Recorder<TapTapAccount>()
        // This request stays pending until the login activity runs, so the second request below
        // overlaps it and is expected to be refused.
        TapTapLogin.loginWithScopes(activity, arrayOf("basic_info"), callback)
        val second = Recorder<TapTapAccount>()
        TapTapLogin.loginWithScopes(activity, arrayOf("basic_info"), second)
        assertTrue(second.result is TapTapException)

        // Running the activity completes the first request. Only one 200001 is expected, so the
        // refused requests emit no status.
        runLoginActivity(activity)
        idleUntil { 200001 in Statuses.codes }
        val account = callback.result as TapTapAccount
        assertEquals(account, TapTapLogin.getCurrentTapAccount())
        assertEquals(listOf(200001), Statuses.codes)
    }

    @Test
    fun signInErrorFailsAndLeavingTheActivityCancels() {
        val activity = initSdk()
        val refused = Recorder<TapTapAccount>()
        // An empty player property is expected to make the sign-in answer access_denied. The
        // finally block clears it even if the wait fails, so later sign-ins are not refused.
        System.setProperty(LoginRepository.PLAYER_PROPERTY, "")
        try {
            TapTapLogin.loginWithScopes(activity, arrayOf("basic_info"), refused)
            runLoginActivity(activity)
            idleUntil { refused.result != null }
        } finally {
            System.clearProperty(LoginRepository.PLAYER_PROPERTY)
        }
        assertEquals("access_denied", (refused.result as TapTapException).message)

        val left = Recorder<TapTapAccount>()
        TapTapLogin.loginWithScopes(activity, arrayOf("basic_info"), left)
        // Destroying the coordinator's activity while a request is pending is expected to cancel
        // it with the string "cancel". The codes then hold 200002 from the denied sign-in,
        // followed by 200003.
        TapTapLogin.coordinator.onActivityDestroy(null)
        idleUntil { 200003 in Statuses.codes }
        assertEquals("cancel", left.result)
        assertEquals(listOf(200002, 200003), Statuses.codes)
        assertNull(TapTapLogin.getCurrentTapAccount())
    }

    @Test
    fun authGivesTheSdkToken() {
        val activity = initSdk()
        val callback = Recorder<AccessToken>()
        // auth goes through the coordinator and is expected to answer with the account's sdkToken,
        // not its accessToken.
        TapTapLogin.coordinator.auth(activity, listOf("basic_info"), callback)
        runLoginActivity(activity)
        idleUntil { callback.result != null }
        assertEquals(TapTapLogin.getCurrentTapAccount()!!.sdkToken, callback.result)
    }

    @Test
    fun logoutClearsTheAccount() {
        val activity = initSdk()
        login(activity)
        TapTapLogin.logout()
        idleUntil { 200004 in Statuses.codes }
        assertNull(TapTapLogin.getCurrentTapAccount())
    }

    @Test
    fun initializeRenewsIssuedTokensAndClearsRefusedAccount() {
        val activity = initSdk()
        val account = login(activity)
        val manager = AccountManager.getInstance()
        // initialize is expected to renew the tokens in the background. The wait ends when the
        // sdkToken changes; the unionId must stay the same while the access token differs.
        manager.initialize()
        idleUntil { manager.privateTapSdkAccount?.sdkToken != account.sdkToken }
        assertEquals(account.unionId, manager.account!!.unionId)
        assertNotEquals(account.accessToken, manager.account!!.accessToken)

        // Stores tokens the server never issued. initialize is then expected to clear both the
        // account and the private account.
        val foreign = AccessToken("kid", "mac")
        manager.savePrivateTapSdkAccount(PrivateTapSdkAccount(account.unionId, foreign, foreign))
        manager.initialize()
        idleUntil { manager.account == null }
        assertNull(manager.privateTapSdkAccount)
    }
}
