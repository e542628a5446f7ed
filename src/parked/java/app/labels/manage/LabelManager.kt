/*
 * Keeps a selection of units and a tree of bundle sections shown through a RecyclerView adapter,
 * and loads that tree from a remote label service. loadLabelData fetches bundles and units and
 * fills in each unit's user or chat. It looks first in the messages controller, then in local
 * storage, and last sends up to three network requests joined by a latch; it then builds a sorted
 * SectionAdapter and swaps it in through updateSelectionTree. toggleUnit and refreshNode share one
 * NodeObserver and set its mode right before visiting sections, so the matching adapter
 * notifications fire. removeUnits sends the selected ids for removal and, on a result, strips them
 * from every bundle; only one load runs at a time, tracked by pendingRequest.
 */
package app.labels.manage

import android.util.SparseArray
import androidx.arch.core.util.Function
import androidx.recyclerview.widget.RecyclerView
import app.contacts.theme.BundleAdapter
import app.contacts.theme.UnitEntry
import app.labels.ChatActions as BundleType
import app.list.CoroutineHost
import section.Section
import section.SectionAdapter
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.label_manage.GetLabelDataRequest
import com.lanmerex.label_manage.GetLabelDataResponse
import com.lanmerex.label_manage.UnitRemoveRequest
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.widget.NoResultCallbackException
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import o0OoOoo.OooO0oO
import o0OoOoo.OoooOoo_2
import o0OoOoo.o0OOO0o_2
import o0o0Oo0o.OooO00o_2
import o0o0Oo0o.OooOOOO_2
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.Vector

/**
 * Built on CoroutineHost, whose launch, getValue, createService and cancelJob drive all remote
 * work here. accountId defaults to the code of BundleType.USER and is sent with removal requests.
 */
class LabelManager constructor(
    private val messagesController: MessagesController,
    private val accountId: Int = BundleType.USER.getCode()
) : CoroutineHost() {

    /**
     * Null until a load completes, and the UI methods below do nothing while it is null. It is
     * replaced only through updateSelectionTree, so the adapter moves with it.
     */
    private var selectionTree: SectionAdapter? = null
    /**
     * Attached only when the tree changes, so setting it while a tree is already installed leaves
     * that tree on its previous adapter until the next swap.
     */
    private var adapter: MultiTypeAdapter? = null
    /**
     * Non-null means a load is in flight. It is cleared by ProgressCallbackWrapper.onEnd or by
     * cancelPendingRequest.
     */
    private var pendingRequest: o0OOO0o_2? = null
    /**
     * One visitor is shared by all callers, and each sets its mode (and unit) immediately before
     * visiting, so visits must not interleave.
     */
    private val markState = NodeObserver()
    /**
     * Membership uses UnitEntry equality, so toggling the same entry twice leaves it unselected.
     */
    private val selectedUnits = LinkedList<UnitEntry>()

    /**
     * Supplies the LabelApi instance that getValue later returns inside launched blocks.
     */
    override fun createValue(): LabelApi {
        return createService(LabelApi::class.java)
    }

    /**
     * Adds the unit if it is absent and removes it if present, then redraws that unit's row in
     * every bundle that holds it.
     */
    fun toggleUnit(unitEntity: UnitEntry) {
        val indexOf = selectedUnits.indexOf(unitEntity)
        if (indexOf >= 0) {
            selectedUnits.removeAt(indexOf)
        } else {
            selectedUnits.add(unitEntity)
        }

        val selectionTree = selectionTree
        if (selectionTree != null) {
            // Mode 2 makes the visitor send a change for the unit's position with payload 2.
            markState.setMode(2)
            markState.setUnit(unitEntity)
            // The predicate matches only bundles containing the unit, so a unit listed in several
            // bundles is refreshed in each.
            selectionTree.visitItems(
                Function(matchesUnit(unitEntity)),
                markState
            )
        }
    }

    /**
     * Flips the expansion of the bundle whose section id matches markNode, using mode 1 of the
     * visitor.
     */
    fun refreshNode(markNode: BundleAdapter) {
        val selectionTree = selectionTree
        if (selectionTree != null) {
            markState.setMode(1)
            selectionTree.visitItemById(markNode.sectionId, markState)
        }
    }

    /**
     * Redraws the whole tree because any row may have been showing a checked state.
     */
    fun clearSelection() {
        selectedUnits.clear()
        selectionTree?.notifyChanged()
    }

    /**
     * Clears the handle right after cancelling, so hasPendingRequest returns false at once and a
     * new load may start.
     */
    fun cancelPendingRequest() {
        val job = pendingRequest
        if (job != null) {
            cancelJob(job)
            pendingRequest = null
        }
    }

    fun containsUnit(unitEntity: UnitEntry): Boolean {
        return selectedUnits.contains(unitEntity)
    }

    fun getAccountId(): Int {
        return accountId
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the selection.
     */
    fun getSelectedUnits(): LinkedList<UnitEntry> {
        return selectedUnits
    }

    fun getMessagesController(): MessagesController {
        return messagesController
    }

    fun hasSelection(): Boolean {
        return selectedUnits.isNotEmpty()
    }

    fun hasPendingRequest(): Boolean {
        return pendingRequest != null
    }

    /**
     * A second call while a load is pending is refused through errorListener, not queued.
     */
    fun loadLabelData(
        lifecycle: LifecycleListener?,
        errorListener: ErrorListener?
    ) {
        if (hasPendingRequest()) {
            errorListener?.onError(RuntimeException("only one request"))
            return
        }

        // The first flag comes from selectionTree.isNullOrEmpty(), so it can differ between the
        // first load and later ones.
        val request = GetLabelDataRequest(
            selectionTree.isNullOrEmpty(),
            BundleType.USER.getCode(),
            true
        )

        // Captured before the work starts so that the result can be compared with the account that
        // is current when it is applied.
        val myid = UserConfig.getInstance(messagesController.getCurrentAccount()).clientUserId
        // The wrapper clears pendingRequest when the block ends and then forwards onEnd to the
        // caller's lifecycle.
        pendingRequest = launch(ProgressCallbackWrapper(lifecycle, this), errorListener) {
            // A missing service and a null response both end the block with
            // NoResultCallbackException.
            val api = getValue<LabelApi>() ?: throw NoResultCallbackException()
            val response = api.fetchLabelData(request) ?: throw NoResultCallbackException()

            // Bundles are keyed by id, and units whose bundle id is not in this map are skipped
            // entirely.
            val bundleMap = SparseArray<BundleAdapter>()
            response.getBundleList()?.forEach {
                bundleMap.put(it.getId(), BundleAdapter(it))
            }

            // These hold entries still lacking data, keyed by user id or by the negated unit id
            // for chats and channels. Each entry is removed once storage supplies it, so whatever
            // remains goes to the network.
            val flatMapUsers = HashMap<Long, UnitEntry>()
            val flatMapChats = HashMap<Long, UnitEntry>()
            val flatMapChannels = HashMap<Long, UnitEntry>()

            val localUserIds = ArrayList<Long>()
            val localChatIds = ArrayList<Long>()
            val localChannelIds = ArrayList<Long>()

            val usersRequestList = ArrayList<TLRPC.User>()
            val chatsRequestList = ArrayList<TLRPC.Chat>()

            // Persisted entries are users looked up by unit id; others are chats whose unit id is
            // negative, e.g. unit -123 is looked up as chat 123. A chat with no token goes to the
            // chat map, and one with a token goes to the channel map. A user that is missing and
            // has no token joins its bundle without a user set.
            response.getUnitList()?.forEach { unit ->
                bundleMap[unit.getBundleId()]?.run {
                    val entry = UnitEntry(unit)
                    if (entry.isPersisted()) {
                        val user = messagesController.getUser(unit.getId())
                        if (user == null) {
                            if (entry.getUnit().getUnitToken() != null) {
                                flatMapUsers[entry.getUnit().getId()] = entry
                                localUserIds.add(entry.getUnit().getId())
                            }
                        } else {
                            entry.setUser(user)
                        }
                    } else {
                        val chat = messagesController.getChat(-unit.getId())
                        if (chat == null) {
                            if (entry.getUnit().getUnitToken() == null) {
                                flatMapChats[-entry.getUnit().getId()] = entry
                                localChatIds.add(-entry.getUnit().getId())
                            } else {
                                flatMapChannels[-entry.getUnit().getId()] = entry
                                localChannelIds.add(-entry.getUnit().getId())
                            }
                        } else {
                            entry.setChat(chat)
                        }
                    }
                    // Every matching unit joins its bundle whether or not its user or chat was
                    // found yet; later steps fill the same entry in place.
                    addUnit(entry)
                }
            }

            // Records found in storage are also kept in the request lists, so they are written
            // back into the controller at the end.
            val storageInstance = MessagesStorage.getInstance(messagesController.getCurrentAccount())
            if (localUserIds.isNotEmpty()) {
                storageInstance.getUsers(localUserIds)
                    .forEach {
                        val entry = flatMapUsers.remove(it.id)
                        if (entry != null) {
                            entry.setUser(it)
                            usersRequestList.add(it)
                        }
                    }
            }
            if (localChatIds.isNotEmpty()) {
                storageInstance.getChats(localChatIds)
                    .forEach {
                        val entry = flatMapChats.remove(it.id)
                        if (entry != null) {
                            entry.setChat(it)
                            chatsRequestList.add(it)
                        }
                    }
            }
            if (localChannelIds.isNotEmpty()) {
                storageInstance.getChats(localChannelIds)
                    .forEach {
                        val entry = flatMapChannels.remove(it.id)
                        if (entry != null) {
                            entry.setChat(it)
                            chatsRequestList.add(it)
                        }
                    }
            }

            // One count per remote request that is still needed
            val countDownLatch = CountDownLatch(
                listOf(
                    flatMapUsers,
                    flatMapChats,
                    flatMapChannels
                ).count { it.isNotEmpty() }
            )
            // Set from network callbacks; if several fail, the last error written is kept, and it
            // is rethrown only after every callback has counted down.
            var requestException: Throwable? = null

            // Only entries with a token reach this map, which is why the non-null assertion on the
            // token holds.
            if (flatMapUsers.isNotEmpty()) {
                val request = TLRPC.TL_users_getUsers()
                request.id = flatMapUsers.values.mapTo(ArrayList()) { entry ->
                    TLRPC.TL_inputUser().apply {
                        user_id = entry.getUnit().getId()
                        access_hash = entry.getUnit().getUnitToken()!!
                    }
                }
                ConnectionsManager.getInstance(messagesController.getCurrentAccount())
                    .sendRequest(request) { response, error ->
                        if (error != null) {
                            requestException = RuntimeException("error get user: ${error.code}")
                        } else if (response is Vector<*>) {
                            // The list is guarded by its own lock, which the final step also takes
                            // before handing it to the controller.
                            synchronized(usersRequestList) {
                                response.objects.forEach {
                                    if (it is TLRPC.User) {
                                        // Only users that were asked for are kept; the map is read
                                        // here, not emptied.
                                        val entry = flatMapUsers[it.id]
                                        if (entry != null) {
                                            entry.setUser(it)
                                            usersRequestList.add(it)
                                        }
                                    }
                                }
                            }
                        } else {
                            requestException = RuntimeException("user no error and no data")
                        }
                        // Counts down on every outcome, so an error or an unexpected reply still
                        // releases the wait.
                        countDownLatch.countDown()
                    }
            }
            if (flatMapChats.isNotEmpty()) {
                // Basic chats are requested by their positive id alone, with no access hash.
                val request = TLRPC.TL_messages_getChats()
                flatMapChats.values.forEach {
                    request.id.add(-it.getUnit().getId())
                }
                ConnectionsManager.getInstance(messagesController.getCurrentAccount())
                    .sendRequest(request) { response, error ->
                        if (error != null) {
                            requestException = RuntimeException("error get user: ${error.code}")
                        } else if (response is TLRPC.TL_messages_chats) {
                            synchronized(chatsRequestList) {
                                response.chats.forEach {
                                    if (it != null) {
                                        val entry = flatMapChats[it.id]
                                        if (entry != null) {
                                            entry.setChat(it)
                                            chatsRequestList.add(it)
                                        }
                                    }
                                }
                            }
                        } else {
                            requestException = RuntimeException("chat no error and no data")
                        }
                        countDownLatch.countDown()
                    }
            }
            if (flatMapChannels.isNotEmpty()) {
                // Channels are sent with the unit token as access hash, and the reply is read as a
                // chats list, like the chat request.
                val request = TLRPC.TL_channels_getChannels()
                flatMapChannels.values.forEach {
                    request.id.add(
                        TLRPC.TL_inputChannel().apply {
                            channel_id = -it.getUnit().getId()
                            access_hash = it.getUnit().getUnitToken()!!
                        }
                    )
                }
                ConnectionsManager.getInstance(messagesController.getCurrentAccount())
                    .sendRequest(request) { response, error ->
                        if (error != null) {
                            requestException = RuntimeException("error get user: ${error.code}")
                        } else if (response is TLRPC.TL_messages_chats) {
                            synchronized(chatsRequestList) {
                                response.chats.forEach {
                                    if (it != null) {
                                        val entry = flatMapChannels[it.id]
                                        if (entry != null) {
                                            entry.setChat(it)
                                            chatsRequestList.add(it)
                                        }
                                    }
                                }
                            }
                        } else {
                            requestException = RuntimeException("chat no error and no data")
                        }
                        countDownLatch.countDown()
                    }
            }

            // Waits up to five minutes; with a count of zero, when everything was found locally,
            // it returns at once.
            if (countDownLatch.await(5, TimeUnit.MINUTES).not()) {
                throw RuntimeException("is time out")
            }
            // Any recorded network error fails the whole load, so no partial tree is installed.
            requestException?.run {
                throw this
            }

            // Top-level bundles are inserted sorted by an ascending integer comparator, not kept
            // in response order.
            val newTree = SectionAdapter()
            val icmp = Comparator<Int> { o1, o2 ->
                o1 - o2
            }
            for (b in (response.getBundleList() ?: emptyList())) {
                val child = bundleMap[b.getId()]
                if (child != null) {
                    newTree.insertSorted(
                        null,
                        child,
                        icmp
                    )
                }
            }
            // Writes the fetched users and chats into the controller and installs the new tree,
            // after the account check below.
            OooO0oO(OoooOoo_2.OooO0OO()) {
                // Results are dropped if the active account changed while loading
                val rid = UserConfig.getInstance(messagesController.getCurrentAccount())
                    .getClientUserId()
                if (rid == myid) {
                    synchronized(usersRequestList) {
                        messagesController.putUsers(
                            usersRequestList,
                            false
                        )
                    }
                    synchronized(chatsRequestList) {
                        messagesController.putChats(
                            chatsRequestList,
                            false
                        )
                    }
                    updateSelectionTree(newTree)
                }
            }
        }
    }

    /**
     * Calls lifecycle onStart itself; with an empty selection it reports an error and calls onEnd
     * without sending anything.
     */
    fun removeUnits(
        function: (Boolean) -> Unit,
        lifecycle: LifecycleListener?,
        errorListener: ErrorListener?
    ) {
        lifecycle?.onStart()
        if (selectedUnits.isEmpty()) {
            errorListener?.onError(RuntimeException("no check content"))
            lifecycle?.onEnd()
            return
        }
        // Ids are copied before launching, so the request reflects the selection at call time.
        val idLint = LinkedList<Long>()
        selectedUnits.forEach {
            idLint.add(it.getUnit().getId())
        }
        val sentUnits = ArrayList(selectedUnits)
        launch(lifecycle, errorListener) {
            val result = getValue<LabelApi>()
                ?.removeUnitsRemote(UnitRemoveRequest(getAccountId(), idLint))

            // A null result, whether the service or the reply is missing, throws. Otherwise the
            // bundles are trimmed only when result.getSuccess() is true, and that value also goes
            // to function.
            if (result == null) {
                throw NoResultCallbackException()
            } else {
                OooO0oO(OoooOoo_2.OooO0OO()) {
                    selectionTree?.takeIf { result.getSuccess() }?.let {
                        var flag = false
                        // Each bundle drops every unit that was sent, and notifyChanged runs once only
                        // if some bundle actually changed; the selection itself is left as it is.
                        val iterator = it.sectionIterator()
                        while (iterator.hasNext()) {
                            val child = iterator.next() as BundleAdapter
                            if (child.getUnits().removeAll(sentUnits)) {
                                flag = true
                            }
                        }
                        if (flag) {
                            it.notifyChanged()
                        }
                    }
                    function(result.getSuccess())
                }
            }
        }
    }

    fun setAdapter(adapter: MultiTypeAdapter?) {
        this.adapter = adapter
    }

    /**
     * Detaches the adapter from the old tree before attaching it to the new one, so only one tree
     * drives it; passing the current tree does nothing.
     */
    fun updateSelectionTree(tree: SectionAdapter?) {
        if (selectionTree != tree) {
            selectionTree?.attachAdapter(null)
            selectionTree = tree
            selectionTree?.attachAdapter(adapter)
        }
    }

    /**
     * Sections that are not bundles never match.
     */
    private fun matchesUnit(unit: UnitEntry): (Section?) -> Boolean {
        return { section ->
            section is BundleAdapter && section.positionOf(unit) >= 0
        }
    }

    /**
     * Makes sure the end of a load frees pendingRequest before the caller's own onEnd runs.
     */
    internal class ProgressCallbackWrapper(
        val lifecycle: LifecycleListener?,
        val labelManager: LabelManager
    ) : LifecycleListener {

        override fun onEnd() {
            labelManager.pendingRequest = null
            lifecycle?.onEnd()
        }

        override fun onStart() {
            lifecycle?.onStart()
        }
    }

    /**
     * Turns the current mode into RecyclerView notifications, reading mode and unit as they were
     * set just before the visit.
     */
    internal inner class NodeObserver : SectionAdapter.Visitor {

        // 1 toggles a bundle's expansion, 2 refreshes a single unit row
        private var mode = 0
        private var unit: UnitEntry? = null

        override fun visit(section: Section, observer: RecyclerView.AdapterDataObserver): Boolean {
            // Casts every visited section to BundleAdapter, so only bundles may be visited.
            return notifyChanged(section as BundleAdapter, observer)
        }

        fun notifyChanged(
            node: BundleAdapter,
            observer: RecyclerView.AdapterDataObserver
        ): Boolean {
            when (mode) {
                // Position 0 is the bundle header and units start at 1. Expanding a bundle of 3
                // units inserts items 1 to 3 and collapsing removes them; the header then gets a
                // change with payload 1.
                1 -> {
                    val size = node.getUnits().size
                    if (node.isExpanded) {
                        node.setExpanded(false)
                        observer.onItemRangeRemoved(1, size)
                    } else {
                        node.setExpanded(true)
                        observer.onItemRangeInserted(1, size)
                    }

                    observer.onItemRangeChanged(0, 1, 1)
                }

                2 -> {
                    if (unit != null) {
                        // positionOf gives the unit's row within this bundle, which is refreshed
                        // with payload 2.
                        observer.onItemRangeChanged(node.positionOf(unit!!), 1, 2)
                    }
                }
            }
            // Always returns true, whatever the mode.
            return true
        }

        fun setMode(mode: Int) {
            this.mode = mode
        }

        fun setUnit(unit: UnitEntry) {
            this.unit = unit
        }
    }

    companion object

    /**
     * Endpoints called inside launched blocks; both may return null, which callers turn into
     * NoResultCallbackException.
     */
    interface LabelApi {
        @OooOOOO_2("/bundle/get")
        suspend fun fetchLabelData(
            @OooO00o_2
            request: GetLabelDataRequest
        ): GetLabelDataResponse?

        @OooOOOO_2("/bundle/units_remove")
        suspend fun removeUnitsRemote(
            @OooO00o_2
            request: UnitRemoveRequest
        ): SuccessResult?
    }
}
