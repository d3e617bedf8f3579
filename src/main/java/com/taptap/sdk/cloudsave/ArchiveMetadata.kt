/*
 * Serializable metadata for a save. The Builder starts with an empty name, an empty summary and a
 * playtime of 0. build never sets extra, so extra keeps its empty default.
 */
package com.taptap.sdk.cloudsave

import kotlinx.serialization.Serializable

@Serializable
data class ArchiveMetadata(
    val name: String,
    val summary: String,
    val extra: String = "",
    val playtime: Int,
) {
    class Builder {
        private var name = ""
        private var summary = ""
        private var playtime = 0

        fun setName(name: String) = apply { this.name = name }

        fun setSummary(summary: String) = apply { this.summary = summary }

        fun setPlaytime(playtime: Int) = apply { this.playtime = playtime }

        fun build() = ArchiveMetadata(name = name, summary = summary, playtime = playtime)
    }
}
