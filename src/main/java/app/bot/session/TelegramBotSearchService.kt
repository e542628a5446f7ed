/*
 * A search bot as a search service: the session's query goes to the bot as a message, and the
 * bot's next message in that chat is its answer, read by CyvoVanResultParser with the bot's parser
 * rules: its t.me links are the candidates and the results, and its "next page" callback button
 * becomes the session's NEXT_PAGE control, which a later page presses (the bot then answers again).
 * No answer within the timeout ends the session TIMEOUT.
 */
package app.bot.session

import dispatch.DispatcherSet
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SendMessagesHelper
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TelegramBotSearchService(
    private val accountId: Int,
    config: SearchServiceConfig,
    listener: SessionUpdateListener,
    private val dispatchers: DispatcherSet,
    private val replyTimeoutMs: Long = REPLY_TIMEOUT_MS,
) : BaseSearchService(config, listener) {

    private val peers = PeerResolver(accountId, dispatchers)
    private val parser = CyvoVanResultParser(config.parserRules)

    override suspend fun search(session: SearchSession, action: PagerAction?): FallbackPage = withContext(dispatchers.mainImmediate) {
        val bot = resolveBot() ?: throw IllegalStateException("bot @${config.username} not found")
        val reply = withTimeoutOrNull(replyTimeoutMs) {
            awaitReply(bot.id) { fail ->
                if (action == PagerAction.NEXT_PAGE) {
                    pressNextPage(bot, session, fail)
                } else {
                    SendMessagesHelper.getInstance(accountId).sendMessage(SendMessagesHelper.SendMessageParams.of(session.query, bot.id))
                }
            }
        } ?: throw SearchTimeoutException("no answer from @${config.username}")
        val parsed = parse(reply)
        update(session.id) {
            it.copy(
                replyMessageId = reply.getId(),
                keyboard = parsed.keyboard,
                candidates = parsed.candidates,
                lastReplyPreview = reply.messageOwner?.message?.take(PREVIEW_LENGTH),
            )
        }
        FallbackPage(parsed.candidates.map { candidate ->
            SearchResult(
                key = "${config.id}:${session.id}:${candidate.peer}",
                title = candidate.title,
                username = candidate.peer,
                description = candidate.description,
                peerId = (MessagesController.getInstance(accountId).getUserOrChat(candidate.peer) as? TLRPC.User)?.id,
                type = ChatType.UNKNOWN,
                provider = ProviderType.BOT,
            )
        }, parsed.keyboard.find(PagerAction.NEXT_PAGE) != null)
    }

    private suspend fun resolveBot(): TLRPC.User? {
        val controller = MessagesController.getInstance(accountId)
        config.botId?.let { id -> controller.getUser(id)?.takeIf { it.username.equals(config.username, true) }?.let { return it } }
        val username = config.username?.takeIf { it.isNotBlank() } ?: return null
        (controller.getUserOrChat(username) as? TLRPC.User)?.let { return it }
        return suspendCancellableCoroutine { cont -> peers.resolveUsername(username) { if (cont.isActive) cont.resume(it) } }
    }

    /** Runs [send], then waits for the bot's next incoming message in its chat, or for [send]'s fail. */
    private suspend fun awaitReply(botId: Long, send: (fail: (Throwable) -> Unit) -> Unit): MessageObject =
        suspendCancellableCoroutine { cont ->
            val center = NotificationCenter.getInstance(accountId)
            val observer = object : NotificationCenter.NotificationCenterDelegate {
                override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
                    if (args.getOrNull(0) != botId) return
                    @Suppress("UNCHECKED_CAST")
                    val reply = (args.getOrNull(1) as? List<MessageObject>)?.firstOrNull { !it.isOut } ?: return
                    center.removeObserver(this, NotificationCenter.didReceiveNewMessages)
                    if (cont.isActive) cont.resume(reply)
                }
            }
            val fail: (Throwable) -> Unit = { e ->
                center.removeObserver(observer, NotificationCenter.didReceiveNewMessages)
                if (cont.isActive) cont.resumeWithException(e)
            }
            center.addObserver(observer, NotificationCenter.didReceiveNewMessages)
            cont.invokeOnCancellation { AndroidUtilities.runOnUIThread { center.removeObserver(observer, NotificationCenter.didReceiveNewMessages) } }
            try {
                send(fail)
            } catch (e: Throwable) {
                center.removeObserver(observer, NotificationCenter.didReceiveNewMessages)
                cont.resumeWithException(e)
            }
        }

    /** Presses the session's NEXT_PAGE button; a refused press fails the page. */
    private fun pressNextPage(bot: TLRPC.User, session: SearchSession, fail: (Throwable) -> Unit) {
        val control = session.keyboard.find(PagerAction.NEXT_PAGE) ?: throw IllegalStateException("no next page")
        val req = TLRPC.TL_messages_getBotCallbackAnswer()
        req.peer = MessagesController.getInstance(accountId).getInputPeer(bot.id)
        req.msg_id = session.replyMessageId ?: 0
        req.data = control.data
        ConnectionsManager.getInstance(accountId).sendRequest(req) { _, error ->
            if (error != null) {
                AndroidUtilities.runOnUIThread {
                    update(session.id) {
                        it.copy(stage = SearchState.FAILED, pendingAction = null, failure = SessionFailure(FailureKind.EXECUTION, error.text))
                    }
                    fail(IllegalStateException(error.text))
                }
            }
        }
    }

    internal class ParsedReply(val candidates: List<SearchCandidate>, val keyboard: SessionKeyboard)

    /** The reply's candidates and recognised controls, read by CyvoVanResultParser with the bot's rules. */
    internal fun parse(reply: MessageObject): ParsedReply {
        val resolution = parser.resolve(reply)
        return ParsedReply(
            resolution.candidates.mapNotNull { draft ->
                val peer = draft.peerUsername ?: return@mapNotNull null
                SearchCandidate(draft.title, peer, draft.sourceUrl, draft.description)
            },
            SessionKeyboard(
                resolution.keyboard.controls.map { KeyboardControl(it.action, it.label, it.callbackData) },
                resolution.keyboard.unsupportedButtonCount,
            ),
        )
    }

    private companion object {
        const val REPLY_TIMEOUT_MS = 20_000L
        const val PREVIEW_LENGTH = 200
    }
}
