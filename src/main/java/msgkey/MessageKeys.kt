/*
 * The key that names one message in the cloud-drive save records: dialog id, message id and album
 * group id, as "100_5_0".
 */
package msgkey

import org.telegram.messenger.MessageObject

object MessageKeys {
    @JvmStatic
    fun of(messageObject: MessageObject): String {
        return "${messageObject.dialogId}_${messageObject.id}_${messageObject.messageOwner.grouped_id}"
    }
}
