/*
 * Builds a pull-to-refresh list screen in code: a SmartRefreshLayout holding a themed header,
 * footer and SkinCompatRecyclerView, with a StickerEmptyView overlay carrying a
 * FlickerLoadingView. onCreateView fills the view fields, which stay null until then, and
 * onViewCreated sets their starting state. updateRefreshState and updateLoadingState then sync the
 * empty view and refresh layout with the adapter's item count and the layout's current
 * RefreshState, steered by the overridable isLoadEnabled and getLoadDirection.
 */
package app.ui.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.fragment.app.Fragment
import app.ui2.SkinHelper
import app.ui2.LayoutParamsFactory
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.RefreshState.*
import com.lanmerex.view.ThemableRefreshFooter
import com.lanmerex.view.ThemableRefreshHeader
import skin.widget.SkinSupportable
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import skin.androidx.SkinCompatRecyclerView
import skin.support.widget.SkinCompatFrameLayout

open class ListFragment : Fragment() {

    /**
     * Set only in onCreateView; the setter is private so subclasses cannot replace it.
     */
    var root: ViewGroup? = null
        private set
    var refreshLayout: SmartRefreshLayout? = null
    var header: ThemableRefreshHeader? = null
    var footer: ThemableRefreshFooter? = null

    var recyclerView: SkinCompatRecyclerView? = null
    var emptyView: StickerEmptyView? = null
    var loadingView: FlickerLoadingView? = null

    open fun isLoadEnabled(): Boolean = true
    /**
     * Only 1 and -1 change anything in updateLoadingState; the default 0 leaves the refresh layout
     * untouched there.
     */
    open fun getLoadDirection(): Int = 0

    open fun updateRefreshState() {
        // A missing recycler view or adapter counts as empty, so the empty view is shown.
        val adapterEmpty = (recyclerView?.adapter?.itemCount ?: 0) == 0
        if (adapterEmpty) {
            emptyView?.let { view ->
                view.visibility = View.VISIBLE
                view.showProgress(false)
            }
        } else {
            emptyView?.let { view ->
                view.showProgress(false)
                view.visibility = View.GONE
            }
        }

        // The empty view is updated first, so it still follows the item count when no refresh
        // layout exists.
        val smartRefresh = refreshLayout ?: return
        when (smartRefresh.state) {
            // Header gesture states; with loading disabled finishRefreshWithNoMoreData runs and setEnableLoadMore is then passed
            // false.
            RefreshState.Refreshing,
            PullDownToRefresh,
            ReleaseToRefresh,
            RefreshReleased -> {
                if (isLoadEnabled()) {
                    smartRefresh.finishRefresh()
                } else {
                    smartRefresh.finishRefreshWithNoMoreData()
                    smartRefresh.setEnableLoadMore(false)
                }
            }
            // The matching footer gesture states, handled the same way with finishLoadMore and finishLoadMoreWithNoMoreData.
            Loading,
            PullUpToLoad,
            ReleaseToLoad,
            LoadReleased -> {
                if (isLoadEnabled()) {
                    smartRefresh.finishLoadMore()
                } else {
                    smartRefresh.finishLoadMoreWithNoMoreData()
                    smartRefresh.setEnableLoadMore(false)
                }
            }
            else -> smartRefresh.setEnableLoadMore(isLoadEnabled())
        }
    }

    open fun updateLoadingState() {
        val adapter = recyclerView?.adapter
        val refresh = refreshLayout

        // True while the layout is in any of the eight header or footer gesture states; a null
        // layout counts as not loading.
        val inLoading = refresh != null && (refresh.state == Refreshing ||
                refresh.state == PullDownToRefresh ||
                refresh.state == ReleaseToRefresh ||
                refresh.state == RefreshReleased ||
                refresh.state == Loading ||
                refresh.state == PullUpToLoad ||
                refresh.state == ReleaseToLoad ||
                refresh.state == LoadReleased)
        if (inLoading) {
            if (adapter == null || adapter.itemCount == 0) {
                emptyView?.let {
                    it.visibility = View.VISIBLE
                    it.showProgress(false)
                }
            } else {
                emptyView?.let {
                    it.showProgress(false)
                    it.visibility = View.GONE
                }
            }
        } else {
            // Outside those states an empty list shows the empty view with progress on, while a
            // non-empty list hides it.
            if (adapter == null || adapter.itemCount == 0) {
                emptyView?.let {
                    it.visibility = View.VISIBLE
                    it.showProgress(true, false)
                }
            } else {
                emptyView?.let {
                    it.showProgress(false, false)
                    it.visibility = View.GONE
                }
                if (refresh != null) {
                    // Direction 1 calls autoRefreshAnimationOnly unless a header-side state is active; -1 calls
                    // autoLoadMoreAnimationOnly unless a footer-side state is active.
                    if (getLoadDirection() == 1) {
                        if (refresh.state != Refreshing &&
                            refresh.state != PullDownToRefresh &&
                            refresh.state != ReleaseToRefresh &&
                            refresh.state != RefreshReleased
                        ) {
                            refresh.autoRefreshAnimationOnly()
                        }
                    } else if (getLoadDirection() == -1) {
                        if (refresh.state != Loading &&
                            refresh.state != PullUpToLoad &&
                            refresh.state != ReleaseToLoad &&
                            refresh.state != LoadReleased
                        ) {
                            refresh.autoLoadMoreAnimationOnly()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        val context = inflater.context
        // The whole tree is built in the anonymous frame's init block, which also fills the
        // fragment's view fields.
        val frame = object : SkinCompatFrameLayout(context) {
            init {
                // 匹配父容器
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

                val refresh = SmartRefreshLayout(context)
                // Added first, so the empty view added last is drawn above the list.
                addView(refresh, LayoutParamsFactory.createFrameParams(MATCH_PARENT, -1f))

                val header = ThemableRefreshHeader(context)
                header.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                refresh.setRefreshHeader(header)
                this@ListFragment.header = header

                val footer = ThemableRefreshFooter(context)
                footer.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                refresh.setRefreshFooter(footer)
                this@ListFragment.footer = footer

                val recyclerView = SkinCompatRecyclerView(context)
                recyclerView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                refresh.setRefreshContent(recyclerView)
                this@ListFragment.recyclerView = recyclerView

                this@ListFragment.refreshLayout = refresh

                val flickerLoadingView = FlickerLoadingView(context)
                flickerLoadingView.setViewType(1)
                loadingView = flickerLoadingView

                val empty = StickerEmptyView(context, flickerLoadingView, 1)
                emptyView = empty
                // Consuming every touch keeps gestures from reaching the list underneath while the
                // empty view is visible.
                empty.setOnTouchListener { _, _ -> true }
                // Index 0 places the loading view beneath the empty view's other children.
                empty.addView(flickerLoadingView, 0)
                addView(empty, LayoutParamsFactory.createFrameParams(MATCH_PARENT, -1f))
            }

            override fun applySkin() {
                super.applySkin()
                // Only direct children implementing SkinSupportable are reached; grandchildren are
                // not visited by this loop.
                for (index in 0 until childCount) {
                    val child = getChildAt(index)
                    if (child is SkinSupportable) {
                        child.applySkin()
                    }
                }
            }
        }
        // root is assigned only after the full tree is built and attached to skin handling.
        SkinHelper.attachSkin(LayoutInflater.from(frame.context), frame)

        root = frame
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refreshLayout?.let { refresh ->
            refresh.setEnableAutoLoadMore(false)
            refresh.setEnableRefresh(false)
        }

        footer?.setNothingText("")
        // The empty view starts hidden with no progress and without title or subtitle; the update
        // methods show it again when the adapter is empty.
        emptyView?.apply {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            title.visibility = View.GONE
            subtitle.visibility = View.GONE
            visibility = View.GONE
            showProgress(false)
        }
    }
}
