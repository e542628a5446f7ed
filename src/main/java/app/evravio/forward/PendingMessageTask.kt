/*
 * Tracks one batch of messages being sent, from the moment they go out until a result arrives.
 * markSent records the sent MessageObjects with their keys and moves the task to status 2.
 * removeSent and findSentByIds take messages back out and return the keys they carried. setResult
 * closes the task with status 3 or 4, after which isActive is false.
 */
package app.evravio.forward

import java.util.IdentityHashMap
import org.telegram.messenger.MessageObject

class PendingMessageTask(
    val taskId: Long,
    val taskKey: String,
    val messageKeys: LinkedHashSet<String>,
    // 0, 1 and 2 while in progress, 3 on success, 4 on failure
    private var status: Int = 0,
    private var resultReceived: Boolean = false,
    private var result: Boolean? = null,
) {
    val sentMessages: LinkedHashSet<MessageObject> = linkedSetOf()
    /**
     * Keyed by object identity rather than equals, so two equal MessageObjects each keep their own
     * key.
     */
    private val keysByMessage: IdentityHashMap<MessageObject, String> = IdentityHashMap()

    var message: MessageObject? = null

    val isActive: Boolean
        get() = status == 0 ||
            status == 1 ||
            status == 2

    fun markSent(messages: Collection<MessageObject>, keys: List<String>?) {
        var index = 0
        for (message in messages) {
            sentMessages.add(message)
            // Keys pair with messages by position. With 3 messages and 2 keys, the third message
            // is still tracked but carries no key, and it yields nothing on removal.
            val key = keys?.getOrNull(index)
            if (key != null) {
                keysByMessage[message] = key
            }
            index++
        }
        status = 2
        resultReceived = false
    }

    fun removeSent(messages: Collection<MessageObject>): Set<String> {
        val removed = LinkedHashSet<String>()
        for (message in messages) {
            // Skips messages that are not tracked, so each key is returned at most once across
            // calls.
            if (!sentMessages.remove(message)) {
                continue
            }
            val key = keysByMessage.remove(message)
            if (key != null) {
                removed.add(key)
            }
        }
        return removed
    }

    fun setResult(success: Boolean?) {
        result = success
        resultReceived = true
        // A null result counts as failure, giving status 4.
        status = if (success == true) {
            3
        } else {
            4
        }
    }

    /**
     * Matches on sent.id and then removes the matches. A repeat call with the same ids therefore
     * returns an empty set.
     */
    fun findSentByIds(messageIds: Set<Int>): Set<String> {
        if (messageIds.isEmpty()) {
            return emptySet()
        }
        val targets = ArrayList<MessageObject>()
        for (sent in sentMessages) {
            if (messageIds.contains(sent.id)) {
                targets.add(sent)
            }
        }
        return removeSent(targets)
    }
}
