/*
 * Receives cloud-save outcomes: one method for each kind of success, carrying archives or raw
 * bytes, and onRequestError with a code and a message.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

interface TapCloudSaveRequestCallback {
    fun onArchiveCreated(data: ArchiveData)
    fun onArchiveUpdated(data: ArchiveData)
    fun onArchiveDeleted(data: ArchiveData)
    fun onArchiveListResult(archives: List<ArchiveData>)
    fun onArchiveDataResult(bytes: ByteArray)
    fun onArchiveCoverResult(bytes: ByteArray)
    fun onRequestError(code: Int, message: String)
}
