/*
 * A single instance is created lazily with double-checked locking. Each save writes JSON with
 * commit, which writes synchronously, and then updates the volatile in-memory copy. The properties
 * serve reads without touching disk. The preferences are fetched through TapTapSdk.context, so any
 * access before TapTapSdk.init throws.
 */
package com.taptap.sdk.login.impl.storage

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapTapAccount
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

/**
 * Keeps the two account records as JSON in the app's shared preferences and in memory;
 * initialize() reads them back.
 */
class MigrationAccountStorage private constructor() : AccountStorage {

    @Volatile
    override var account: TapTapAccount? = null
        private set

    @Volatile
    override var privateTapSdkAccount: PrivateTapSdkAccount? = null
        private set

    /**
     * Looked up again on each access instead of being held in a field.
     */
    private val preferences: SharedPreferences
        get() = TapTapSdk.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun initialize() {
        // Replaces both in-memory copies. A missing or unreadable record becomes null.
        account = read(KEY_ACCOUNT, serializer())
        privateTapSdkAccount = read(KEY_PRIVATE_ACCOUNT, serializer())
    }

    override fun saveAccount(account: TapTapAccount) {
        // The disk write comes before the in-memory update.
        write(KEY_ACCOUNT, TapJson.json.encodeToString(serializer(), account))
        this.account = account
    }

    override fun savePrivateTapSdkAccount(account: PrivateTapSdkAccount) {
        write(KEY_PRIVATE_ACCOUNT, TapJson.json.encodeToString(serializer(), account))
        privateTapSdkAccount = account
    }

    override fun clearCache() {
        // Both keys are removed in one edit and one commit.
        preferences.edit().remove(KEY_ACCOUNT).remove(KEY_PRIVATE_ACCOUNT).commit()
        account = null
        privateTapSdkAccount = null
    }

    private fun write(key: String, json: String) {
        preferences.edit().putString(key, json).commit()
    }

    private fun <T> read(key: String, serializer: KSerializer<T>): T? {
        // A missing key returns null without logging anything.
        val json = preferences.getString(key, null) ?: return null
        return try {
            // Example: a stored account without union_id fails to decode, so the key is logged and
            // null is returned. Extra fields are allowed because TapJson skips unknown keys.
            TapJson.json.decodeFromString(serializer, json)
        } catch (e: Exception) {
            TapLogger.loge(TAG, "unreadable $key", e)
            null
        }
    }

    companion object {
        private const val TAG = "AccountStorage"
        private const val PREFERENCES = "tap_login_accounts"
        private const val KEY_ACCOUNT = "account"
        private const val KEY_PRIVATE_ACCOUNT = "private_account"

        @Volatile
        private var instance: MigrationAccountStorage? = null

        /**
         * The first check skips the lock once the instance exists. The second check, under the
         * lock, makes sure two racing callers still create only one instance.
         */
        fun getInstance(): MigrationAccountStorage = instance ?: synchronized(this) {
            instance ?: MigrationAccountStorage().also { instance = it }
        }
    }
}
