package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.login.impl.LoginServiceImpl
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * Its first use registers the SDK's services.
 */
object ServiceManagerComponent {
    init {
        ServiceManager.registerService(LoginService::class.java, LoginServiceImpl)
    }
}
