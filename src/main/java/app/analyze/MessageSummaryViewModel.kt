package app.analyze

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.ai.api.ChatCompletionApi
import app.ai.api.MsgSummaryApi
import app.httpclient.ApiClient
import app.list.CompositeAdapter
import app.message.summary.AccountSession
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.server.GetAnalyzeInfo
import com.lanmerex.server.GetSummaryInfoRequest
import com.lanmerex.server.GetSummaryInfoResult
import com.lanmerex.server.MsgPromptSt
import com.lanmerex.server.Topic
import com.lanmerex.widget.NoResultCallbackException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject

/**
 * One chat's unread-summary page as an account's PageCache (app.cache.MapPageCache) keeps it: the
 * chat's kind, its id and how many messages the summary covers, fixed at creation. The page's work
 * runs in [scope]; the cache calls cancelScope when it drops the page, which stops that work for
 * good.
 *
 * loadSummary analyses the chat's last [size] messages: the messages (MessageHistoryLoader), the
 * prompt (/ai/prompt through the account's MsgPromptSource), one use of the account's analysis
 * quota (/ai/msg_summary, which hands out the token) and the model's answer (AnalyzeFetcher over
 * /ai/openai/v1/chat/completions). The load state is 0 idle, 1 loading, 2 done, 3 failed ([error]
 * says why). The page's rows, shown by MessageAnalyzeFragment through a child of one shared
 * adapter, are the time the analysis was made (Long), the GetAnalyzeInfo card, the topics title
 * (String) and the topics.
 */
class MessageSummaryViewModel(val type: Int, val dialogId: Long, val size: Int) {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun cancelScope() {
        scope.cancel()
    }

    val chatId: Long
        get() = dialogId

    private val state = MutableLiveData(0)

    val loadState: Int
        get() = state.value ?: 0

    /** Why the last load failed; null while it has not. */
    var error: Throwable? = null
        private set

    /** The oldest message the analysis covers, where the screen's button takes the chat. */
    var message: MessageObject? = null
        private set

    private val rows = CompositeAdapter()
    private val children = ArrayList<CompositeAdapter.ChildAdapter>()
    private var topics: List<Topic> = emptyList()

    fun observeLoadState(observer: Observer<Int>) {
        state.observeForever(observer)
    }

    fun removeLoadStateObserver(observer: Observer<Int>) {
        state.removeObserver(observer)
    }

    /** A view of the page's rows for one screen, held until the screen hands it back (setAdapter). */
    fun createAdapter(): CompositeAdapter.ChildAdapter {
        val child = rows.createChildAdapter(AdapterDataSource())
        children.add(child)
        return child
    }

    /** Takes back a screen's view of the rows: it hears no more changes. */
    fun setAdapter(adapter: CompositeAdapter.ChildAdapter) {
        children.remove(adapter)
        rows.removeChildAdapter(adapter)
    }

    fun indexOfTopic(topic: Topic): Int = topics.indexOf(topic)

    fun loadSummary() {
        if (loadState == 1) {
            return
        }
        val account = UserConfig.selectedAccount
        error = null
        state.value = 1
        AccountSession.forAccount(account).defaultNetworkClient.run(dialogId, scope) {
            try {
                val messages = loadMessages(account)
                if (messages.isEmpty()) {
                    throw NoResultCallbackException()
                }
                val prompt = AccountSession.forAccount(account).getWebHelper().fetchMsgPrompt(false) as MsgPromptSt?
                    ?: throw NoResultCallbackException()
                val ticket = (ApiClient.getService(MsgSummaryApi::class.java) as MsgSummaryApi).requestMsgSummary(
                    GetSummaryInfoRequest().apply {
                        chatId = dialogId
                        msgCount = messages.size
                    }
                ) as GetSummaryInfoResult? ?: throw NoResultCallbackException()
                ticket.msgSummaryInfo?.let { com.lanmerex.config.UserConfig.getInstance(account).setMsgSummaryInfo2(it) }
                val info = AnalyzeFetcher(account) { ApiClient.getService(ChatCompletionApi::class.java) as ChatCompletionApi }
                    .fetchAnalysis(ticket.token.orEmpty(), prompt, promptArgs(account, messages))
                show(info, messages)
                state.value = 2
            } catch (e: CancellationException) {
                state.value = 0
                throw e
            } catch (e: Throwable) {
                error = e
                state.value = 3
            }
        }
    }

    /** The chat's last [size] messages, newest first, as MessageHistoryLoader pages them in. */
    private suspend fun loadMessages(account: Int): List<MessageObject> = suspendCancellableCoroutine { cont ->
        val loader = MessageHistoryLoader(account, dialogId, 50, size)
        loader.callback = object : MessageHistoryLoader.ResultCallback {
            override fun onResult(messages: List<MessageObject>, canLoadMore: Boolean, limitReached: Boolean) {
                if (canLoadMore) {
                    loader.loadNextPage()
                } else if (cont.isActive) {
                    loader.destroy()
                    cont.resume(messages.filter { !it.messageText.isNullOrBlank() })
                }
            }

            override fun onError(error: String?) {
                loader.destroy()
                if (cont.isActive) {
                    cont.resumeWith(Result.failure(IllegalStateException(error)))
                }
            }
        }
        cont.invokeOnCancellation { org.telegram.messenger.AndroidUtilities.runOnUIThread { loader.destroy() } }
        loader.loadNextPage()
    }

    /** One line per message, oldest first: the sender's id and name, then the text. */
    private fun promptArgs(account: Int, messages: List<MessageObject>): AnalyzePromptArgs {
        val controller = MessagesController.getInstance(account)
        val text = StringBuilder()
        val senders = HashSet<Long>()
        for (msg in messages.asReversed()) {
            val sender = msg.getFromChatId()
            senders.add(sender)
            val user = controller.getUser(sender)
            val name = if (user != null) UserObject.getUserName(user) else controller.getChat(-sender)?.title ?: ""
            text.append(sender).append(' ').append(name).append(": ").append(msg.messageText.toString().replace('\n', ' ')).append('\n')
        }
        return AnalyzePromptArgs(LocaleController.getCurrentLanguageName(), text.toString().trim(), messages.size, messages.size, senders.size)
    }

    private fun show(info: GetAnalyzeInfo, messages: List<MessageObject>) {
        message = messages.lastOrNull()
        topics = info.topics.orEmpty()
        val data = ArrayList<Any>()
        data.add(System.currentTimeMillis())
        data.add(info)
        if (topics.isNotEmpty()) {
            data.add(LocaleController.getString(R.string.MessageAnalyzeTopics))
            data.addAll(topics)
        }
        rows.setData(data)
        rows.notifyDataSetChanged()
    }
}
