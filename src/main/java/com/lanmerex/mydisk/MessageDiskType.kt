package com.lanmerex.mydisk

import app.disk.api.MessageKind
import app.disk.api.getMediaType
import org.telegram.messenger.MessageObject

/**
 * The My Disk kind a message's file is kept under (its media type); UNKOWN for messages My Disk
 * does not keep.
 */
fun MessageObject.diskType(): MyDiskFileType = when (getMediaType()) {
    MessageKind.VIDEO -> MyDiskFileType.VIDEO
    MessageKind.IMAGE -> MyDiskFileType.IMAGE
    MessageKind.FILE -> MyDiskFileType.FILE
    MessageKind.MUSIC -> MyDiskFileType.MUSIC
    MessageKind.LINK -> MyDiskFileType.LINK
    MessageKind.UNKOWN -> MyDiskFileType.UNKOWN
}
