package com.taptap.sdk.login.impl.data.model

import android.content.Context
import android.content.Intent

enum class LoginTypes(val value: String) {
    APP("app"),
    WEB("web"),
    ;

    companion object {
        /**
         * The app type when an installed app answers the region's action, else the web type.
         */
        fun from(context: Context, actions: Actions): LoginTypes {
            val handlers = context.packageManager.queryIntentActivities(Intent(actions.action), 0)
            return if (handlers.isEmpty()) WEB else APP
        }
    }
}
