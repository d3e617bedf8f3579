/*
 * Sits between the caller's activity and the coordinator. startLoginActivity puts the request into
 * the intent as JSON. onCreate decodes it, has a new LoginRepository authorize it, passes the
 * response to the coordinator and finishes. onDestroy reports the same request back to the
 * coordinator.
 */
package com.taptap.sdk.login.impl.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.repository.LoginRepository

/**
 * Gets the sign-in page's answer for the request and hands it to the login coordinator.
 */
class TapTapLoginActivity : Activity() {

    /**
     * Kept in a field so that onDestroy can report the request that onCreate decoded.
     */
    private var request: LoginRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives a null request and a null response, and both are still passed to
        // the coordinator.
        request = intent.getStringExtra(EXTRA_REQUEST)?.let {
            TapJson.json.decodeFromString(LoginRequest.serializer(), it)
        }
        // authorize runs synchronously inside onCreate, on the main thread.
        val response = request?.let { LoginRepository().authorize(it) }
        TapTapLogin.coordinator.handleLoginResponse(this, request, response)
        // The activity finishes as soon as it has handed the response on, and this in turn leads
        // to onDestroy.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        TapTapLogin.coordinator.onActivityDestroy(request)
    }

    companion object {
        private const val EXTRA_REQUEST = "login_request"

        fun startLoginActivity(activity: Activity, request: LoginRequest) {
            val intent = Intent(activity, TapTapLoginActivity::class.java)
                .putExtra(EXTRA_REQUEST, TapJson.json.encodeToString(LoginRequest.serializer(), request))
            activity.startActivity(intent)
        }
    }
}
