/*
 * Serializable JSON shapes for the archive list, for an error with code and msg, and for a token
 * whose mac_key maps to macKey.
 */
package com.taptap.sdk.cloudsave.internal.model

import com.taptap.sdk.cloudsave.ArchiveData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArchiveListResponse(val saves: List<ArchiveData>)

@Serializable
data class CloudSaveError(val code: Int, val msg: String)

@Serializable
data class CloudSaveToken(val kid: String, @SerialName("mac_key") val macKey: String)
