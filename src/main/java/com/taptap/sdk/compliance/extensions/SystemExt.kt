/*
 * Android helpers used by the compliance code: hiding a window's navigation bar, launching
 * coroutines, clearing a Dialog's title divider and making random lowercase-alphanumeric strings.
 * The coroutine helpers all launch in complianceScope, so their jobs follow that scope's lifetime.
 * runAsync runs work on the IO dispatcher, while runOnMain is just runOnMainWithDelay with zero
 * delay. Background work can hop back to the UI thread with dispatchMain.
 */
package com.taptap.sdk.compliance.extensions

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.Window
import com.taptap.sdk.compliance.internal.complianceScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random

fun Window.hideNavBar() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    // Only the navigation bar is hidden at first; the fuller immersive flag set is applied from
    // the first visibility change onward.
    decorView.setOnSystemUiVisibilityChangeListener {
        // Re-apply immersive full-screen mode whenever the system bars change
        val uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOption
    }
}

fun runAsync(block: suspend () -> Unit): Job {
    return complianceScope.launch(Dispatchers.IO) {
        block()
    }
}

suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}

fun runOnMain(block: suspend () -> Unit) = runOnMainWithDelay(0, block)

fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit): Job {
    return complianceScope.launch(Dispatchers.Main) {
        // With zero delay this returns at once, so runOnMain still posts to Main asynchronously
        // rather than running inline.
        delay(delayMillis)
        block()
    }
}

fun Dialog.fixHoloThemeIssue() {
    try {
        val dividerId = context.resources.getIdentifier("android:id/titleDivider", null, null)
        val divider = this.findViewById<View>(dividerId)
        divider.setBackgroundColor(Color.TRANSPARENT)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

fun getRandomString(length: Int): String {
    val str = "abcdefghijklmnopqrstuvwxyz0123456789"
    val sb = StringBuffer()
    for (i in 0 until length) {
        // nextInt(36) gives 0..35, matching the 36-character alphabet, and a length of zero or
        // less yields an empty string.
        val number = Random.nextInt(36)
        sb.append(str[number])
    }
    return sb.toString()
}
