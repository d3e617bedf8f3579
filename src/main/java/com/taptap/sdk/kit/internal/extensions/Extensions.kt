/*
 * Makes random UUID session ids and reads a whole file into memory.
 */
package com.taptap.sdk.kit.internal.extensions

import java.io.File
import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()

fun File.toByteArray(): ByteArray = readBytes()
