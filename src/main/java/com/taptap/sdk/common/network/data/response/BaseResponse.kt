/*
 * Generic response envelope: a success flag and optional raw JSON data, which is null when absent.
 */
package com.taptap.sdk.common.network.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class BaseResponse(
    val success: Boolean,
    val data: JsonElement? = null,
)
