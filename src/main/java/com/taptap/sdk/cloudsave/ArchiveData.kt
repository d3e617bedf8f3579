/*
 * Serializable record of one cloud save. The JSON key file_id maps to fileId, and extra and
 * playtime have defaults when absent.
 */
package com.taptap.sdk.cloudsave

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArchiveData(
    val uuid: String,
    @SerialName("file_id") val fileId: String,
    val name: String,
    val summary: String,
    val extra: String = "",
    val playtime: Int = 0,
)
