/*
 * Keeps one process-wide manager that reads and saves the signed-in TapTapAccount and its
 * PrivateTapSdkAccount through the MigrationAccountStorage singleton. configure must get a Builder
 * holding a repository before the first getInstance call. initialize then loads storage and
 * launches a token refresh on the builder's scope, which overwrites both stored accounts on
 * success and clears them on an invalid-grant error.
 */
package com.taptap.sdk.login.impl.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.repository.LoginRepository
import com.taptap.sdk.login.impl.storage.AccountStorage
import com.taptap.sdk.login.impl.storage.MigrationAccountStorage

class AccountManager private constructor(private val scope: CoroutineScope, private val repository: LoginRepository) {
    class Builder(val scope: CoroutineScope) {
        internal var repository: LoginRepository? = null
            private set

        /**
         * Must be called before configure, since creating the manager fails without a repository.
         */
        fun applyRepository(loginRepository: LoginRepository): Builder {
            this.repository = loginRepository
            return this
        }
    }

    private val storage: AccountStorage = MigrationAccountStorage.getInstance()

    val account: TapTapAccount?
        get() = storage.account

    val privateTapSdkAccount: PrivateTapSdkAccount?
        get() = storage.privateTapSdkAccount

    private fun refreshToken() {
        scope.launch {
            try {
                // Nothing is refreshed unless both accounts are already stored; the refreshed
                // account is then saved in both forms.
                if (account != null && privateTapSdkAccount != null) {
                    val obtainedAccount = repository.loginByToken()
                    saveAccount(obtainedAccount.convertAsTapTapAccount())
                    savePrivateTapSdkAccount(obtainedAccount)
                }
            } catch (e: Throwable) {
                // Only an invalid-grant network error clears the cache; every other failure is
                // swallowed and the stored accounts stay as they were.
                if (e is TapNetworkException && e.err.apiErr == ApiErr.INVALID_GRANT) {
                    clearCache()
                }
            }
        }
    }

    fun clearCache() {
        storage.clearCache()
    }

    fun initialize() {
        storage.initialize()
        refreshToken()
    }

    fun saveAccount(account: TapTapAccount) {
        storage.saveAccount(account)
    }

    fun savePrivateTapSdkAccount(account: PrivateTapSdkAccount) {
        storage.savePrivateTapSdkAccount(account)
    }

    companion object {
        @Volatile
        private var INSTANCE: AccountManager? = null

        @Volatile
        private var BUILDER: Builder? = null

        /**
         * Once an instance exists, a later configure only replaces the stored builder; the
         * returned instance keeps its first scope and repository.
         */
        fun configure(builder: Builder): AccountManager {
            applyBuilder(builder)
            return getInstance()
        }

        fun getInstance(): AccountManager {
            // Double-checked locking: the volatile read skips the lock after creation, and the
            // second check inside the lock stops two threads from each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: create().also {
                    INSTANCE = it
                }
            }
        }

        private fun applyBuilder(builder: Builder) {
            BUILDER = builder
        }

        private fun create(): AccountManager {
            val builder = BUILDER ?: throw IllegalStateException("AccountManager must be configured before use. Call AccountManager.configure() first.")
            return AccountManager(builder)
        }
    }

    private constructor(builder: Builder) : this(builder.scope, builder.repository ?: error("Required value was null."))
}
