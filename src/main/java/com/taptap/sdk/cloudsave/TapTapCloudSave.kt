/*
 * Provides the cloud-save entry points that callers use. Each method hands its arguments unchanged
 * to TapCloudSaveInternal and returns whatever that call returns. @JvmStatic lets Java code call
 * these as static methods on TapTapCloudSave. The cover path may be null when creating or updating
 * an archive.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveInternal
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback

object TapTapCloudSave {

    @JvmStatic
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) =
        TapCloudSaveInternal.registerCloudSaveCallback(callback)

    @JvmStatic
    fun getArchiveList(callback: TapCloudSaveRequestCallback) = TapCloudSaveInternal.getArchiveList(callback)

    @JvmStatic
    fun createArchive(
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback,
    ) = TapCloudSaveInternal.createArchive(archiveMetadata, archiveFilePath, archiveCoverPath, callback)

    @JvmStatic
    fun updateArchive(
        archiveUUID: String,
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback,
    ) = TapCloudSaveInternal.updateArchive(archiveUUID, archiveMetadata, archiveFilePath, archiveCoverPath, callback)

    /**
     * Takes both identifiers that ArchiveData carries as uuid and fileId.
     */
    @JvmStatic
    fun getArchiveData(archiveUUID: String, archiveFileID: String, callback: TapCloudSaveRequestCallback) =
        TapCloudSaveInternal.getArchiveData(archiveUUID, archiveFileID, callback)
}
