/*
 * Shows one disk folder as a pull-to-refresh, load-more list whose data comes from a
 * FolderRepository built from the "type" argument. The repository's filesModel feeds a
 * SuperAdapter set up when the view is created. Its event stream switches a sticker empty view
 * that shows progress while the list is empty and still loading. Row taps go through holderServer,
 * which either toggles selection or opens the file link in the browser. onStartLoading and
 * onEndLoading keep the refresh layout's header and footer animations in step with repository
 * loads.
 */
package com.lanmerex.mydisk.pager

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.life.ServerBus
import com.lanmerex.life.ServerBus.Quote
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.bean.GetFolderRequest
import com.lanmerex.mydisk.pager.FolderActivity.DiskPagerBoundary
import com.lanmerex.mydisk.pager.component.BasePagerFragmentAndroid
import com.lanmerex.mydisk.pager.repository.FolderRepository

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.databinding.LayoutFragmentDiskBinding
import org.telegram.ui.Components.StickerEmptyView

class FolderFragment(bundle: Bundle? = null) : BasePagerFragmentAndroid<GetFolderRequest,FolderRepository>(bundle) {

    /**
     * Checked first by getDiskServer before it falls back to a ServerBus lookup under
     * boundaryName.
     */
    private var diskServer:Quote<DiskPagerBoundary>? = null
    /**
     * Filled in onCreate from the "server_name" argument; while null, getDiskServer finds no
     * boundary.
     */
    private var boundaryName:String? = null

    /**
     * Set in onViewCreated and cleared in onDestroyView, so every callback that can run without a
     * view guards on it.
     */
    private var binding:LayoutFragmentDiskBinding? = null

    /**
     * Handed to the adapter as its DomainContext, so holders can query and change selection
     * without holding the repository.
     */
    interface HolderServer : DomainContext {
        fun isSelect(fileInfo: FileInfo): Boolean
        fun click(fileInfo: FileInfo)
        fun selectClick(fileInfo: FileInfo)
    }

    /**
     * Each method uses whatever repository exists at call time; with none, isSelect answers false
     * and selection taps do nothing.
     */
    private val holderServer = object : HolderServer {
        override fun isSelect(fileInfo: FileInfo): Boolean =
            repository?.isSelect(fileInfo)?:false

        override fun click(fileInfo: FileInfo) {
            val mRepository = repository
            // In select-only mode a tap toggles selection instead of opening the file.
            if (mRepository != null && mRepository.onlySelect()){
                mRepository.autoSelect(fileInfo)
            }else{
                context?.let { mContext ->
                    if (fileInfo.link.isEmpty().not()){
                        Browser.openUrl(mContext, Uri.parse(fileInfo.link),true,true, false, null, false, LocaleController.getString("disk_error_source", R.string.disk_error_source))
                    }
                }
            }
        }

        override fun selectClick(fileInfo: FileInfo) {
            repository?.autoSelect(fileInfo)
        }
    }

    // Looks up the boundary by its registered name and connects it to the current repository, if any.
    private fun getDiskServer(): Quote<DiskPagerBoundary>? = diskServer
        ?: boundaryName?.run {
            ServerBus.getInstance().find(this) as? Quote<DiskPagerBoundary>
        }?.apply {
            repository?.let { mRepository ->
                this.quote()?.connectRepository(mRepository)
            }
        }

    override fun onCreate(bundle: Bundle?) {
        // Read before super.onCreate so boundaryName is already set if the base class builds the
        // repository during its own onCreate.
        arguments?.run {
            boundaryName = getString("server_name")
        }
        super.onCreate(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_disk, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val bind = LayoutFragmentDiskBinding.bind(view)
        // Load-more runs only on an explicit pull-up, not automatically at the list end.
        bind.diskRefresh.setEnableAutoLoadMore(false)
        bind.diskRefresh.setEnableLoadMore(true)
        bind.diskRefresh.setEnableRefresh(true)
        bind.diskRefresh.setNoMoreData(false)
        bind.diskRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                repository?.refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                repository?.load()
            }
        })
        val mAdapter = SuperAdapter(holderServer)
        mAdapter.registerHolderFactory(FileHolderFactory(FileInfo::class.java))
        bind.diskRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        bind.diskRecycler.adapter = mAdapter
        // Ties repository data changes to the list; nothing is attached if the repository does not
        // exist yet.
        repository?.filesModel?.setAdapter(mAdapter)
        binding = bind
    }

    override fun onResume() {
        super.onResume()
        repository?.apply {
            // Only the first resume triggers a load; later resumes keep the data already fetched.
            if (isInited().not()) {
                refresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The repository outlives the view; only the binding is dropped.
        binding = null
    }

    override fun getEmptyRoot(): ViewGroup? = binding?.root

    override fun onEmptyCreate(stickerEmptyView: StickerEmptyView) {
        stickerEmptyView.title.visibility = View.INVISIBLE
        stickerEmptyView.setStickerType(9)
        stickerEmptyView.showProgress(true, false)
    }

    override fun createRepository(): FolderRepository {
        val type = arguments?.getInt("type",0) ?: 0
        val folderRepository = FolderRepository(type)
        // getDiskServer's own connect step uses the fragment's repository field, which may not
        // hold this new instance yet, so the boundary is connected here explicitly.
        getDiskServer()?.apply {
            quote()?.connectRepository(folderRepository)
        }
        // Observed without a lifecycle owner, so it also fires while no view exists; getEmptyRoot
        // then returns null and the update is skipped.
        folderRepository.event.observeForever {
            getEmptyRoot()?.let { parent ->
                checkCreateEmptyView(parent)
                val emptyView = emptyView!!
                // Example: an empty list that is still loading shows the empty view with its
                // spinner; once rows arrive the view is hidden.
                if (folderRepository.isEmpty()) {
                    emptyView.showProgress(folderRepository.isLoading())
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.showProgress(false)
                    emptyView.visibility = View.GONE
                }
            }
        }
        return folderRepository
    }

    override fun onStartLoading() {
        super.onStartLoading()
        binding?.run {
            // The footer animation plays only when rows already exist and no pull-down refresh is
            // active; an empty list shows progress through the empty view instead.
            if (repository?.isEmpty() == true) return@run
            if (diskRefresh.state == RefreshState.Refreshing || diskRefresh.state == RefreshState.PullDownToRefresh || diskRefresh.state == RefreshState.ReleaseToRefresh || diskRefresh.state == RefreshState.RefreshReleased)return@run
            binding!!.diskRefresh.autoLoadMoreAnimationOnly()
        }
    }

    override fun onEndLoading(e: Throwable?) {
        super.onEndLoading(e)
        binding?.run {
            // The layout's current state picks which animation to finish. If a load ends in state
            // Loading while haveMore is false, the footer closes with no-more-data, which blocks
            // further pull-ups.
            if (binding!!.diskRefresh.state == RefreshState.Loading || diskRefresh.state == RefreshState.PullUpToLoad || diskRefresh.state == RefreshState.ReleaseToLoad || diskRefresh.state == RefreshState.LoadReleased) {
                if (repository?.haveMore() == true){
                    diskRefresh.setNoMoreData(false)
                    binding!!.diskRefresh.finishLoadMore()
                }else{
                    binding!!.diskRefresh.finishLoadMoreWithNoMoreData()
                }
            } else if (binding!!.diskRefresh.state == RefreshState.Refreshing || diskRefresh.state == RefreshState.PullDownToRefresh || diskRefresh.state == RefreshState.ReleaseToRefresh || diskRefresh.state == RefreshState.RefreshReleased) {
                if (repository?.haveMore() == true){
                    diskRefresh.setNoMoreData(false)
                    binding!!.diskRefresh.finishRefresh()
                }else{
                    binding!!.diskRefresh.finishRefreshWithNoMoreData()
                }
            } else {
                // With no animation running, only the no-more-data flag is brought in line with
                // haveMore.
                if (repository?.haveMore() == true){
                    diskRefresh.setNoMoreData(false)
                }else{
                    binding!!.diskRefresh.setNoMoreData(true)
                }
            }
        }
    }
}
