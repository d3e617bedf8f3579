/*
 * Shared scope whose SupervisorJob keeps one child's failure from cancelling its siblings.
 */
package com.taptap.sdk.compliance.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

val complianceScope = CoroutineScope(SupervisorJob())
