/*
 * Payload carrying a single folder id as its only field.
 */
package com.lanmerex.mydisk

data class AddShareFolderRequest(
    val folderId: String
)
