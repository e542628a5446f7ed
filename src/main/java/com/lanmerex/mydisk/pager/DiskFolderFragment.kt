/*
 * Shows a paged list of disk files in a RecyclerView inside a pull-to-refresh layout. A tapped
 * file opens either through its link in the browser or by jumping to its message in a chat. The
 * FolderPager2 built in createPager feeds fileList into a MultiTypeAdapter and drives the empty
 * view through its liveData, while onLoading and onError keep the refresh layout in step with the
 * pager. A ServerBus entry, found by the "server_name" argument, supplies a
 * FolderActivity.FolderCallback that receives the pager, gives the bottom inset and presents chat
 * fragments. When a file's dialog is not known locally, openFile parks it in pendingFile and
 * requests the dialog, and dialogSync notifications or a 500 ms timeout then complete or drop it.
 */
package com.lanmerex.mydisk.pager

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.EventTracker
import app.disk.folders.FolderPager2
import app.ids.RequestQueue
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.life.ServerBus
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.bean.GetFolderRequest
import com.lanmerex.mydisk.pager.component.PagerFragment
import disk.holder.DiskFileHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.databinding.LayoutFragmentDiskBinding
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.StickerEmptyView

class DiskFolderFragment @JvmOverloads constructor(
    arguments: Bundle? = null
) : PagerFragment<GetFolderRequest, FolderPager2>(arguments), NotificationCenter.NotificationCenterDelegate {

    /**
     * Captured once at construction, so this fragment keeps using the same NotificationCenter,
     * MessagesController and RequestQueue instance even if the selected account changes later;
     * onCreate and onDestroy add and remove the observer on that same instance.
     */
    private val accountId: Int = UserConfig.selectedAccount
    /**
     * Filled in onCreate from the "server_name" argument; while it is null, getServerBus returns
     * null and every callback-based action becomes a no-op.
     */
    private var serverName: String? = null
    /**
     * getServerBus returns this when it is non-null; otherwise it looks up the bus by serverName.
     */
    private var cachedServerBus: ServerBus.Value? = null

    /**
     * Set only at the end of onViewCreated and cleared in onDestroyView. Every UI change goes
     * through binding?.let, so pager or notification callbacks that arrive without a view do
     * nothing.
     */
    private var binding: LayoutFragmentDiskBinding? = null
    /**
     * The single file waiting for its dialog to load; a later openFile replaces it. It is matched
     * by groupId against dialogSync ids and against the timeout's file.
     */
    private var pendingFile: FileInfo? = null
    /**
     * Progress dialog for the pending file; dismissed and nulled on success, error, timeout or a
     * successful link open.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * The most recently scheduled clearPendingFile runnable, kept so a dialogSync result or a link
     * open can cancel it.
     */
    private var timeoutTask: Runnable? = null
    /**
     * Bottom inset taken from FolderCallback.bottomInset, or 0 without a callback; applied as
     * RecyclerView bottom padding with clipToPadding off so the last rows can scroll clear of the
     * inset.
     */
    private var bottomPadding = 0

    /**
     * Handed to the MultiTypeAdapter as its DomainContext; each method reads the pager afresh, so
     * calls before createPager has run do nothing.
     */
    private val itemCallback = object : FileActionListener {
        override fun canOpenFile(fileInfo: FileInfo): Boolean {
            // A null pager yields false, so no file can be opened before the pager exists.
            return getFolderModel()?.isFileSelected(fileInfo) == true
        }

        override fun onFileClick(fileInfo: FileInfo) {
            val model = getFolderModel()
            // While the pager reports canLoadMore, a click goes to the pager's selection handling
            // instead of opening; otherwise the file opens with load = true, so an unknown dialog
            // gets fetched.
            if (model?.canLoadMore() == true) {
                model.onFileSelected(fileInfo)
            } else {
                openFile(fileInfo)
            }
        }

        override fun onFileSelected(fileInfo: FileInfo) {
            getFolderModel()?.onFileSelected(fileInfo)
        }
    }

    override val container: ViewGroup?
        get() = binding?.root

    /**
     * Until updateEmptyState runs, the empty view shows progress with its title hidden.
     */
    override fun setupEmptyView(emptyView: StickerEmptyView) {
        emptyView.title.visibility = View.INVISIBLE
        emptyView.setStickerType(9)
        emptyView.showProgress(true, false)
    }

    /**
     * args[0] is an Int status and args[1] a List<Long> of dialog ids. Nothing happens unless a
     * file is pending and its groupId is in that list, so syncs for other dialogs leave the state
     * alone.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.dialogSync) {
            val completedIds = args[1] as List<Long>
            val pendingFile = this.pendingFile ?: return
            if (completedIds.contains(pendingFile.groupId)) {
                // Cancelled first so the timeout cannot clear a file that this branch is already
                // handling.
                AndroidUtilities.cancelRunOnUIThread(timeoutTask)
                val status = args[0] as Int
                when (status) {
                    0 -> { // 成功
                        loadingDialog?.dismiss()
                        // Reopening with load = false lets a cached chat group present
                        // ChatActivity. If the group still can't be resolved, the load = false
                        // path shows the error bulletin instead of requesting again, so it cannot
                        // loop.
                        openFile(pendingFile, false)
                        loadingDialog = null
                        this.pendingFile = null
                        return
                    }

                    1 -> { // 加载中
                        // Returning here leaves pendingFile set, so a later success or error
                        // status for the same group can still resolve it.
                        if (context == null) {
                            return
                        }
                        // A spinner already up for this group is closed before its replacement.
                        loadingDialog?.dismiss()
                        val dialog = AlertDialog(context, 3)
                        dialog.show()
                        loadingDialog = dialog
                    }

                    -1 -> { // 错误
                        // The timeout was already cancelled above, so the pending file is dropped
                        // here with a single error bulletin.
                        loadingDialog?.dismiss()
                        binding?.let {
                            BulletinFactory
                                .of(it.root, null)
                                .createErrorBulletin("Invalid data link is null")
                                .show()
                        }
                        loadingDialog = null
                        this.pendingFile = null
                    }
                }
            }

        }
    }


    override fun onLoading() {
        super.onLoading()
        // Leaves the refresh layout alone when the pager is empty, since the empty view shows
        // progress then, or while a pull-down refresh gesture is active; otherwise calls autoRefreshAnimationOnly
        // on it.
        binding?.let { binding ->
            if (pager?.isEmpty() == true) {
                return
            }
            if (binding.diskRefresh.state == RefreshState.Refreshing ||
                binding.diskRefresh.state == RefreshState.PullDownToRefresh ||
                binding.diskRefresh.state == RefreshState.ReleaseToRefresh ||
                binding.diskRefresh.state == RefreshState.RefreshReleased
            ) {
                // 如果当前处于刷新状态，不做任何操作
                return
            }
            binding.diskRefresh.autoRefreshAnimationOnly()
        }
    }

    override fun onError(error: Throwable?) {
        super.onError(error)
        // The layout call depends on which gesture is active and on hasMorePages. For example, an
        // error during a pull-up load with more pages left calls setNoMoreData(false) then finishLoadMore();
        // with no pages left, only finishLoadMoreWithNoMoreData() is called. When idle, setNoMoreData gets true only if no
        // pages remain.
        binding?.let { binding ->
            if (binding.diskRefresh.state == RefreshState.Loading ||
                binding.diskRefresh.state == RefreshState.PullUpToLoad ||
                binding.diskRefresh.state == RefreshState.ReleaseToLoad ||
                binding.diskRefresh.state == RefreshState.LoadReleased
            ) {
                if (pager?.hasMorePages() == true) {
                    binding.diskRefresh.setNoMoreData(false)
                    binding.diskRefresh.finishLoadMore()
                } else {
                    binding.diskRefresh.finishLoadMoreWithNoMoreData()
                }
                return
            }
            if (binding.diskRefresh.state == RefreshState.Refreshing ||
                binding.diskRefresh.state == RefreshState.PullDownToRefresh ||
                binding.diskRefresh.state == RefreshState.ReleaseToRefresh ||
                binding.diskRefresh.state == RefreshState.RefreshReleased
            ) {
                if (pager?.hasMorePages() == true) {
                    binding.diskRefresh.setNoMoreData(false)
                    binding.diskRefresh.finishRefresh()
                } else {
                    binding.diskRefresh.finishRefreshWithNoMoreData()
                }

            } else {
                if (pager?.hasMorePages() == true) {
                    binding.diskRefresh.setNoMoreData(false)
                } else {
                    binding.diskRefresh.setNoMoreData(true)
                }
            }

        }
    }

    /**
     * Runs on every liveData change. It returns early while there is no view. emptyView!! relies
     * on addEmptyView having created it. An empty pager shows the view with progress while loading
     * and without it otherwise, and a non-empty pager hides the view.
     */
    private fun updateEmptyState(model: FolderPager2) {
        val container = container ?: return
        addEmptyView(container)
        val emptyView = this.emptyView!!
        if (model.isEmpty()) {
            emptyView.showProgress(model.isLoading())
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.showProgress(false)
            emptyView.visibility = View.GONE
        }
    }

    override fun createPager(): FolderPager2 {
        // Falls back to type 0 when arguments are null or lack "type".
        val type = arguments?.getInt("type", 0) ?: 0
        val model = FolderPager2(type)
        // 设置 ServerBus 的回调对象
        getServerBus()?.let { bus ->
            bus.getValue<Any?>()?.let { it as FolderActivity.FolderCallback }?.setFolderRepository(model)
        }
        val observer = { _: Int? ->
            updateEmptyState(model)
        }

        // observeForever is not bound to the view lifecycle, so changes keep arriving after the
        // view is gone; updateEmptyState's getContainer check absorbs them.
        model.liveData.observeForever(observer)
        return model
    }

    /**
     * 获取 ServerBus.Value 实例
     *
     * @return ServerBus.Value? 服务总线实例，如果未找到则返回 null
     */
    private fun getServerBus(): ServerBus.Value? {
        var serverBus = cachedServerBus
        if (serverBus == null) {
            // Whenever a bus is found and a pager already exists, the pager is registered on the
            // callback again, so the callback always points at this fragment's pager.
            serverName?.let { name ->
                val bus = ServerBus.getInstance().get(name)
                // 设置 ServerBus 的回调对象
                bus?.let {
                    pager?.let { folderModel ->
                        bus.getValue<Any?>()?.let { it as FolderActivity.FolderCallback }?.setFolderRepository(
                            folderModel)
                    }
                }
                serverBus = bus
            }
        }
        return serverBus
    }

    private fun getFolderModel(): FolderPager2? {
        return pager
    }

    /**
     * Target of the 500 ms timeout. It acts only if the same group is still pending. For example,
     * tap a file in group A, then one in group B within 500 ms: A's runnable finds B pending and
     * does nothing.
     */
    private fun clearPendingFile(fileInfo: FileInfo) {
        val file = pendingFile
        if (file != null && file.groupId == fileInfo.groupId) {
            pendingFile = null
            loadingDialog?.dismiss()
            loadingDialog = null
            binding?.let {
                BulletinFactory
                    .of(it.root, null)
                    .createErrorBulletin("Invalid data link is null")
                    .show()
            }
        }
    }

    private fun openFile(fileInfo: FileInfo, load: Boolean = true) {
        val context = getContext()
        val url = fileInfo.link
        // A non-empty link always wins: any pending load is abandoned and its dialog closed before
        // the browser opens.
        if (!url.isNullOrEmpty()) {
            AndroidUtilities.cancelRunOnUIThread(timeoutTask)
            loadingDialog?.dismiss()
            loadingDialog = null

            pendingFile = null
            Browser.openUrl(
                context, Uri.parse(url),
                true,
                true,
                false,
                null,
                false,
                LocaleController.getString("disk_error_source", R.string.disk_error_source),
                null,
                false,
                true,
                false
            )
        } else {
            // 已打开聊天或无法识别的对话类型时为 true
            var openedFile = false
            // The group id's kind decides the ChatActivity arguments: enc_id for encrypted chats,
            // user_id for users, and chat_id = -groupId for chats. Each opens only when
            // MessagesController already has that entity.
            val groupId = fileInfo.groupId
            if (DialogObject.isEncryptedDialog(groupId)) {
                val chatId = DialogObject.getEncryptedChatId(groupId)
                if (MessagesController.getInstance(accountId).getEncryptedChat(chatId) != null) {
                    val bundle = Bundle()
                    bundle.putInt("message_id", fileInfo.msgId)
                    bundle.putInt("enc_id", chatId)
                    openedFile = true
                    getServerBus()?.getValue<Any?>()?.let {
                        it as FolderActivity.FolderCallback
                    }?.presentFragment(ChatActivity(bundle))
                }
            } else if (DialogObject.isUserDialog(groupId)) {
                if (MessagesController.getInstance(accountId).getUser(groupId) != null) {
                    val bundle = Bundle()
                    bundle.putInt("message_id", fileInfo.msgId)
                    bundle.putLong("user_id", groupId)
                    openedFile = true
                    getServerBus()?.getValue<Any?>()?.let { it as FolderActivity.FolderCallback }
                        ?.presentFragment(
                            ChatActivity(bundle)
                        )
                }
            } else if (DialogObject.isChatDialog(groupId)) {
                // Because of !load, a chat group opened with load = true always takes the request
                // path below, even when cached, and is presented only after dialogSync reports
                // success.
                if (MessagesController.getInstance(accountId).getChat(-groupId) != null && !load) {
                    val args = Bundle()
                    args.putInt("message_id", fileInfo.msgId)
                    args.putLong("chat_id", -groupId)
                    openedFile = true
                    getServerBus()?.getValue<Any?>()?.let { it as FolderActivity.FolderCallback }
                        ?.presentFragment(
                            ChatActivity(args)
                        )
                }
            } else {
                // Unrecognised dialog kinds skip the load request and fall through to the error
                // bulletin.
                openedFile = true
            }
            if (load && !openedFile) {
                pendingFile = fileInfo
                // When checkState is true for the group, only the loading dialog is shown and the
                // result is awaited from dialogSync, with no timeout and no new request.
                if (RequestQueue.getInstance(accountId).pendingDialogs.isRequested(fileInfo.groupId)) {
                    val dialog = AlertDialog(context, 3)
                    dialog.show()
                    loadingDialog = dialog
                } else {
                    // Replaces timeoutTask without cancelling an earlier runnable;
                    // clearPendingFile's groupId check keeps an older one harmless.
                    timeoutTask = Runnable {
                        clearPendingFile(fileInfo)
                    }
                    AndroidUtilities.runOnUIThread(timeoutTask, 500)
                    // unitToken travels with the group id in the load request, and the answer
                    // comes back through the dialogSync observer.
                    RequestQueue.getInstance(accountId).pendingDialogs
                        .addDialog(fileInfo.groupId, fileInfo.unitToken).loadDialogs()
                }
            } else if (!openedFile || groupId == 0L) {
                // A chat that opened shows no error; an unrecognised group id (0) still does.
                binding?.let {
                    BulletinFactory
                        .of(it.root, null)
                        .createErrorBulletin("Invalid data link is null")
                        .show()
                }
            }
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 从 Bundle 中获取 server_name
        arguments?.let { args ->
            serverName = args.getString("server_name")
        }
        // Registered here and removed in onDestroy rather than onDestroyView, so notifications
        // still arrive while the view is gone; binding?.let and the context check keep those paths
        // from touching a missing view.
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.dialogSync)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only inflates; the binding is created and stored in onViewCreated.
        return inflater.inflate(R.layout.layout_fragment_disk, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.dialogSync)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        
        // 获取最新的底部内边距
        val callback = getServerBus()?.getValue<Any?>()?.let { it as FolderActivity.FolderCallback }
        // Read again on every resume, since the inset may have changed while paused; left, top and
        // right padding are kept as they are.
        bottomPadding = callback?.bottomInset ?: 0
        
        // 更新RecyclerView的底部内边距
        binding?.let { binding ->
            binding.diskRecycler?.let { recyclerView ->
                val paddingLeft = recyclerView.paddingLeft
                val paddingTop = recyclerView.paddingTop
                val paddingRight = recyclerView.paddingRight
                val paddingBottom = bottomPadding
                recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                recyclerView.clipToPadding = false
            }
        }
        
        getFolderModel()?.let {
            // A pager that has failed is not reloaded automatically on resume; a refresh gesture
            // has to retry it.
            if (!it.hasFailed()) {
                it.loadNextPage()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Start time for the inflate measurement sent to EventTracker at the end.
        val st = System.currentTimeMillis()
        val binding = LayoutFragmentDiskBinding.bind(view)
        binding.diskRefresh.setEnableAutoLoadMore(false)
        binding.diskRefresh.setEnableLoadMore(true)
        binding.diskRefresh.setEnableRefresh(true)
        binding.diskRefresh.setNoMoreData(false)
        // Pull-up (OooO0oO) asks for the next page and pull-down (OooOOoo) reloads from the first
        // page.
        binding.diskRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getFolderModel()?.loadNextPage()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getFolderModel()?.loadFirstPage()
            }
        })

        // 使用 MultiTypeAdapter 设置 RecyclerView
        val adapter = MultiTypeAdapter(itemCallback)
        // Binds FileInfo items to DiskFileHolder rows through FileHolderFactory.
        adapter.registerHolderFactory(FileHolderFactory(FileInfo::class.java))

        binding.diskRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.diskRecycler.adapter = adapter
        
        // 获取底部内边距并设置
        val callback = getServerBus()?.getValue<Any?>()?.let { it as FolderActivity.FolderCallback }
        bottomPadding = callback?.bottomInset ?: 0
        binding.diskRecycler.clipToPadding = false
        binding.diskRecycler.setPadding(
            binding.diskRecycler.paddingLeft,
            binding.diskRecycler.paddingTop,
            binding.diskRecycler.paddingRight,
            bottomPadding
        )

        // 将适配器绑定到文件列表
        getFolderModel()?.fileList?.attach(adapter)
        // Stored last, so pager or notification callbacks during setup still see a null binding
        // and skip UI work.
        this.binding = binding
        EventTracker.trackViewInflate(
            System.currentTimeMillis() - st,
            DiskFolderFragment::class.java.simpleName
        )
    }

    /**
     * Builds a DiskFileHolder for every row of the registered class, whatever the view type.
     */
    class FileHolderFactory(clazz: Class<*>) : ItemBinder(clazz) {
        override fun createHolder(parent: ViewGroup, type: Int): BaseViewHolder {
            return DiskFileHolder(parent)
        }
    }

    /**
     * Extends DomainContext so itemCallback can be passed to MultiTypeAdapter.
     */
    interface FileActionListener : DomainContext {
        fun canOpenFile(fileInfo: FileInfo): Boolean
        fun onFileClick(fileInfo: FileInfo)
        fun onFileSelected(fileInfo: FileInfo)
    }
}
