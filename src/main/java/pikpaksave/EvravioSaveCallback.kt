/*
 * Hears the messages the user picked to save to the cloud drive (the video feed saves them through
 * the account's EvravioMessageManager).
 */
package pikpaksave

import org.telegram.messenger.MessageObject

interface EvravioSaveCallback {
    fun onMessagesSelected(selected: List<MessageObject>)
}
