/*
 * Builds login requests from the client id in the SDK options.
 */
package com.taptap.sdk.login.impl.core

import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginTypes

class LoginRequestBuilder(private val sdkOptions: TapTapSdkOptions) {

    /**
     * regionType is used as an index: 0 gives CN and 1 gives GLOBAL. Any other value throws
     * IndexOutOfBoundsException.
     */
    fun getRegionType(): RegionType = RegionType.entries[sdkOptions.regionType]

    /**
     * Scopes become a set, so duplicates collapse; for example, [a, b, a] becomes {a, b}.
     */
    fun buildLoginRequest(
        scopes: List<String>,
        loginTypes: LoginTypes,
        options: TapFirstPartyLoginOptions,
        sessionId: String,
        isAuthMode: Boolean,
    ) = LoginRequest(sdkOptions.clientId, scopes.toSet(), loginTypes, sessionId, isAuthMode)
}
