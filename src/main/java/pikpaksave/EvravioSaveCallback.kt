/*
 * Hears the messages the user picked to save to the cloud drive (the video feed saves them through
 * the account's EvravioMessageManager). The feed's save button hands them on as a ListReceiver
 * (FeedPlayerPresenter.scrollToMessage), so its list arrives here.
 */
package pikpaksave

import app.explore.callback.ListReceiver
import org.telegram.messenger.MessageObject

interface EvravioSaveCallback : ListReceiver {
    fun onMessagesSelected(selected: List<MessageObject>)

    override fun onItemsLoaded(list: List<*>) = onMessagesSelected(list.filterIsInstance<MessageObject>())
}
