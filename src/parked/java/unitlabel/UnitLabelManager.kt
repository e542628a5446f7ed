/*
 * Loads label bundles and their units from an HTTP endpoint, ties each unit to a Telegram user,
 * chat or channel, and shows the result as a tree of sections. It also tracks which units are
 * selected and can remove the selected units on the server and then from the tree. A load resolves
 * each unit in three steps: first the in-memory MessagesController, then MessagesStorage, and only
 * for what is still missing, network requests that are awaited on a CountDownLatch. Back on the
 * main thread the load stores the fetched users and chats and assigns treeView, whose setter moves
 * the adapter from setListener onto the new tree. Only one load may run at a time, and
 * pendingRequest enforces this; ForwardingListener clears it when that load ends.
 */
package unitlabel

import android.util.SparseArray
import androidx.arch.core.util.Function
import androidx.recyclerview.widget.RecyclerView
import app.bundle.ui.BundleItem
import app.labels.ChatActions
import app.section.Section
import app.section.SectionAdapter
import app.users.AbstractCachedLoader
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.label_manage.GetLabelDataRequest
import com.lanmerex.label_manage.GetLabelDataResponse
import com.lanmerex.label_manage.UnitRemoveRequest
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import com.lanmerex.widget.NoResultCallbackException
import httpapi.Body
import httpapi.Endpoint
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.TLRPC.Chat
import org.telegram.tgnet.TLRPC.TL_error
import org.telegram.tgnet.TLRPC.TL_messages_chats
import org.telegram.tgnet.TLRPC.User
import org.telegram.tgnet.Vector

class UnitLabelManager(
    val messagesController: MessagesController,
    private val currentAccount: Int = ChatActions.USER.value(),
) : AbstractCachedLoader() {
    /**
     * Both endpoints are suspend calls. A null reply counts as no result, and each call site turns
     * it into NoResultCallbackException.
     */
    interface UnitLabelApi {
        @Endpoint("/bundle/get")
        suspend fun getLabelData(
            @Body body: GetLabelDataRequest,
        ): GetLabelDataResponse?

        @Endpoint("/bundle/units_remove")
        suspend fun removeUnits(
            @Body body: UnitRemoveRequest,
        ): SuccessResult?
    }

    /**
     * Job of the load in flight. While it is non-null, loadUnitData refuses to start another load;
     * it is cleared by ForwardingListener.onEnd or cancelPendingRequest.
     */
    private var pendingRequest: Job? = null

    /**
     * Adapter that is attached to whichever tree is current. setListener only stores it, so an
     * already attached tree keeps its old adapter until treeView is next reassigned.
     */
    private var listener: MultiTypeAdapter? = null

    private var treeView: SectionAdapter? = null
        set(treeView) {
            // Reassigning the same tree is a no-op, so the adapter is not detached and reattached
            // for nothing.
            if (this.treeView == treeView) return
            // The old tree is detached first, so the adapter is never bound to two trees at once.
            this.treeView?.setAdapter(null)
            field = treeView
            field?.setAdapter(listener)
        }

    /**
     * One shared visitor is used for both kinds of refresh; callers must set its mode, and for
     * units its unit, before each visit.
     */
    private val selectionObserver = SelectionMarker()

    /**
     * Holds no duplicates, because toggleUnit removes an entry that is already present instead of
     * adding it again; membership uses UnitEntity equality.
     */
    val selectedUnits = LinkedList<UnitEntity>()

    /**
     * Negative, zero or positive as a is below, equal to or above b; for example compareIds(3, 7)
     * = -4.
     */
    private fun compareIds(a: Int, b: Int): Int = a - b

    private fun matchesUnitNode(unitEntity: UnitEntity, node: Section): Boolean {
        // Only bundle nodes that contain the unit receive the row refresh.
        return node is BundleItem && node.indexOfItem(unitEntity) >= 0
    }

    /**
     * Flips the unit's membership in the selection, then refreshes the unit's row with payload 2
     * in each bundle that holds it.
     */
    fun toggleUnit(unitEntity: UnitEntity) {
        val existingIndex = selectedUnits.indexOf(unitEntity)
        if (existingIndex >= 0) {
            selectedUnits.removeAt(existingIndex)
        } else {
            selectedUnits.add(unitEntity)
        }
        // With no tree loaded, only the selection list changes.
        treeView?.run {
            selectionObserver.setSelectionMode(MODE_UNIT)
            selectionObserver.setSelectedUnit(unitEntity)
            visit(Function<Section, Boolean> { node -> matchesUnitNode(unitEntity, node) }, selectionObserver)
        }
    }

    /**
     * Toggles the bundle between expanded and collapsed by visiting the node found under its key;
     * see MODE_BUNDLE below.
     */
    fun refreshMark(markNode: BundleItem) {
        treeView?.run {
            selectionObserver.setSelectionMode(MODE_BUNDLE)
            visitAt(markNode.key, selectionObserver)
        }
    }

    fun clearSelection() {
        selectedUnits.clear()
        // A full refresh is used because any number of rows may have been marked.
        treeView?.notifyChanged()
    }

    override fun getUnitService(): UnitLabelApi? {
        return getService(UnitLabelApi::class.java)
    }

    /**
     * Exposes the constructor's account value, which is sent in the remove request.
     */
    val currentAccount2: Int
        get() = currentAccount

    fun cancelPendingRequest() {
        pendingRequest?.let {
            // cancel comes from the base loader. The field is cleared here because a cancelled job
            // may not reach ForwardingListener.onEnd's match.
            cancel(it)
            pendingRequest = null
        }
    }

    fun isSelected(unitEntity: UnitEntity): Boolean {
        return selectedUnits.contains(unitEntity)
    }

    fun hasSelection(): Boolean {
        return selectedUnits.isNotEmpty()
    }

    fun hasPendingRequest(): Boolean {
        return pendingRequest != null
    }

    fun loadUnitData(
        listener: LoadingListener?,
        onFailed: ErrorListener?,
    ) {
        if (hasPendingRequest()) {
            // A second call fails at once through onFailed; its loading listener gets neither
            // onStart nor onEnd.
            onFailed?.onError(RuntimeException("only one request"))
            return
        }
        val req = GetLabelDataRequest(treeView.isNullOrEmpty(), ChatActions.USER.value(), true)

        // Recorded now so that results are dropped if the account's user changed before the
        // main-thread step.
        val currentUserId = UserConfig.getInstance(messagesController.currentAccount).clientUserId

        // The wrapper clears pendingRequest on end; its job is filled in after runCached returns.
        val forwardingListener = ForwardingListener(listener)
        pendingRequest = runCached(forwardingListener, onFailed) {
            val service = getCachedService() as UnitLabelApi?
            val response = service?.getLabelData(req) ?: throw NoResultCallbackException()

            // Bundles are keyed by id. A unit whose bundle id is not in this map is skipped at the
            // next loop.
            val bundleMap = SparseArray<BundleItem>()
            response.getBundleList()?.forEach { bundle ->
                bundleMap.put(bundle.getId(), BundleItem(bundle))
            }
            val userIds = ArrayList<Long>()
            val chatIds = ArrayList<Long>()
            val channelIds = ArrayList<Long>()
            val users = ArrayList<User>()
            val chats = ArrayList<Chat>()
            val usersMap = HashMap<Long, UnitEntity>()
            val chatsMap = HashMap<Long, UnitEntity>()
            val channelsMap = HashMap<Long, UnitEntity>()
            response.getUnitList()?.forEach innerForEach@{ unit ->
                val bundleItem = bundleMap[unit.getBundleId()] ?: return@innerForEach
                val unitEntity = UnitEntity(unit)
                // Positive ids are users. Any other id is negated to get the chat or channel id;
                // for example unit id -1234 becomes chat 1234.
                if (unitEntity.hasPositiveId()) {
                    // 个人用户
                    val user = messagesController.getUser(unit.getId())
                    if (user == null) {
                        // A network lookup needs the token as the access hash, so a user missing
                        // from memory is queued only if it has one. Without one, the entity stays
                        // without a user but is still added to its bundle.
                        if (unitEntity.unit.getUnitToken() != null) {
                            usersMap[unitEntity.unit.getId()] = unitEntity
                            userIds += unitEntity.unit.getId()
                        }
                    } else {
                        unitEntity.setUser(user)
                    }
                } else {
                    // 群组或频道
                    val chat = messagesController.getChat(-unit.getId())
                    if (chat == null) {
                        // Without a token the peer is looked up as a plain chat; with one it is
                        // looked up as a channel with that access hash.
                        if (unitEntity.unit.getUnitToken() == null) {
                            // 无访问令牌：按普通群组查询
                            chatsMap[-unitEntity.unit.getId()] = unitEntity
                            chatIds += -unitEntity.unit.getId()
                        } else {
                            // 有访问令牌：按频道查询
                            channelsMap[-unitEntity.unit.getId()] = unitEntity
                            channelIds += -unitEntity.unit.getId()
                        }
                    } else {
                        unitEntity.setChat(chat)
                    }
                }
                // The unit joins its bundle whether or not it has been resolved yet; later steps
                // fill it in on the same object.
                bundleItem.addUnit(unitEntity)
            }
            val messageStorage = MessagesStorage.getInstance(messagesController.currentAccount)
            if (userIds.isNotEmpty()) {
                // Storage hits are removed from the maps, so only the rest go to the network. The
                // contains check skips rows that were not asked for.
                messageStorage.getUsers(userIds).forEach {
                    if (!usersMap.contains(it.id)) return@forEach
                    val entity = usersMap.remove(it.id)
                    entity?.apply { setUser(it) }
                    users += it
                }
            }
            if (chatIds.isNotEmpty()) {
                messageStorage.getChats(chatIds).forEach {
                    if (!chatsMap.contains(it.id)) return@forEach
                    val remove = chatsMap.remove(it.id)
                    remove?.apply { setChat(it) }
                    chats += it
                }
            }
            if (channelIds.isNotEmpty()) {
                messageStorage.getChats(channelIds).forEach {
                    if (!channelsMap.contains(it.id)) return@forEach
                    val entity = channelsMap.remove(it.id)
                    entity?.apply { setChat(it) }
                    chats += it
                }
            }
            // One latch count per network request that will be sent, one for each non-empty map.
            // For example, missing users and channels but no chats gives 2, and 0 lets await
            // return at once.
            val waitCount = (if (usersMap.isNotEmpty()) 1 else 0) +
                (if (chatsMap.isNotEmpty()) 1 else 0) +
                (if (channelsMap.isEmpty()) 0 else 1)

            val latch = CountDownLatch(waitCount)
            // Shared by all response handlers; if several fail, the last error written is the one
            // kept. Each handler counts down even on error, so a failure does not wait out the
            // timeout.
            val error = Ref.ObjectRef<Throwable>()
            if (usersMap.isNotEmpty()) {
                val request = TLRPC.TL_users_getUsers()
                val ids = ArrayList<TLRPC.InputUser>()
                usersMap.values.forEach {
                    val inputUser = TLRPC.TL_inputUser()
                    inputUser.user_id = it.unit.getId()
                    // This is non-null, because usersMap only receives entities with a token.
                    inputUser.access_hash = it.unit.getUnitToken()!!
                    ids += inputUser
                }
                request.id = ids
                ConnectionsManager.getInstance(messagesController.currentAccount).sendRequest(request) { response, e ->
                    handleUserResponse(error, users, latch, usersMap, response, e)
                }
            }
            if (chatsMap.isNotEmpty()) {
                val request = TLRPC.TL_messages_getChats()
                // Plain chats are requested by positive chat id, with no access hash.
                chatsMap.values.forEach { entity -> request.id.add(-entity.unit.getId()) }
                ConnectionsManager.getInstance(messagesController.currentAccount).sendRequest(request) { response, e ->
                    handleChatResponse(error, chats, latch, chatsMap, response, e)
                }
            }
            if (channelsMap.isNotEmpty()) {
                val request = TLRPC.TL_channels_getChannels()
                channelsMap.values.forEach { entity ->
                    val inputChannel = TLRPC.TL_inputChannel()
                    inputChannel.channel_id = -entity.unit.getId()
                    inputChannel.access_hash = entity.unit.getUnitToken()!!
                    request.id.add(inputChannel)
                }
                ConnectionsManager.getInstance(messagesController.currentAccount).sendRequest(request) { result, e ->
                    handleChannelResponse(error, chats, latch, channelsMap, result, e)
                }
            }
            // Blocks for up to five minutes. After a timeout the load fails, and late replies
            // still append to users and chats.
            if (!latch.await(5, TimeUnit.MINUTES)) {
                throw RuntimeException("is time out")
            }
            if (error.element != null) {
                // Rethrown so that the failure reaches onFailed and no partial tree replaces the
                // current one.
                throw error.element!!
            }

            // 目录排序
            val bundleNode = SectionAdapter()

            val comparator = Comparator<Int> { o1, o2 -> compareIds(o1, o2) }
            response.getBundleList()?.forEach {
                val data = bundleMap[it.getId()]
                if (data != null) {
                    // Bundles are inserted in the order the response lists them, using the
                    // ascending integer comparator above.
                    bundleNode.put(null, data, comparator)
                }
            }

            withContext(Dispatchers.Main) {
                // If the client user changed during the load, nothing is stored and the tree stays
                // as it was.
                if (UserConfig.getInstance(messagesController.currentAccount).getClientUserId() == currentUserId) {
                    // Locks the same lists the response handlers lock, so a late reply cannot
                    // append while the list is being stored.
                    synchronized(users) {
                        messagesController.putUsers(users, false)
                    }
                    synchronized(chats) {
                        messagesController.putChats(chats, false)
                    }

                    // Goes through the setter, which detaches the old tree and attaches the
                    // adapter.
                    treeView = bundleNode
                }
            }
        }
        // Lets ForwardingListener.onEnd tell whether pendingRequest still refers to this load.
        forwardingListener.job = pendingRequest
    }

    /**
     * Does not check pendingRequest. function receives the server's success flag on the main
     * thread, after the tree has been updated.
     */
    fun removeSelectedUnits(
        function: (Boolean) -> Unit, listener: LoadingListener?,
        onFailed: ErrorListener?,
    ) {
        listener?.onStart()
        // With an empty selection it reports the error and closes the loading listener itself,
        // since runCached is never reached.
        if (selectedUnits.isEmpty()) {
            onFailed?.onError(RuntimeException("no check content"))
            listener?.onEnd()
            return
        }
        val units = LinkedList<Long>()
        selectedUnits.forEach { value ->
            units.add(value.unit.getId())
        }
        // A snapshot of the selected entities, so that later changes to the selection do not alter
        // what is taken out of the tree; selectedUnits itself is not cleared.
        val removedUnits = ArrayList(selectedUnits)
        runCached(listener, onFailed) {
            val service = getCachedService() as UnitLabelApi?
            val result = service?.removeUnits(UnitRemoveRequest(currentAccount2, units)) ?: throw NoResultCallbackException()
            this@runCached.run {
                withContext(Dispatchers.Main) {
                    treeView?.run {
                        var hasChange = false
                        // Every section is checked, because one unit may appear in several
                        // bundles; the flags are or-ed so at most one full refresh follows.
                        sectionIterator().forEach {
                            hasChange = hasChange or it.getUnits().removeAll(removedUnits)
                        }
                        if (hasChange) {
                            notifyChanged()
                        }
                    }
                    function.invoke(result.success)
                }
            }
        }
    }

    fun setListener(listener: MultiTypeAdapter?) {
        this.listener = listener
    }

    private inner class ForwardingListener(private val delegate: LoadingListener?) : LoadingListener {
        var job: Job? = null

        override fun onEnd() {
            // Identity check, so a load that ends after a newer one has started does not clear the
            // newer job.
            if (pendingRequest === job) {
                pendingRequest = null
            }
            delegate?.onEnd()
        }

        override fun onStart() {
            delegate?.onStart()
        }
    }

    inner class SelectionMarker : SectionAdapter.SectionVisitor {
        private var mode = 0
        private var selectedUnit: UnitEntity? = null

        override fun visit(node: Section, observer: RecyclerView.AdapterDataObserver): Boolean {
            // The cast expects every visited node to be a BundleItem.
            return applySelectionState(node as BundleItem, observer)
        }

        fun applySelectionState(node: BundleItem, observer: RecyclerView.AdapterDataObserver): Boolean {
            when (mode) {
                MODE_BUNDLE -> {
                    // Unit rows follow the header at position 1. For example, collapsing a bundle
                    // of 3 units removes range (1, 3), and the header at row 0 is then refreshed
                    // with payload 1.
                    val count = node.getUnits().size
                    if (node.isExpanded) {
                        node.isExpanded = false
                        observer.onItemRangeRemoved(1, count)
                    } else {
                        node.isExpanded = true
                        observer.onItemRangeInserted(1, count)
                    }
                    observer.onItemRangeChanged(0, 1, 1)
                }

                MODE_UNIT -> {
                    val unit = selectedUnit ?: return true
                    // Refreshes only the unit's own row within the node, with payload 2; if no
                    // unit is set, nothing is refreshed.
                    observer.onItemRangeChanged(node.indexOfItem(unit), 1, 2)
                }
            }
            // Always returns true, whatever the mode.
            return true
        }

        fun setSelectedUnit(unit: UnitEntity?) {
            selectedUnit = unit
        }

        fun setSelectionMode(mode: Int) {
            this.mode = mode
        }
    }

    companion object {
        private const val MODE_BUNDLE = 1
        private const val MODE_UNIT = 2

        /**
         * Records an error for a TL error or for an unexpected reply type. Otherwise it attaches
         * only the User objects whose ids were requested and appends them to users under its lock;
         * in every branch it counts the latch down exactly once.
         */
        private fun handleUserResponse(
            error: Ref.ObjectRef<Throwable>, users: ArrayList<User>,
            latch: CountDownLatch, usersMap: HashMap<Long, UnitEntity>,
            obj: TLObject?,
            error1: TL_error?,
        ) {
            if (error1 != null) {
                error.element = RuntimeException("error get user: ${error1.code}")
            } else if (obj is Vector) {
                synchronized(users) {
                    obj.objects.forEach { body ->
                        if (body !is User) {
                            return@forEach
                        }
                        val entity = usersMap[body.id] ?: return@forEach
                        entity.setUser(body)
                        users += body
                    }
                }
            } else {
                error.element = RuntimeException("user no error and no data")
            }
            latch.countDown()
        }

        /**
         * Works the same way for plain chats. It reads a TL_messages_chats reply, skips null
         * entries and chats that were not requested, and appends the rest to the shared chats
         * list.
         */
        private fun handleChatResponse(
            error: Ref.ObjectRef<Throwable>, chats: ArrayList<Chat>,
            latch: CountDownLatch, chatsMap: HashMap<Long, UnitEntity>,
            obj: TLObject?,
            error1: TL_error?,
        ) {
            if (error1 != null) {
                error.element = RuntimeException("error get user: ${error1.code}")
            } else if (obj is TL_messages_chats) {
                synchronized(chats) {
                    obj.chats.forEach { body ->
                        if (body == null) {
                            return@forEach
                        }
                        val entity = chatsMap[body.id] ?: return@forEach
                        entity.setChat(body)
                        chats += body
                    }
                }
            } else {
                error.element = RuntimeException("chat no error and no data")
            }
            latch.countDown()
        }

        /**
         * Channel replies are read as TL_messages_chats too, and are appended to the same chats
         * list as plain chats, under the same lock.
         */
        private fun handleChannelResponse(
            error: Ref.ObjectRef<Throwable>, chats: ArrayList<Chat>,
            latch: CountDownLatch, channelsMap: HashMap<Long, UnitEntity>,
            obj: TLObject?,
            error1: TL_error?,
        ) {
            if (error1 != null) {
                error.element = RuntimeException("error get user: ${error1.code}")
            } else if (obj is TL_messages_chats) {
                synchronized(chats) {
                    obj.chats.forEach { body ->
                        if (body == null) {
                            return@forEach
                        }
                        val entity = channelsMap[body.id] ?: return@forEach
                        entity.setChat(body)
                        chats += body
                    }
                }
            } else {
                error.element = RuntimeException("chat no error and no data")
            }
            latch.countDown()
        }
    }
}
