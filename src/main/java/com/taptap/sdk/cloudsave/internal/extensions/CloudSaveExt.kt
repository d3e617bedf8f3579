/*
 * Runs suspend blocks on Dispatchers.IO in one shared scope. Its SupervisorJob keeps one block's
 * failure from cancelling the others.
 */
package com.taptap.sdk.cloudsave.internal.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val cloudSaveScope = CoroutineScope(SupervisorJob())

fun runAsync(block: suspend () -> Unit): Job = cloudSaveScope.launch(Dispatchers.IO) { block() }
