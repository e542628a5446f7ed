/*
 * Builds message text and chat metadata for display or sharing. It picks the shareable text of a
 * message or album, labels the data center of a user or chat, and looks up a chat's creation date.
 * The date lookup runs fetchChatCreationDate, then requestHistory, then the network reply, then
 * postHistoryResult, then parseHistoryResponse on the UI thread, which may loop back into
 * requestHistory with a shifted window and one fewer retry. The caller gets onStart, then one
 * onResult carrying either the formatted date or the "LOC_ERR" marker, then onEnd.
 */
package app.chatutil

import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.lanmerex.tlog.TLog
import com.lanmerex.widget.ResultCallback2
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
import org.telegram.tgnet.TLRPC.TL_error
import org.telegram.tgnet.TLRPC.TL_messageMediaPoll
import org.telegram.tgnet.TLRPC.TL_messages_getHistory
import org.telegram.ui.Components.TranscribeButton
import java.util.Locale

object ChatHistoryHelper {

    @Suppress("DEPRECATION")
    private fun getDisplayText(messageObject: MessageObject): CharSequence {
        val stringBuilder = SpannableStringBuilder()
        val restrictionReason =
            MessagesController.getInstance(UserConfig.selectedAccount)
                .getRestrictionReason(messageObject.messageOwner.restriction_reason)
        if (!TextUtils.isEmpty(restrictionReason)) {
            stringBuilder.append(restrictionReason)
        } else {
            if (messageObject.caption != null) {
                stringBuilder.append(messageObject.caption)
            } else {
                stringBuilder.append(messageObject.messageText)
            }
        }
        return stringBuilder.toString()
    }

    @Suppress("DEPRECATION")
    private fun getCaptionText(
        messageObject: MessageObject,
        group: MessageObject.GroupedMessages?
    ): CharSequence? {
        val restrictionReason =
            MessagesController.getInstance(UserConfig.selectedAccount)
                .getRestrictionReason(messageObject.messageOwner.restriction_reason)
        if (!TextUtils.isEmpty(restrictionReason)) {
            return restrictionReason
        }

        if (messageObject.isVoiceTranscriptionOpen && !TranscribeButton.isTranscribing(messageObject)) {
            return messageObject.voiceTranscription
        }

        if (messageObject.caption != null) {
            return messageObject.caption
        }

        if (group == null) {
            return null
        }
        var caption: CharSequence? = null
        for (i in group.messages.indices) {
            val message = group.messages[i]
            val str = message.caption
            if (str != null) {
                if (caption != null) {
                    return null
                }
                caption = str
            }
        }
        return caption
    }

    private fun postHistoryResult(
        callback: ResultCallback2,
        getHistory: TL_messages_getHistory,
        currentAccount: Int,
        maxRetry: Int,
        response: TLObject?,
        error: TL_error?
    ) {
        // Network replies arrive off the UI thread, and posting here makes parsing, any retry and
        // every callback call run on the UI thread.
        AndroidUtilities.runOnUIThread {
            parseHistoryResponse(
                response,
                callback,
                getHistory,
                currentAccount,
                maxRetry,
                error
            )
        }
    }

    private fun requestHistory(
        currentAccount: Int,
        getHistory: TL_messages_getHistory,
        maxRetry: Int,
        callback: ResultCallback2
    ) {
        // maxRetry counts the requests still allowed. fetchChatCreationDate starts it at 2, so at
        // most two requests go out before LOC_ERR is reported.
        if (maxRetry == 0) {
            TLog.w("lanmerex", "getHistory no message can use")
            callback.onResult("LOC_ERR", null)
            callback.onEnd()
            return
        }
        val connectionsManager = ConnectionsManager.getInstance(currentAccount)
        connectionsManager.sendRequest(
            getHistory
        ) { response, error ->
            postHistoryResult(
                callback,
                getHistory,
                currentAccount,
                maxRetry,
                response,
                error
            )
        }
    }

    private fun parseHistoryResponse(
        response: TLObject?,
        callback: ResultCallback2,
        getHistory: TL_messages_getHistory,
        currentAccount: Int,
        maxRetry: Int,
        error: TL_error?
    ) {
        // Any reply that is not messages_Messages, including a null response on error, is reported
        // as LOC_ERR and the server error text is logged.
        if (response is TLRPC.messages_Messages) {
            try {
                if (response.messages.isEmpty()) {
                    callback.onResult("LOC_ERR", null)
                    callback.onEnd()
                    return
                }

                // Takes the last entry of the page that is not a TL_messageEmpty placeholder.
                var msg = response.messages.lastOrNull { msg ->
                    msg !is TLRPC.TL_messageEmpty
                }
                if (msg == null) {
                    // no usable message in this page, move the window back and retry
                    val retry = TL_messages_getHistory()
                    retry.peer = getHistory.peer
                    retry.offset_id = getHistory.offset_id
                    // Shifts the window back by one page while keeping the peer and offset_id. For
                    // example, add_offset -1 with limit 2 becomes -3.
                    retry.add_offset = getHistory.add_offset - getHistory.limit
                    retry.limit = getHistory.limit
                    requestHistory(currentAccount, retry, maxRetry - 1, callback)
                    return
                }
                // A zero date is reported as an unsupported type with LOC_ERR instead of being
                // formatted.
                val date = msg.date.takeIf { it != 0 } ?: run {
                    TLog.w(
                        "lanmerex",
                        "getHistory error unsupport type " + msg.javaClass.simpleName
                    )
                    callback.onResult("LOC_ERR", null)
                    callback.onEnd()
                    return
                }
                val text = LocaleController.formatCreateDate(date)
                callback.onResult(text, null)
                callback.onEnd()
            } catch (e: Throwable) {
                callback.onResult("LOC_ERR", e)
                callback.onEnd()
            }
        } else {
            TLog.w("lanmerex", "getHistory error: ${error?.text ?: "null"}")
            callback.onResult("LOC_ERR", null)
            callback.onEnd()
        }
    }

    /**
     * Resolved on every access from the currently selected account, not from the currentAccount
     * passed to the history methods.
     */
    val connectionsManager: ConnectionsManager
        get() {
            return ConnectionsManager.getInstance(UserConfig.selectedAccount)
        }

    /**
     * For the logged-in user this uses the current connection's datacenter unless it is -1.
     * Otherwise it uses the dc_id of the user's or chat's photo, or -1 when there is no photo. An
     * id of -1 or 0, or neither user nor chat, returns getDcLocation(0), which is null. Otherwise
     * id 2 gives "DC2, Amsterdam, NL", and Locale.ROOT keeps the digits ASCII.
     */
    fun getDcLabel(user: TLRPC.User?, chat: TLRPC.Chat?): String? {
        var dcId = connectionsManager.currentDatacenterId
        if (user != null) {
            if (!UserObject.isUserSelf(user) || dcId == -1) {
                dcId = user.photo?.dc_id ?: -1
            }
        } else if (chat != null) {
            dcId = chat.photo?.dc_id ?: -1
        } else {
            dcId = 0
        }
        if (dcId == -1 || dcId == 0) {
            return getDcLocation(0)
        }
        return String.format(
            Locale.ROOT, "DC%d, %s",
            dcId,
            getDcLocation(dcId)
        )
    }


    /**
     * Same selection as getDcLabel, but it returns the raw id. The result is -1 when neither
     * argument is given or no photo carries a dc_id.
     */
    fun getDcId(user: TLRPC.User?, chat: TLRPC.Chat?): Int {
        var dcId = connectionsManager.currentDatacenterId
        if (user != null) {
            if (!UserObject.isUserSelf(user) || dcId == -1) {
                dcId = user.photo?.dc_id ?: -1
            }
        } else if (chat != null) {
            dcId = chat.photo?.dc_id ?: -1
        } else {
            dcId = -1
        }
        return dcId
    }

    fun getUserDcId(user: TLRPC.User?): Int {
        return getDcId(user, null)
    }

    /**
     * Ids 1 to 5 map to fixed location strings. Any other id, including 0 and -1, gives null.
     */
    fun getDcLocation(dc: Int): String? {
        return when (dc) {
            1 -> "Miami FL, USA"
            2 -> "Amsterdam, NL"
            3 -> "Miami FL, USA"
            4 -> "Amsterdam, NL"
            5 -> "Singapore, SG"
            else -> null
        }
    }

    /**
     * With needFilter false this is just getDefaultText. Otherwise it reads the raw messageOwner
     * fields rather than the rendered caption. It returns null for types 19, 15 and 13, for
     * emoji-only text, and when more than one album member has text.
     */
    fun getShareText(
        num: Int,
        self: MessageObject,
        messageObjectGroup: MessageObject.GroupedMessages?,
        needFilter: Boolean
    ): CharSequence? {
        if (!needFilter) {
            return getDefaultText(self, messageObjectGroup)
        }
        var fmessage: String? = null
        if (self.type != 19 && self.type != 15 && self.type != 13) {
            fmessage = self.messageOwner.message
            if (TextUtils.isEmpty(fmessage)) {
                fmessage = self.messageOwner.media?.captionLegacy
            }
            if (TextUtils.isEmpty(fmessage) && self.isPoll) {
                fmessage = null
                try {
                    // The poll becomes the question, then for each answer a blank line, a fixed
                    // marker and the answer. For example, Q with answers A and B gives Q, blank,
                    // marker A, blank, marker B. A failed cast leaves the text null.
                    val poll = (self.messageOwner.media as TL_messageMediaPoll).poll
                    val result: MutableList<String> =
                        mutableListOf("${poll.question}")

                    for (answer in poll.answers) {
                        result.add("\n\n\uD83D\uDD18 ${answer.text}")
                    }
                    fmessage = result.joinToString(separator = "")
                } catch (ignore: Throwable) {
                }
            }
            if (TextUtils.isEmpty(fmessage) && messageObjectGroup != null) {
                // only a single caption in the whole group is usable
                fmessage = null
                val iterator: Iterator<*> = messageObjectGroup.messages.iterator()
                while (iterator.hasNext()) {
                    val message = iterator.next() as MessageObject
                    var caption: String? = message.messageOwner.message
                    if (TextUtils.isEmpty(caption)) {
                        caption = message.messageOwner.media?.captionLegacy
                    }
                    if (TextUtils.isEmpty(caption)) {
                        continue
                    }
                    // A second member with text returns null from the whole method, skipping the
                    // emoji check.
                    if (fmessage != null) {
                        return null
                    }
                    fmessage = caption
                }
            }
            if (fmessage != null && Emoji.fullyConsistsOfEmojis(fmessage)) {
                fmessage = null
            }
        } else {
            fmessage = null
        }

        return fmessage
    }

    /**
     * Tries, in order, the caption chain from getCaptionText, the poll text, then the display text
     * for messages without media. Emoji-only results give null. Types 19, 15 and 13 skip the
     * lookup entirely.
     */
    fun getDefaultText(
        self: MessageObject,
        messageObjectGroup: MessageObject.GroupedMessages?
    ): CharSequence? {
        var fmessage: CharSequence? = null
        if (self.type != 19 && self.type != 15 && self.type != 13) {
            fmessage = getCaptionText(self, messageObjectGroup)
            if (fmessage == null && self.isPoll) {
                try {
                    val poll = (self.messageOwner.media as TL_messageMediaPoll).poll
                    // This layout differs from getShareText: the question, one empty line, then
                    // each answer on its own line after the marker. For example, Q with answers A
                    // and B gives Q, blank, marker A, marker B.
                    val builder = StringBuilder(poll.question.toString())
                    builder.append(
                        '\n'
                    )

                    for (answer in poll.answers) {
                        builder.append("\n\uD83D\uDD18 ")
                        builder.append(answer.text)
                    }

                    fmessage = builder.toString()
                } catch (ignore: Exception) {
                }
            }

            if (fmessage == null && MessageObject.isMediaEmpty(self.messageOwner)) {
                fmessage = getDisplayText(self)
            }

            if (fmessage != null && Emoji.fullyConsistsOfEmojis(
                    fmessage
                )
            ) {
                fmessage = null
            }
        }
        // Checked after the type test, so a restricted message yields null for every type.
        if (self.isRestrictedMessage) {
            fmessage = null
        }
        return fmessage
    }

    fun fetchChatCreationDate(
        currentAccount: Int,
        chat: TLRPC.Chat?,
        callback: ResultCallback2
    ) {
        // A null chat reports LOC_ERR at once, still wrapped in onStart and onEnd.
        if (chat == null) {
            callback.onStart()
            callback.onResult("LOC_ERR", null)
            callback.onEnd()
            return
        }
        val getHistory = TL_messages_getHistory()
        val inputPeer: TLRPC.InputPeer
        // A channel peer needs the access_hash, while a basic group is addressed by its id alone.
        if (ChatObject.isChannel(chat)) {
            inputPeer = TLRPC.TL_inputPeerChannel()
            inputPeer.channel_id = chat.id
            inputPeer.access_hash = chat.access_hash
        } else {
            inputPeer = TLRPC.TL_inputPeerChat()
            inputPeer.chat_id = chat.id
        }
        getHistory.peer = inputPeer
        // Requests a two-message window anchored at message id 1 with a negative add_offset, which
        // reaches the chat's earliest messages. The date of the last usable entry becomes the
        // result.
        getHistory.offset_id = 1
        getHistory.add_offset = -1
        getHistory.limit = 2
        callback.onStart()
        requestHistory(currentAccount, getHistory, 2, callback)
    }
}
