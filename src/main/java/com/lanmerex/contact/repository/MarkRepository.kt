/*
 * Keeps the label bundles of one bundle type as a CategoryListModel of MarkNode groups, and keeps
 * the entities the user has checked. requestMarkList builds that model in a background call. It
 * fills each entity's user or chat from the MessagesController cache and fetches any missing ones
 * from the server before it swaps the model in on the main thread. changeExpand and autoCheck send
 * fine-grained adapter updates through one shared ReusedNodeFunction. removeUnit sends the checked
 * entities' ids to the server and, if the server reports success, removes those entities from
 * every node.
 */
package com.lanmerex.contact.repository

import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.TmExApp.adapter.category.CategoryListModel
import com.lanmerex.contact.MarkNode
import com.lanmerex.contact.UnitEntity
import app.labels.ChatActions as BundleType
import com.lanmerex.label_manage.GetLabelDataRequest
import com.lanmerex.label_manage.GetLabelDataResponse
import com.lanmerex.label_manage.UnitRemoveRequest
import com.lanmerex.mydisk.bean.SuccessResult
import app.ui2.ErrorListener
import com.lanmerex.widget.NoResultCallback
import com.lanmerex.widget.ProcessListener
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * bundleType is sent in every request, so one instance serves only one bundle type; the default is
 * BundleType.USER.value.
 */
class MarkRepository(
    val messagesController: MessagesController,
    val bundleType: Int = BundleType.USER.value
) : SimpleRepository<MarkRepository.Port>() {
    override fun createService(): Port = getService(Port::class.java)

    companion object

    /**
     * Holds the running list request. While it is non-null, isLoading is true and requestMarkList
     * refuses to start another request.
     */
    private var currentJob: Job? = null

    private var currentModel: CategoryListModel<MarkNode>? = null
    private var currentAdapter: SuperAdapter<*>? = null

    /**
     * Applies one change to a node and tells the model's observer about it. updateType picks the
     * change: 1 toggles expansion and 2 redraws one entity. Callers must set the fields just
     * before each changeNode call, because one instance is reused.
     */
    inner class ReusedNodeFunction : CategoryListModel.Function<MarkNode> {
        var updateObject: UnitEntity? = null

        var updateType: Int = 0

        override fun run(node: MarkNode, observer: RecyclerView.AdapterDataObserver) {
            when (updateType) {
                1 -> {
                    // For a node with 3 children that is expanded, this collapses it and reports
                    // removal of range (1, 3); the next call inserts (1, 3) again. Position 0 is
                    // then reported as changed with payload 1.
                    val childCount = node.list.size
                    if (node.expand) {
                        node.expand = false
                        observer.onItemRangeRemoved(1, childCount)
                    } else {
                        node.expand = true
                        observer.onItemRangeInserted(1, childCount)
                    }
                    observer.onItemRangeChanged(0, 1, 1)
                }

                2 -> {
                    // Type 2 only reaches nodes whose predicate in autoCheck found the entity, so
                    // indexOf is not negative here.
                    updateObject?.let {
                        val index = node.indexOf(it)
                        observer.onItemRangeChanged(index, 1, 2)
                    }
                }
            }
        }
    }

    /**
     * Shared by changeExpand and autoCheck. changeExpand leaves updateObject as it was, which type
     * 1 does not read.
     */
    private val changeFunction = ReusedNodeFunction()

    private fun setCurrentModel(model: CategoryListModel<MarkNode>?) {
        // Returning on the same model avoids clearing and then setting the adapter again on one
        // object.
        if (currentModel == model) {
            return
        }

        // The adapter is moved from the old model to the new one, so only one model drives it at a
        // time.
        currentModel?.adapter = null
        currentModel = model
        currentModel?.adapter = currentAdapter
    }

    fun changeExpand(markNode: MarkNode) {
        currentModel?.let {
            changeFunction.updateType = 1
            it.changeNode(markNode.type, changeFunction)
        }
    }

    /**
     * Checked entities, in the order they were checked. Membership uses UnitEntity equality.
     */
    val checkList = LinkedList<UnitEntity>()

    /**
     * Toggles the entity: calling it twice with the same entity adds and then removes it. Every
     * node that holds the entity then gets a payload-2 change at its index.
     */
    fun autoCheck(unitEntity: UnitEntity) {
        val exists = checkList.indexOf(unitEntity)
        if (exists >= 0) {
            checkList.removeAt(exists)
        } else {
            checkList.add(unitEntity)
        }
        currentModel?.let {
            changeFunction.updateType = 2
            changeFunction.updateObject = unitEntity
            it.changeNode(
                {
                    // The predicate passed to changeNode, which decides which nodes get
                    // changeFunction: a node that is not a MarkNode is skipped, and any other node
                    // is picked when it contains unitEntity.
                    if (it !is MarkNode) return@changeNode false
                    it.indexOf(unitEntity) >= 0
                },
                changeFunction
            )
        }
    }

    fun clearAllCheck() {
        checkList.clear()
        // changeAll is called with no finer range, since every checked entity may be on screen.
        currentModel?.changeAll()
    }

    fun isCheck(unitEntity: UnitEntity) = checkList.contains(unitEntity)
    fun isCheckModel() = checkList.isNotEmpty()

    /**
     * The adapter is kept even when there is no model yet, so setCurrentModel can attach it later.
     */
    fun setAdapter(currentAdapter: SuperAdapter<*>?) {
        this.currentAdapter = currentAdapter
        currentModel?.adapter = currentAdapter
    }

    fun isLoading() = currentJob != null


    fun removeUnit(
        function: (Boolean) -> Unit,
        processListener: ProcessListener?,
        errorListener: ErrorListener?
    ) {
        // onStart fires before the empty check, so the empty path calls onEnd itself to keep the
        // pair balanced.
        processListener?.onStart()
        if (checkList.isEmpty()) {
            errorListener?.onError(RuntimeException("no check content"))
            processListener?.onEnd()
            return
        }
        // Only the ids go to the server. removeList is a snapshot of the entities for the local
        // removal after the reply.
        val removeData = LinkedList<Long>()
        checkList.forEach {
            removeData.add(it.unit.id)
        }
        val removeList = ArrayList(checkList)
        doCall(processListener, errorListener) {
            val request = UnitRemoveRequest(bundleType = bundleType, unitIds = removeData)
            // Calls the Retrofit endpoint /bundle/units_remove. A null body is turned into a
            // NoResultCallback exception.
            val data = service().removeUnit(request)
            if (data == null) {
                throw NoResultCallback()
            } else {
                // The model and the callback are handled on the main thread, and the background
                // block waits until that finishes. function receives the server's success flag
                // even when it is false, and nothing is removed locally then.
                runBlocking(Dispatchers.Main) {
                    if (data.success) currentModel?.let {
                        var needChange = false
                        val listIterator = it.listIteratorForNode()
                        while (listIterator.hasNext()) {
                            val node = listIterator.next()
                            // The entities sent for removal are removed from every node.
                            // changeAll runs only if at least one node lost an entry.
                            if (node.list.removeAll(removeList)) {
                                needChange = true
                            }
                        }
                        if (needChange) {
                            it.changeAll()
                        }
                    }
                    function(data.success)
                }
            }
        }
    }

    fun terminationRequestMarkList() {
        currentJob?.let {
            // Clearing currentJob here makes isLoading false at once, so a new requestMarkList can
            // start.
            cancelNoCallback(it)
            currentJob = null
        }
    }

    fun requestMarkList(
        processListener: ProcessListener?,
        errorListener: ErrorListener?
    ) {
        // Only one list request may run at a time; a second call reports an error and sends no
        // request.
        if (isLoading()) {
            errorListener?.onError(RuntimeException("only one request"))
            return
        }

        // isLoad is sent as withInitCheck; it is computed from the current model before the new
        // one replaces it.
        val isLoad = currentModel.isNullOrEmpty()

        val request = GetLabelDataRequest(
            withInitCheck = isLoad,
            bundleType = bundleType,
            withUnit = true
        )
        currentJob = doCall(
            processListener = object : ProcessListener {
                override fun onStart() {
                    processListener?.onStart()
                }

                override fun onEnd() {
                    currentJob = null
                    processListener?.onEnd()
                }
            },
            errorListener = errorListener
        ) {
            val response =
                service().getBundle(request) ?: throw NoResultCallback()

            // Nodes are keyed by bundle id. A unit whose bundleId matches no bundle is skipped and
            // never shown.
            val nodesArray = SparseArray<MarkNode>()
            response.bundleList?.forEach { item ->
                nodesArray.put(item.id, MarkNode(item))
            }

            val usersResolve = HashMap<Long, UnitEntity>()
            val groupsResolve = HashMap<Long, UnitEntity>()
            val channelsResolve = HashMap<Long, UnitEntity>()

            response.unitList?.forEach { unit ->
                val node = nodesArray.get(unit.bundleId) ?: return@forEach
                // Entities go into their node whether or not they were resolved. A user missing
                // from the cache whose unitToken is null stays without a user.
                val entity = UnitEntity(unit)

                if (entity.isUser()) {
                    val user = messagesController.getUser(unit.id)
                    if (user != null) {
                        entity.user = user
                    } else if (entity.unit.unitToken != null) {
                        usersResolve[entity.unit.id] = entity
                    }
                } else {
                    // Chat ids are stored negated. A unit id of -100 is looked up as chat 100 and
                    // queued under key 100, and the server reply is matched by that positive id.
                    val chat = messagesController.getChat(-unit.id)
                    if (chat != null) {
                        entity.chat = chat
                    } else {
                        // A chat with no unitToken is fetched by plain id through
                        // messages.getChats. One with a token is fetched as a channel, which needs
                        // the access hash.
                        if (entity.unit.unitToken == null) {
                            groupsResolve[(-entity.unit.id)] = entity
                        } else {
                            channelsResolve[(-entity.unit.id)] = entity
                        }
                    }

                }
                node.addUnitEntity(entity)
            }

            // One count per server lookup for entries missing from the local cache
            val countDownLatch = CountDownLatch(
                (if (usersResolve.isNotEmpty()) 1 else 0) +
                    (if (groupsResolve.isNotEmpty()) 1 else 0) +
                    (if (channelsResolve.isNotEmpty()) 1 else 0)
            )

            // Filled by the network callbacks and read later on the main thread, so every access
            // locks the list.
            val resolveUsers = ArrayList<TLRPC.User>()
            val resolveChats = ArrayList<TLRPC.Chat>()


            if (usersResolve.isNotEmpty()) {
                val usersRequest = TLRPC.TL_users_getUsers()
                val userObjects = ArrayList<TLRPC.InputUser>()
                usersResolve.values.forEach {
                    val user = TLRPC.TL_inputUser()
                    user.user_id = it.unit.id
                    // The force unwrap cannot fail: only users whose unitToken was non-null were
                    // queued.
                    user.access_hash = it.unit.unitToken!!
                    userObjects.add(user)
                }
                usersRequest.id = userObjects

                ConnectionsManager.getInstance(messagesController.currentAccount)
                    .sendRequest(usersRequest) { response, error ->
                        if (error != null) {
                            countDownLatch.countDown()
                        } else {
                            if (response is TLRPC.Vector) {
                                synchronized(resolveUsers) {
                                    for (user in response.objects) {
                                        if (user is TLRPC.User) {
                                            val entity = usersResolve[user.id]
                                            entity?.user = user
                                            resolveUsers.add(user)
                                        }
                                    }
                                }

                                countDownLatch.countDown()
                            } else {
                                // This throw happens inside the callback without a countDown, so
                                // await keeps waiting until its 5-minute limit and then fails.
                                throw RuntimeException("user no error and no data")
                            }
                        }

                    }
            }

            if (groupsResolve.isNotEmpty()) {
                val chatsRequest = TLRPC.TL_messages_getChats()

                groupsResolve.values.forEach {
                    // The map holds positive ids, so the negation turns the stored negative unit
                    // id into the id the request expects.
                    chatsRequest.id.add(-it.unit.id)
                }

                ConnectionsManager.getInstance(messagesController.currentAccount)
                    .sendRequest(chatsRequest) { response, error ->
                        if (error != null) {
                            countDownLatch.countDown()
                        } else {
                            if (response is TLRPC.TL_messages_chats) {
                                // Groups and channels both add to resolveChats, so both callbacks
                                // lock the same list.
                                synchronized(resolveChats) {
                                    for (chat in response.chats) {
                                        if (chat != null) {
                                            val entity = groupsResolve[chat.id]
                                            entity?.chat = chat
                                            resolveChats.add(chat)
                                        }
                                    }
                                }
                                countDownLatch.countDown()
                            } else {
                                throw RuntimeException("chat no error and no data")
                            }
                        }

                    }
            }
            if (channelsResolve.isNotEmpty()) {
                val channelsRequest = TLRPC.TL_channels_getChannels()


                channelsResolve.values.forEach {
                    val obj = TLRPC.TL_inputChannel()
                    // The access hash comes from the unit, and only channels queued with a
                    // non-null unitToken get here.
                    obj.channel_id = -it.unit.id
                    obj.access_hash = it.unit.unitToken!!
                    channelsRequest.id.add(obj)
                }

                ConnectionsManager.getInstance(messagesController.currentAccount)
                    .sendRequest(channelsRequest) { response, error ->
                        if (error != null) {
                            countDownLatch.countDown()
                        } else {
                            if (response is TLRPC.TL_messages_chats) {
                                synchronized(resolveChats) {
                                    for (chat in response.chats) {
                                        if (chat != null) {
                                            val entity = channelsResolve[chat.id]
                                            entity?.chat = chat
                                            resolveChats.add(chat)
                                        }
                                    }
                                }
                                countDownLatch.countDown()
                            } else {
                                throw RuntimeException("chat no error and no data")
                            }
                        }
                    }
            }

            // This blocks the background call until every started lookup has answered, or fails
            // the whole request after 5 minutes.
            if (!countDownLatch.await(5, TimeUnit.MINUTES)) {
                throw RuntimeException("is time out")
            }

            val model = CategoryListModel<MarkNode>()

            // Orders the integer keys ascending.
            val index = Comparator<Int> { p1, p2 ->
                (p1 - p2)
            }

            // Nodes are added in the server's bundleList order; bundles without a node are
            // skipped.
            response.bundleList?.forEach { item ->
                val node = nodesArray.get(item.id)
                node?.let {
                    model.putNode(null, node, index)
                }
            }
            runBlocking(Dispatchers.Main) {
                // Fetched users and chats go into the MessagesController cache before the model is
                // shown.
                synchronized(resolveUsers) {
                    messagesController.putUsers(resolveUsers, false)
                }
                synchronized(resolveChats) {
                    messagesController.putChats(resolveChats, false)
                }
                // The new model is set only after all entities are attached, so the adapter never
                // sees a half-built list.
                setCurrentModel(model)
            }
        }
    }

    /**
     * Retrofit endpoints. Both are suspend functions with nullable results, and the callers turn
     * null into NoResultCallback.
     */
    interface Port {
        @POST("/bundle/get")
        suspend fun getBundle(@Body request: GetLabelDataRequest): GetLabelDataResponse?

        @POST("/bundle/units_remove")
        suspend fun removeUnit(@Body request: UnitRemoveRequest): SuccessResult?
    }
}
