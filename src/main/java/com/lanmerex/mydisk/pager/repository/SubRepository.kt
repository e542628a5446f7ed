/*
 * Contract for a list that binds to a ParentRepository, follows folder changes and reacts to
 * selection, refresh and delete events.
 */
package com.lanmerex.mydisk.pager.repository

import com.lanmerex.mydisk.FileInfo

interface SubRepository {

    fun onConnectTo(parentRepository: ParentRepository?)

    fun onFileSelect(fileInfo: FileInfo)

    fun onFileUnSelect(fileInfo: FileInfo)

    fun refreshList()

    fun deleteFile(list: List<FileInfo>)

    fun newFolderId(folderId: String?, folderIsSelf: Boolean?)
}
