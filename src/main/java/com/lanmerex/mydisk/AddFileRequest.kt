/*
 * Payload pairing a folder id with the file records to add to it.
 */
package com.lanmerex.mydisk

data class AddFileRequest(
    val folderId: String,
    val files: List<FileInfo>
)
