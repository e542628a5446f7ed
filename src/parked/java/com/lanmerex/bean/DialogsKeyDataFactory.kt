/*
 * Hands out one shared DialogsKeyData per single-bit key, so create returns the same object for a
 * given key on every call. Keys 2 through 512 map to their own item; any other index, including 1
 * or a combined value such as 6, falls back to placeItem.
 */
package com.lanmerex.bean

import com.lanmerex.list.SimpleBinaryListModel

class DialogsKeyDataFactory : SimpleBinaryListModel.EmptyExternalHangingFactory<DialogsKeyData> {
    /**
     * Built only on first use, either by a fallback in create or by direct access.
     */
    val placeItem by lazy { DialogsKeyData(1) }
    val pinItem = DialogsKeyData(2)
    val muteItem = DialogsKeyData(4)
    private val addFolderItem = DialogsKeyData(8)
    val archiveItem = DialogsKeyData(16)
    val readItem = DialogsKeyData(32)
    private val deleteItem = DialogsKeyData(64)
    val clearItem = DialogsKeyData(128)
    private val removeFolderItem = DialogsKeyData(256)
    private val blockItem = DialogsKeyData(512)

    override fun create(index: Int): DialogsKeyData {
        return when (index) {
            2 -> pinItem
            4 -> muteItem
            8 -> addFolderItem
            16 -> archiveItem
            32 -> readItem
            64 -> deleteItem
            256 -> removeFolderItem
            128 -> clearItem
            512 -> blockItem
            else -> placeItem
        }
    }
}
