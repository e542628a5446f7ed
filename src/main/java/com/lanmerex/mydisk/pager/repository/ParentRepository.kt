/*
 * Contract a child list calls to read the shared folder id and ownership flags, and to delegate
 * file selection.
 */
package com.lanmerex.mydisk.pager.repository

import com.lanmerex.mydisk.FileInfo

interface ParentRepository {

    fun currentFolderId(): String?

    fun folderIsSelf(): Boolean?

    fun updateFolderId(id: String?, userName: String?, folderIsSelf: Boolean?, folderIsShared: Boolean?)

    fun autoSelect(fileInfo: FileInfo)

    fun onlyEnableSelect(): Boolean
    fun isSelect(info: FileInfo): Boolean

}
