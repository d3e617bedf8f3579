/*
 * A message-only Throwable that other exception types can extend, since it is open.
 */
package com.taptap.sdk.compliance.extensions

open class TapTapException(message: String) : Throwable(message)
