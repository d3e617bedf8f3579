package com.taptap.sdk.kit.internal.exception

/**
 * Extends Throwable directly, like the compliance module's TapTapException.
 */
open class TapTapException(message: String) : Throwable(message)
