/*
 * init stores the application context and the options in lateinit fields, which
 * MigrationAccountStorage reads to reach shared preferences. init must therefore run before any
 * account storage access. One LoginRepository is shared by the AccountManager and the
 * LoginResponseHandler. One LoginStateManager is shared by the coordinator and
 * LoginStatusChangeManager.
 */
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.cloudsave.internal.TapCloudSaveInternal
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.impl.LoginTracker
import com.taptap.sdk.login.impl.core.AccountManager
import com.taptap.sdk.login.impl.core.LoginCoordinator
import com.taptap.sdk.login.impl.core.LoginRequestBuilder
import com.taptap.sdk.login.impl.core.LoginResponseHandler
import com.taptap.sdk.login.impl.core.LoginStatusChangeManager
import com.taptap.sdk.login.impl.repository.LoginRepository
import com.taptap.sdk.login.impl.statemachine.state.LoginStateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob

/**
 * Sets the modules going: login first, then cloud save, then compliance.
 */
object TapTapSdk {

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set

    lateinit var options: TapTapSdkOptions
        private set

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions, complianceOptions: TapTapComplianceOptions) {
        // The application context is kept rather than the context passed in, so the stored context
        // lives as long as the process and not as long as one Activity.
        this.context = context.applicationContext
        this.options = options
        val repository = LoginRepository()
        // AccountManager gets its own supervisor scope on IO and is initialized right away, before
        // the coordinator is built.
        AccountManager.configure(
            AccountManager.Builder(CoroutineScope(SupervisorJob() + Dispatchers.IO))
                .applyRepository(repository)
        ).initialize()
        // The same instance goes to the coordinator and to
        // LoginStatusChangeManager.startObserving.
        val stateManager = LoginStateManager()
        // The coordinator runs its work in a MainScope.
        TapTapLogin.coordinator = LoginCoordinator(
            stateManager,
            LoginRequestBuilder(options),
            LoginTracker(),
            LoginResponseHandler(repository),
            MainScope(),
        )
        LoginStatusChangeManager.startObserving(stateManager)
        TapCloudSaveInternal.onInit()
        TapTapCompliance.init(complianceOptions)
    }
}
