package com.taptap.sdk

import android.app.Activity
import android.os.Looper
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.impl.core.LoginStatusChangeManager
import com.taptap.sdk.login.impl.ui.activity.TapTapLoginActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until the condition holds, for at most five seconds. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** The login status codes reported since the last initSdk. */
object Statuses : TapTapLoginCallback {
    val codes = CopyOnWriteArrayList<Int>()
    override fun onLoginStatusChange(code: Int) {
        codes.add(code)
    }
}

/** Inits the SDK as the game does and gives an activity to start logins from. */
fun initSdk(): Activity {
    TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("client", "token", 0), TapTapComplianceOptions(true, false))
    Statuses.codes.clear()
    LoginStatusChangeManager.registerLoginCallback(Statuses)
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

/** Keeps the one result a TapTapCallback gets: the value, "cancel" or the exception. */
class Recorder<T> : TapTapCallback<T> {
    @Volatile var result: Any? = null
    override fun onSuccess(result: T) { this.result = result }
    override fun onCancel() { result = "cancel" }
    override fun onFail(exception: TapTapException) { result = exception }
}

/** Runs the login activity that the activity started, as Android would. */
fun runLoginActivity(activity: Activity) {
    Robolectric.buildActivity(TapTapLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
}

fun login(activity: Activity): TapTapAccount {
    val callback = Recorder<TapTapAccount>()
    TapTapLogin.loginWithScopes(activity, arrayOf("basic_info"), callback)
    runLoginActivity(activity)
    idleUntil { 200001 in Statuses.codes }
    return callback.result as TapTapAccount
}
