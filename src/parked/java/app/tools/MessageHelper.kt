/*
 * Fetches message history for an account and reports a formatted message date to a LoadCallback,
 * retrying when a page holds only empty messages. It also pulls text, captions and datacenter
 * details from messages, chats and users. A history request goes from requestLatestMessage to
 * sendHistoryRequest. The connection callback calls handleHistoryResponse, which moves the work to
 * the UI thread in processHistoryResult, and every finishing path calls onResult and then onEnd.
 * The text helpers build on each other: getSelectedText falls back to getCopiedText, which builds
 * on getCaptionText and getRestrictionText. Failures are reported with the "LOC_ERR" string, not
 * thrown.
 */
package app.tools

import android.text.SpannableStringBuilder
import android.text.TextUtils
import app.ui2.LoadCallback
import com.lanmerex.tlog.TLog
import o0ooOOO0.OooOoO_2
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ChatObject
import org.telegram.messenger.Emoji
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.TranscribeButton
import java.util.Locale

object MessageHelper {
    /**
     * attempt is the number of requests still allowed. At 0 the flow ends with "LOC_ERR" and
     * nothing is sent, so retries always stop.
     */
    fun sendHistoryRequest(
        currentAccount: Int,
        history: TLRPC.TL_messages_getHistory,
        attempt: Int,
        callback: LoadCallback
    ) {
        if (attempt == 0) {
            TLog.w("lanmerex", "getHistory no message can use")
            callback.onResult("LOC_ERR", null)
            callback.onEnd()
            return
        }
        ConnectionsManager.getInstance(currentAccount)
            .sendRequest(history) { response, error ->
                handleHistoryResponse(callback, history, currentAccount, attempt, response, error)
            }
    }

    private fun handleHistoryResponse(
        callback: LoadCallback,
        history: TLRPC.TL_messages_getHistory,
        currentAccount: Int,
        attempt: Int,
        response: TLObject?,
        error: TLRPC.TL_error?
    ) {
        // Posting to the UI thread makes every callback call in processHistoryResult run there,
        // whichever thread delivered the response.
        AndroidUtilities.runOnUIThread {
            processHistoryResult(response, callback, history, currentAccount, attempt, error)
        }
    }

    private fun processHistoryResult(
        response: TLObject?,
        callback: LoadCallback,
        history: TLRPC.TL_messages_getHistory,
        currentAccount: Int,
        attempt: Int,
        error: TLRPC.TL_error?
    ) {
        // A null or non-messages_Messages response, as on a request error, falls through to the
        // logging path below.
        if (response is TLRPC.messages_Messages) {
            try {
                val messages = response.messages
                if (messages.isEmpty()) {
                    callback.onResult("LOC_ERR", null)
                    callback.onEnd()
                    return
                }

                // The chosen message is the last element that is not TL_messageEmpty, in the order
                // OooOoO_2.ooOO returns.
                val result = OooOoO_2.ooOO(messages).lastOrNull {
                    it !is TLRPC.TL_messageEmpty
                }

                if (result == null) {
                    // Only empty messages in this page: retry with the previous page
                    val nextHistory = TLRPC.TL_messages_getHistory()
                    nextHistory.peer = history.peer
                    nextHistory.offset_id = history.offset_id
                    // The next page moves add_offset back by one limit and keeps offset_id. From
                    // requestLatestMessage's add_offset -1 and limit 2, the retry uses add_offset
                    // -3 and attempt drops from 2 to 1. If that page is also empty, the next call
                    // sees attempt 0 and ends with "LOC_ERR".
                    nextHistory.add_offset = history.add_offset - history.limit
                    nextHistory.limit = history.limit
                    sendHistoryRequest(currentAccount, nextHistory, attempt - 1, callback)
                    return
                }

                val timestamp = result.date
                // A date of 0 is logged as an unsupported message type and reported as "LOC_ERR".
                // Any other date is formatted by formatCreateDate.
                if (timestamp == 0) {
                    TLog.w("lanmerex", "getHistory error unsupport type ${result.javaClass.simpleName}")
                    callback.onResult("LOC_ERR", null)
                } else {
                    callback.onResult(LocaleController.formatCreateDate(timestamp), null)
                }
                callback.onEnd()
            } catch (ex: Throwable) {
                callback.onResult("LOC_ERR", ex)
                callback.onEnd()
            }
            return
        }

        TLog.w("lanmerex", "getHistory error: ${error?.text ?: "null"}")
        callback.onResult("LOC_ERR", null)
        callback.onEnd()
    }

    /**
     * The restriction reason comes first, then the caption, then messageText. toString drops any
     * spans, so the result is a plain string.
     */
    fun getRestrictionText(messageObject: MessageObject): CharSequence {
        val builder = SpannableStringBuilder()
        val restrictionText = MessagesController.getInstance(UserConfig.selectedAccount)
            .getRestrictionReason(messageObject.messageOwner.restriction_reason)
        if (!TextUtils.isEmpty(restrictionText)) {
            builder.append(restrictionText)
        } else if (messageObject.caption != null) {
            builder.append(messageObject.caption)
        } else {
            builder.append(messageObject.messageText)
        }
        return builder.toString()
    }

    fun getConnectionsManager(): ConnectionsManager =
        ConnectionsManager.getInstance(UserConfig.selectedAccount)

    /**
     * A self user with a known current datacenter (not -1) uses that id. Other users and chats use
     * their photo's dc_id, or -1 without a photo, and no user and no chat gives 0. Both -1 and 0
     * map to getDatacenterLocation(0), which is null. For dcId 2 the label is "DC2, Amsterdam,
     * NL".
     */
    fun getDatacenterLabel(user: TLRPC.User?, chat: TLRPC.Chat?): String? {
        val currentId = getConnectionsManager().currentDatacenterId
        val dcId = when {
            user != null -> {
                if (UserObject.isUserSelf(user) && currentId != -1) currentId
                else user.photo?.dc_id ?: -1
            }
            chat == null -> 0
            else -> chat.photo?.dc_id ?: -1
        }
        if (dcId == -1 || dcId == 0) {
            return getDatacenterLocation(0)
        }
        return String.format(Locale.ROOT, "DC%d, %s", dcId, getDatacenterLocation(dcId))
    }

    /**
     * Makes the same choice as getDatacenterLabel, but with no user and no chat it returns -1, so
     * -1 is the only unknown value here.
     */
    fun getDatacenterId(user: TLRPC.User?, chat: TLRPC.Chat?): Int {
        val currentId = getConnectionsManager().currentDatacenterId
        return when {
            user != null -> {
                if (UserObject.isUserSelf(user) && currentId != -1) currentId
                else user.photo?.dc_id ?: -1
            }
            chat != null -> chat.photo?.dc_id ?: -1
            else -> -1
        }
    }

    fun getUserDatacenterId(user: TLRPC.User?): Int {
        return getDatacenterId(user, null)
    }

    /**
     * Ids 1 to 5 map to fixed locations; any other id, including 0 and -1, gives null.
     */
    fun getDatacenterLocation(dcId: Int): String? {
        return when (dcId) {
            1 -> "Miami FL, USA"
            2 -> "Amsterdam, NL"
            3 -> "Miami FL, USA"
            4 -> "Amsterdam, NL"
            5 -> "Singapore, SG"
            else -> null
        }
    }

    /**
     * The first source that has text wins: restriction reason, then the voice transcription when
     * it is open and not still transcribing, then the message's own caption, and last the group's
     * captions.
     */
    fun getCaptionText(
        messageObject: MessageObject,
        groupedMessages: MessageObject.GroupedMessages?
    ): CharSequence? {
        val restrictionText = MessagesController.getInstance(UserConfig.selectedAccount)
            .getRestrictionReason(messageObject.messageOwner.restriction_reason)
        return when {
            !TextUtils.isEmpty(restrictionText) -> restrictionText
            messageObject.isVoiceTranscriptionOpen && !TranscribeButton.isTranscribing(messageObject) ->
                messageObject.voiceTranscription
            messageObject.caption != null -> messageObject.caption
            groupedMessages == null -> null
            else -> {
                // A group yields a caption only if exactly one of its messages has one
                var captionText: CharSequence? = null
                for (message in groupedMessages.messages) {
                    if (message.caption != null) {
                        // Returning here leaves the whole method, not just the loop.
                        if (captionText != null) {
                            return null
                        }
                        captionText = message.caption
                    }
                }
                captionText
            }
        }
    }

    fun getSelectedText(
        selectedIndex: Int,
        selectedObject: MessageObject,
        groupedMessages: MessageObject.GroupedMessages?,
        isMessageTranslated: Boolean
    ): CharSequence? {
        // Only translated messages go on to read raw messageOwner fields below; others use the
        // copy text.
        if (!isMessageTranslated) {
            return getCopiedText(selectedObject, groupedMessages)
        }
        val messageType = selectedObject.type
        // Types 19, 15 and 13 never yield text, here and in getCopiedText.
        if (messageType == 19 || messageType == 15 || messageType == 13) {
            return null
        }
        // Fallback order: raw message text, the media's legacy caption, poll text, then the single
        // text in a group.
        var candidateText: CharSequence? = selectedObject.messageOwner.message
        if (candidateText == null || candidateText.isEmpty()) {
            val media = selectedObject.messageOwner.media
            candidateText = if (media != null) media.captionLegacy else null
        }
        if ((candidateText == null || candidateText.isEmpty()) && selectedObject.isPoll) {
            candidateText = null
            try {
                // Each answer follows a blank line, so question Q with answers A and B gives
                // "Q\n\n🔘 A\n\n🔘 B". Any failure while reading the poll leaves the text null.
                val poll = (selectedObject.messageOwner.media as TLRPC.TL_messageMediaPoll).poll
                val builder = StringBuilder().append(poll.question)
                for (answer in poll.answers) {
                    builder.append("\n\n🔘 ").append(answer.text)
                }
                candidateText = builder.toString()
            } catch (_: Throwable) {
                candidateText = null
            }
        }
        if ((candidateText == null || candidateText.isEmpty()) && groupedMessages != null) {
            candidateText = null
            // Only a group with exactly one message carrying text or a legacy caption yields it; a
            // second one returns null.
            for (message in groupedMessages.messages) {
                var current: CharSequence? = message.messageOwner.message
                if (current != null && current.isEmpty()) {
                    current = null
                }
                if (current == null) {
                    val media = message.messageOwner.media
                    if (media != null && media.captionLegacy != null && media.captionLegacy.isNotEmpty()) {
                        current = media.captionLegacy
                    }
                }
                if (current != null) {
                    if (candidateText != null) {
                        return null
                    }
                    candidateText = current
                }
            }
        }
        // Text made only of emoji is never returned.
        return if (candidateText != null && !Emoji.fullyConsistsOfEmojis(candidateText)) {
            candidateText
        } else {
            null
        }
    }

    fun getCopiedText(
        selectedObject: MessageObject,
        groupedMessages: MessageObject.GroupedMessages?
    ): CharSequence? {
        val messageType = selectedObject.type
        if (messageType == 19 || messageType == 15 || messageType == 13) {
            return null
        }
        var copiedText: CharSequence? = getCaptionText(selectedObject, groupedMessages)
        if (copiedText == null && selectedObject.isPoll) {
            copiedText = try {
                val poll = (selectedObject.messageOwner.media as TLRPC.TL_messageMediaPoll).poll
                val builder = StringBuilder()
                builder.append(poll.question.toString())
                builder.append("\n")
                // Unlike getSelectedText, answers are separated by single newlines, so Q with A
                // and B gives "Q\n\n🔘 A\n🔘 B".
                for (answer in poll.answers) {
                    builder.append("\n🔘 ").append(answer.text)
                }
                builder.toString()
            } catch (_: Exception) {
                null
            }
        }
        // Messages without media fall back to getRestrictionText: restriction reason, caption or
        // messageText.
        if (copiedText == null && MessageObject.isMediaEmpty(selectedObject.messageOwner)) {
            copiedText = getRestrictionText(selectedObject)
        }
        if (copiedText != null && Emoji.fullyConsistsOfEmojis(copiedText)) {
            copiedText = null
        }
        // A restricted message never yields text, whatever the earlier steps found.
        if (selectedObject.isRestrictedMessage) {
            copiedText = null
        }
        return copiedText
    }

    fun requestLatestMessage(currentAccount: Int, chat: TLRPC.Chat?, callback: LoadCallback) {
        // A null chat still gets onStart, onResult and onEnd, so callers see a complete sequence.
        if (chat == null) {
            callback.onStart()
            callback.onResult("LOC_ERR", null)
            callback.onEnd()
            return
        }

        val history = TLRPC.TL_messages_getHistory()
        val peer: TLRPC.InputPeer =
            if (ChatObject.isChannel(chat)) TLRPC.TL_inputPeerChannel() else TLRPC.TL_inputPeerChat()
        // Channels get a TL_inputPeerChannel with channel_id and access_hash; other chats get a
        // TL_inputPeerChat with only chat_id.
        if (ChatObject.isChannel(chat)) {
            peer.channel_id = chat.id
            peer.access_hash = chat.access_hash
        } else {
            peer.chat_id = chat.id
        }
        history.peer = peer
        // The page is anchored at offset_id 1 with add_offset -1 and limit 2. The attempt count of
        // 2 allows one shifted retry in processHistoryResult.
        history.offset_id = 1
        history.add_offset = -1
        history.limit = 2

        callback.onStart()
        MessageHelper.sendHistoryRequest(currentAccount, history, 2, callback)
    }
}
