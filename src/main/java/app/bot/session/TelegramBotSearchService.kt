/*
 * A search bot as a search service: the session's query goes to the bot as a message, and the
 * bot's next message in that chat is its answer. The answer's t.me links are the candidates and
 * the results; its callback buttons whose label or data the bot's parser rules name as "next page"
 * become the session's NEXT_PAGE control, which a later page presses (the bot then answers again).
 * No answer within the timeout ends the session TIMEOUT.
 */
package app.bot.session

import android.net.Uri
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
import java.util.Locale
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

    override suspend fun search(session: SearchSession, action: PagerAction?): FallbackPage = withContext(dispatchers.mainImmediate) {
        val bot = resolveBot() ?: throw IllegalStateException("bot @${config.username} not found")
        val reply = withTimeoutOrNull(replyTimeoutMs) {
            awaitReply(bot.id) {
                if (action == PagerAction.NEXT_PAGE) {
                    pressNextPage(bot, session)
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

    /** Runs [send], then waits for the bot's next incoming message in its chat. */
    private suspend fun awaitReply(botId: Long, send: () -> Unit): MessageObject =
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
            center.addObserver(observer, NotificationCenter.didReceiveNewMessages)
            cont.invokeOnCancellation { AndroidUtilities.runOnUIThread { center.removeObserver(observer, NotificationCenter.didReceiveNewMessages) } }
            try {
                send()
            } catch (e: Throwable) {
                center.removeObserver(observer, NotificationCenter.didReceiveNewMessages)
                cont.resumeWithException(e)
            }
        }

    /** Presses the session's NEXT_PAGE button; a refused press fails the page. */
    private fun pressNextPage(bot: TLRPC.User, session: SearchSession) {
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
                }
            }
        }
    }

    internal class ParsedReply(val candidates: List<SearchCandidate>, val keyboard: SessionKeyboard)

    /** The reply's t.me links (text links first, then plain ones; each peer once) and its controls. */
    internal fun parse(reply: MessageObject): ParsedReply {
        val message = reply.messageOwner
        val text = message?.message.orEmpty()
        val rules = config.parserRules.result
        val links = ArrayList<Pair<String, String?>>()
        message?.entities.orEmpty().forEach { entity ->
            val url = entity.url ?: return@forEach
            links.add(url to text.substring(entity.offset.coerceIn(0, text.length), (entity.offset + entity.length).coerceIn(0, text.length)))
        }
        LINK.findAll(text).forEach { links.add(it.value to null) }
        val seen = HashSet<String>()
        val candidates = links.mapNotNull { (url, label) ->
            val peer = peerOf(url) ?: return@mapNotNull null
            if (rules?.blockedEntityTextContains.orEmpty().any { label.orEmpty().contains(it, true) }) return@mapNotNull null
            val line = text.lineSequence().firstOrNull { it.contains(url) || (label != null && it.contains(label)) }
            if (rules?.blockedContextTextContains.orEmpty().any { line.orEmpty().contains(it, true) }) return@mapNotNull null
            if (!seen.add(peer.lowercase(Locale.ROOT))) return@mapNotNull null
            SearchCandidate(label?.trim()?.takeIf { it.isNotEmpty() } ?: peer, peer, url, line?.trim())
        }
        var ignored = 0
        val controls = ArrayList<KeyboardControl>()
        message?.reply_markup?.rows.orEmpty().forEach { row ->
            row.buttons.orEmpty().forEach { button ->
                val data = button.data
                if (button is TLRPC.TL_keyboardButtonCallback && data != null && isNextPage(button.text.orEmpty(), data)) {
                    controls.add(KeyboardControl(PagerAction.NEXT_PAGE, button.text.orEmpty(), data))
                } else {
                    ignored++
                }
            }
        }
        return ParsedReply(candidates, SessionKeyboard(controls, ignored))
    }

    private fun isNextPage(label: String, data: ByteArray): Boolean {
        val rules = config.parserRules.nextPage ?: return false
        val text = label.trim().lowercase(Locale.US)
        val payload = String(data, Charsets.UTF_8).lowercase(Locale.US)
        if (rules.blockedTitleContains.any { text.contains(it.lowercase(Locale.US)) }) return false
        if (rules.blockedPayloadContains.any { payload.contains(it.lowercase(Locale.US)) }) return false
        return rules.titleContains.any { text.contains(it.lowercase(Locale.US)) } ||
            rules.payloadContains.any { payload.contains(it.lowercase(Locale.US)) }
    }

    /** The public username a t.me link opens; private (/c/, +invite) links have none. */
    private fun peerOf(url: String): String? {
        val uri = Uri.parse(if (url.contains("://")) url else "https://$url")
        val host = uri.host?.lowercase(Locale.ROOT) ?: return null
        val allowed = config.parserRules.result?.allowedUrlHosts?.takeIf { it.isNotEmpty() } ?: listOf("t.me", "telegram.me")
        if (allowed.none { host == it || host.endsWith(".$it") }) return null
        if (config.parserRules.result?.blockedUrlHosts.orEmpty().any { host == it || host.endsWith(".$it") }) return null
        val query = uri.query.orEmpty()
        if (config.parserRules.result?.blockedUrlQueryContains.orEmpty().any { query.contains(it, true) }) return null
        val first = uri.pathSegments.firstOrNull() ?: return null
        if (first == "c" || first.startsWith("+") || first == "joinchat") return null
        return first.takeIf { USERNAME.matches(it) }
    }

    private companion object {
        const val REPLY_TIMEOUT_MS = 20_000L
        const val PREVIEW_LENGTH = 200
        val LINK = Regex("(https?://)?(t\\.me|telegram\\.me)/[A-Za-z0-9_./?=&%+-]+", RegexOption.IGNORE_CASE)
        val USERNAME = Regex("[A-Za-z][A-Za-z0-9_]{3,31}")
    }
}
