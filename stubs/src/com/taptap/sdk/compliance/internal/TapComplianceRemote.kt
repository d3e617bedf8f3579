/*
 * Stand-in for the compliance server: it answers a check for a user identifier.
 */
package com.taptap.sdk.compliance.internal

object TapComplianceRemote {
    private const val CODE_INVALID_IDENTITY = 1000
    private const val CODE_MAY_PLAY = 500

    fun check(userIdentifier: String): Int =
        if (userIdentifier.isEmpty()) CODE_INVALID_IDENTITY else CODE_MAY_PLAY
}
