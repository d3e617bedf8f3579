/*
 * Receives an integer login status code.
 */
package com.taptap.sdk.login

interface TapTapLoginCallback {
    fun onLoginStatusChange(code: Int)
}
