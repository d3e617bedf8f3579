/*
 * Stand-in for the sign-in server. The web sign-in page signs in the player that the system
 * property taptap.player names ("player" when unset) and refuses with access_denied when it is
 * set empty. Codes and issued tokens are kept in memory for the life of the process.
 */
package com.taptap.sdk.login.impl.repository

import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.common.network.throwable.TapServerError
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.impl.core.AccountManager
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class LoginRepository {

    /**
     * The sign-in page's answer: a one-time code for the player, or access_denied.
     */
    fun authorize(request: LoginRequest): LoginResponse {
        val player = System.getProperty(PLAYER_PROPERTY, "player")
        if (player.isEmpty()) {
            return LoginResponse.Error("access_denied")
        }
        val code = UUID.randomUUID().toString()
        codes[code] = player
        return LoginResponse.Code(code)
    }

    /**
     * Exchanges a code from authorize, once, for the player's account with new tokens.
     */
    fun loginByCode(code: String): PrivateTapSdkAccount = issue(codes.remove(code) ?: refuse())

    /**
     * Renews the stored account's tokens when this server issued them.
     */
    fun loginByToken(): PrivateTapSdkAccount {
        val stored = AccountManager.getInstance().privateTapSdkAccount ?: refuse()
        val player = playerOf(stored.accessToken.kid, stored.accessToken.macKey) ?: refuse()
        tokens.remove(stored.accessToken.kid)
        tokens.remove(stored.sdkToken.kid)
        return issue(player)
    }

    companion object {
        const val PLAYER_PROPERTY = "taptap.player"

        private class Issued(val macKey: String, val player: String)

        private val codes = ConcurrentHashMap<String, String>()
        private val tokens = ConcurrentHashMap<String, Issued>()

        /**
         * The player that a token issued by this server belongs to, or null.
         */
        fun playerOf(kid: String, macKey: String): String? = tokens[kid]?.takeIf { it.macKey == macKey }?.player

        private fun refuse(): Nothing = throw TapNetworkException(TapServerError(ApiErr.INVALID_GRANT))

        private fun issue(player: String): PrivateTapSdkAccount {
            val unionId = UUID.nameUUIDFromBytes("union:$player".toByteArray()).toString()
            return PrivateTapSdkAccount(unionId, newToken(player), newToken(player))
        }

        private fun newToken(player: String): AccessToken {
            val token = AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString())
            tokens[token.kid] = Issued(token.macKey, player)
            return token
        }
    }
}
