/*
 * Network exception whose message is the name of the server error's ApiErr constant.
 */
package com.taptap.sdk.common.network.throwable

enum class ApiErr {
    INVALID_GRANT,
}

class TapServerError(val apiErr: ApiErr)

class TapNetworkException(val err: TapServerError) : Exception(err.apiErr.name)
