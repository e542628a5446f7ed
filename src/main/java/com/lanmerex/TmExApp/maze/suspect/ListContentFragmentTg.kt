/*
 * Provides a base fragment that shows a list inside a pull-to-refresh layout, with an empty-state
 * overlay on top. createView builds a ContentFrame, whose init creates every view, stores each in
 * the fragment's nullable fields and then calls initViews. After data changes, subclasses call
 * refreshEmptyView, updateLayoutState or resetRefreshState. These show or hide the empty view by
 * the adapter's item count and drive the refresh layout by its RefreshState state, steered by the
 * overridable getLoadMode and hasMore.
 */
package com.lanmerex.TmExApp.maze.suspect

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.ui2.LayoutParamsFactory
import com.lanmerex.view.ThemableRefreshFooter
import com.lanmerex.view.ThemableRefreshHeader
import com.scwang.smart.refresh.layout.constant.RefreshState
import app.refresh.SkinRefreshLayout
import skin.widget.SkinSupportable
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import skin.androidx.SkinCompatRecyclerView
import skin.support.widget.SkinCompatFrameLayout

open class ListContentFragmentTg : BaseFragment {
    constructor() : this(null)
    constructor(extras: Bundle?) : super(extras)

    /**
     * Filled in by ContentFrame's init during createView and null before that, which is why every
     * use goes through a safe call.
     */
    var recyclerView: SkinCompatRecyclerView? = null
    var contentLayout: SkinRefreshLayout? = null
    var header: ThemableRefreshHeader? = null
    var footer: ThemableRefreshFooter? = null

    var container: ViewGroup? = null

    var emptyView: StickerEmptyView? = null
    var loadingView: FlickerLoadingView? = null

    /**
     * ContentFrame's init assigns the view fields as a side effect, so they are all set once this
     * returns.
     */
    override fun createView(context: Context): View = ContentFrame(context, this).apply {
        fragmentView = this
        container = this
    }

    /**
     * Only 0 lets refreshEmptyView act; in updateLayoutState, 1 calls autoRefreshAnimationOnly, -1 calls autoLoadMoreAnimationOnly,
     * and other values leave the layout alone.
     */
    open fun getLoadMode(): Int = 0

    /**
     * resetRefreshState uses this to pick its calls on the refresh layout.
     */
    open fun hasMore(): Boolean = true

    /**
     * Shows the empty view with progress off when there is no adapter or it has no items, and
     * hides it otherwise.
     */
    open fun refreshEmptyView() {
        if (getLoadMode() == 0) {
            val adapter = recyclerView?.adapter

            if (adapter != null && adapter.itemCount != 0) {
                emptyView?.apply {
                    showProgress(false)
                    visibility = View.GONE
                }
            } else {
                emptyView?.apply {
                    visibility = View.VISIBLE
                    showProgress(false)
                }
            }
        }
    }

    open fun updateLayoutState() {
        val adapter = recyclerView?.adapter

        val layout = contentLayout
        // In any of these eight pull, release, refresh or load states, only the empty view is
        // updated and the layout is left mid-transition.
        if (layout != null && (layout.state == RefreshState.Refreshing || layout.state == RefreshState.PullDownToRefresh || layout.state == RefreshState.ReleaseToRefresh || layout.state == RefreshState.RefreshReleased || layout.state == RefreshState.Loading || layout.state == RefreshState.PullUpToLoad || layout.state == RefreshState.ReleaseToLoad || layout.state == RefreshState.LoadReleased)) {
            if (adapter == null || adapter.itemCount == 0) {
                emptyView?.apply {
                    visibility = View.VISIBLE
                    showProgress(false)
                }
            } else {
                emptyView?.apply {
                    showProgress(false)
                    visibility = View.GONE
                }
            }
            return
        }

        // Outside those states, items hide the empty view and let the load mode decide the layout
        // call, while no items show it with progress on. Example: mode -1 with 5 items hides the
        // empty view and calls autoLoadMoreAnimationOnly.
        if (adapter != null && adapter.itemCount != 0) {
            emptyView?.apply {
                showProgress(false, false)
                visibility = View.GONE
            }

            contentLayout?.apply SL@ {
                if (getLoadMode() == 1) {
                    if (this.state != RefreshState.Refreshing && this.state != RefreshState.PullDownToRefresh && this.state != RefreshState.ReleaseToRefresh && this.state != RefreshState.RefreshReleased) {
                        autoRefreshAnimationOnly()
                        return@SL
                    }
                } else if (getLoadMode() == -1) {
                    if (this.state != RefreshState.Loading && this.state != RefreshState.PullUpToLoad && this.state != RefreshState.ReleaseToLoad && this.state != RefreshState.LoadReleased) {
                        autoLoadMoreAnimationOnly()
                        return@SL
                    }
                }
            }
        } else {
            emptyView?.apply {
                visibility = View.VISIBLE
                showProgress(true, false)
            }
        }
    }

    /**
     * Syncs the empty view to the item count first, then acts on the refresh layout according to
     * its state and hasMore().
     */
    open fun resetRefreshState() {
        val adapter = recyclerView?.adapter

        if (adapter != null && adapter.itemCount != 0) {
            emptyView?.apply {
                showProgress(false)
                visibility = View.GONE
            }
        } else {
            emptyView?.apply {
                visibility = View.VISIBLE
                showProgress(false)
            }
        }

        contentLayout?.apply SL@ {

            // In refresh-side states, finishRefresh() runs when more remains; otherwise setEnableLoadMore(false)
            // runs followed by finishRefreshWithNoMoreData().
            if (state == RefreshState.Refreshing || state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh || state == RefreshState.RefreshReleased) {
                if (hasMore()) finishRefresh()
                else {
                    setEnableLoadMore(false)
                    finishRefreshWithNoMoreData()
                }
                return@SL
            }

            // Load-side states make the same choice with finishLoadMore(), or with finishLoadMoreWithNoMoreData() before
            // setEnableLoadMore(false), the reverse of the order above.
            if (state == RefreshState.Loading || state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad || state == RefreshState.LoadReleased) {
                if (hasMore()) finishLoadMore()
                else {
                    finishLoadMoreWithNoMoreData()
                    setEnableLoadMore(false)
                }
                return@SL
            }

            // Any other state only passes hasMore() on; for example, false gives setEnableLoadMore(false).
            setEnableLoadMore(hasMore())
        }
    }

    /**
     * Called as the last step of ContentFrame's init, after every view field is assigned, so
     * overrides can rely on them.
     */
    open fun initViews(context: Context) {
        contentLayout?.apply SL@{

            setEnableAutoLoadMore(false)
            setEnableRefresh(false)
        }

        footer?.setNothingText("")

        emptyView?.apply {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            title.visibility = View.GONE
            subtitle.visibility = View.GONE

            visibility = View.GONE

            showProgress(false)
        }
    }

    /**
     * The refresh layout is added before the empty view, and a FrameLayout draws later children on
     * top, so the visible empty view covers the list.
     */
    @SuppressLint("ViewConstructor")
    class ContentFrame(context: Context, tg: ListContentFragmentTg) : SkinCompatFrameLayout(context) {
        init {
            layoutParams = ViewGroup.LayoutParams(-1, -1)

            val layout: SkinRefreshLayout = SkinRefreshLayout(context).apply {
                this@ContentFrame.addView(
                    this, LayoutParamsFactory.createFrameParams(
                        -1, -1f
                    )
                )
            }

            ThemableRefreshHeader(context).apply {
                // -2 is WRAP_CONTENT, so the header's height follows its content.
                layoutParams = ViewGroup.LayoutParams(-1, -2)
                layout.setRefreshHeader(this)

                tg.header = this
            }

            ThemableRefreshFooter(context).apply {
                layoutParams = ViewGroup.LayoutParams(-1, -2)
                layout.setRefreshFooter(this)

                tg.footer = this
            }

            SkinCompatRecyclerView(context).apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                layoutParams = ViewGroup.LayoutParams(-1, -1)

                layout.setRefreshContent(this)

                tg.recyclerView = this
            }

            // Set only once the header, footer and recycler view are attached to the layout.
            tg.contentLayout = layout

            FlickerLoadingView(context).apply {
                setViewType(1)
                tg.loadingView = this
            }.also { view ->
                StickerEmptyView(context, view, 1).apply {

                    // Index 0 puts the loading view beneath the empty view's own children in
                    // drawing order.
                    addView(view, 0)

                    setOnTouchListener { v , e -> consumeTouch(v,e) }

                    this@ContentFrame.addView(
                        this, LayoutParamsFactory.createFrameParams(
                            -1, -1f
                        )
                    )

                    tg.emptyView = this
                }
            }

            // Must stay last because initViews reads the fields assigned above.
            tg.initViews(context)
        }

        // The empty view swallows all touches so they don't reach the list behind it
        private fun consumeTouch(view: View, event: MotionEvent): Boolean {
            return true
        }

        /**
         * Passes a skin change only to direct children that implement SkinSupportable.
         */
        override fun applySkin() {
            super.applySkin()
            children.forEach {
                if (it is SkinSupportable) {
                    it.applySkin()
                }
            }
        }
    }

    /**
     * For a subclass that builds its own view instead of ContentFrame: root becomes the container
     * the list's tips and overlays are added to, as createView does with ContentFrame.
     */
    fun createTipsHolder(root: ViewGroup) {
        container = root
    }
}
