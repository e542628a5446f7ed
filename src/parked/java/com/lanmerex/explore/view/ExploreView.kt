/*
 * Shows the explore tab: a pull-to-refresh RecyclerView listing an optional banner, category cards
 * and a trailing text row, fed by an ExploreRepository. The repository reports progress through
 * LoadingListener (onStart, onEnd) and delivers data through its LiveData to onChanged, which
 * rebuilds the list in setSetData. The host fragment drives the lifecycle through PagerCall:
 * onCreate registers this view as listener and observer, onShow starts a load or refresh, and
 * onDestroy unregisters and cancels. A NotificationCenter observer, registered only while the view
 * is attached, patches the banner at the head of the list when the app config changes.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import com.lanmerex.TmExApp.adapter.EmptyDomainContext
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.ListModel
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.config.AppConfig
import com.lanmerex.download.ItemsNode
import com.lanmerex.explore.ExploreFragment
import com.lanmerex.explore.PagerCall
import com.lanmerex.explore.bean.BannerDataWarp
import com.lanmerex.explore.bean.CategorySt
import com.lanmerex.explore.bean.CategoryStWarp
import com.lanmerex.explore.bean.Explore
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.explore.detail.ExploreDetailFragment
import com.lanmerex.explore.repository.ExploreRepository
import com.lanmerex.explore.repository.LoadingListener
import com.lanmerex.explore.search.ExploreSearchFragment
import com.lanmerex.widget.LayoutHelper
import java.util.LinkedList
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.LayoutExploreContentBinding
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import skin.support.app.SkinCompatDelegate
import skin.support.widget.SkinCompatLinearLayout

class ExploreView constructor(
    private val fragment: ExploreFragment, context: Context
) : SkinCompatLinearLayout(context), LoadingListener, Observer<Explore>,
    ExploreCategoryView.ExploreCategoryClickListener, PagerCall {
    /**
     * Appended as the last list item by setSetData, so it is rendered by the String holder as the
     * final row.
     */
    private val tipsData: String = ""

    /**
     * Paints the 8dp gaps that the item decoration leaves below rows; its colour is reset in
     * applySkin.
     */
    private val dividerLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val repository = ExploreRepository()
    /**
     * The last Explore delivered to setSetData; it stays null until the first delivery, and onShow
     * reads it to choose between a full load and a refresh.
     */
    private var setData: Explore? = null
    /**
     * Created lazily by loadingView and reused afterwards; it serves both as the progress view and
     * as the empty-state view.
     */
    private var emptyView: StickerEmptyView? = null
    private val notifyObserver = NotificationCenter.NotificationCenterDelegate { id, account, args ->
        if (id == NotificationCenter.appConfigUpdate) {
            val mask = args[0] as Int
            // bit 1 signals an explore banner update
            if (mask and 1 == 1) {
                // Does nothing before the first load or while a load is running; setSetData calls
                // fetchBanner itself, so any later rebuild of the list picks up the current
                // banner.
                if (!repository.loaded || repository.isLoading) {
                    return@NotificationCenterDelegate
                }
                val banner = fetchBanner()
                // The banner is gone, so a banner at position 0 is dropped; if that leaves
                // nothing, onEnd shows the empty view.
                if (banner == null) {
                    if (listModel.isEmpty()) return@NotificationCenterDelegate
                    if (listModel[0] is BannerDataWarp) {
                        listModel.remove(0)
                        if (listModel.isEmpty()) {
                            onEnd(null)
                        }
                    }
                } else {
                    // When the list is empty, an Empty placeholder is added first, so inserting
                    // the banner gives [banner, Empty].
                    if (listModel.isEmpty()) {
                        listModel.add(ItemsNode.Empty())
                    } else if (listModel[0] is BannerDataWarp) {
                        listModel.remove(0)
                    }
                    listModel.add(0, banner)
                    onEnd(null)
                }
            }
        }
    }


    /**
     * Rebuilds the list in this order: categories, an Empty placeholder if there are none, the
     * banner pushed to the front, and the text row at the end. For example, three categories and a
     * banner give [banner, c1, c2, c3, text], and no categories with no banner give [Empty, text].
     * Because the text row is always added, the list is never empty right after this call.
     */
    private fun setSetData(explore: Explore?) {
        val listData = LinkedList<Any>()
        val showCategories = explore?.showCategories
        if (showCategories != null) {
            listData.addAll(showCategories)
        }
        if (listData.isEmpty()) {
            listData.add(0, ItemsNode.Empty())
        }
        val banner = fetchBanner()
        if (banner != null) {
            listData.add(0, banner)
        }
        listData.add(tipsData)
        listModel.setData(listData)
        // This only happens on the first delivery (setData is still null), when the cached data
        // has been shown but the repository is still loading.
        if (repository.isLoading && repository.isFinishLoadedCache && setData == null) {
            // the tag marks a refresh that only shows the animation while loading continues
            this.binding.exploreRefresh.setTag(R.id.only_show, this.binding.exploreRefresh)
            this.binding.exploreRefresh.autoRefresh()
        }
        // Assigned last, so that the check above still sees whether this is the first delivery.
        setData = explore
    }


    /**
     * With create set to false, it only returns the existing view, which may be null, and never
     * builds one. That lets the "hide" paths in onStart and onEnd avoid creating a view just to
     * hide it.
     */
    private fun loadingView(create: Boolean = true): StickerEmptyView? {
        if (emptyView == null && create) {
            val viewContext = context
            if (viewContext != null) {
                val flickerLoadingView = FlickerLoadingView(context)
                flickerLoadingView.setViewType(1)
                val stickerEmptyView = StickerEmptyView(viewContext, flickerLoadingView, 1)
                stickerEmptyView.title.visibility = GONE
                stickerEmptyView.subtitle.visibility = GONE
                stickerEmptyView.visibility = GONE
                // The flicker placeholder is inserted as the first child of the empty view, and
                // progress starts switched off; onStart switches it on.
                stickerEmptyView.addView(flickerLoadingView, 0)
                stickerEmptyView.showProgress(false)
                stickerEmptyView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                // Layered over the refresh layout inside its container, filling it, and kept GONE
                // until onStart or onEnd shows it.
                binding.exploreRefreshContainer.addView(
                    stickerEmptyView, LayoutHelper.createFrame(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
                    )
                )
                emptyView = stickerEmptyView
            }
        }
        return emptyView
    }


    /**
     * Declared above binding and init because property initialisers and init blocks run in source
     * order, and init hands this model to the adapter.
     */
    private var listModel = ListModel<Any>(emptyList())

    private val binding = LayoutExploreContentBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Sets up the search bar, the refresh layout, the gap decoration and the adapter's holder
     * factories, in that order.
     */
    init {
        orientation = VERTICAL
        dividerLinePaint.color = Theme.getColor(Theme.key_windowBackgroundWhite)

        searchIcon()
        binding.exploreSearch.text =
            LocaleController.getString("ExploreSearchHit", R.string.ExploreSearchHit)
        binding.exploreSearchWarp.setOnClickListener {
            fragment.presentFragment(ExploreSearchFragment(bundleOf()))
        }

        binding.exploreRefresh.apply {
            setEnableLoadMore(true)
            setEnableRefresh(true)
            setNoMoreData(true)
            // A plain pull or an untagged autoRefresh reloads from the repository. A refresh
            // tagged by setSetData starts no new load: the tag is cleared, then the result is
            // either reattached to the running load through onStart or, if the load has already
            // ended, closed through onEnd.
            setOnRefreshListener {
                if (binding.exploreRefresh.getTag(R.id.only_show) == null) {
                    repository.loadData()
                } else {
                    binding.exploreRefresh.setTag(R.id.only_show, null)
                    if (repository.isLoading) {
                        if (repository.isFinishLoadedCache) {
                            onStart()
                        }
                    } else {
                        onEnd(null)
                    }
                }

            }

            // Colours the refresh layout's background by pull direction: the window colour for
            // pull-down, a divider colour for pull-up.
            setOnMultiListener(object : SimpleMultiListener() {
                override fun onStateChanged(
                    refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState
                ) {
                    if (newState == RefreshState.PullDownToRefresh) {
                        binding.exploreRefresh.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                    } else if (newState == RefreshState.PullUpToLoad) {
                        binding.exploreRefresh.setBackgroundColor(
                            ContextCompat.getColor(
                                context, R.color.divider_F5F5F5
                            )
                        )
                    }
                }
            })
        }


        binding.exploreRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Gives every row except the banner and the last row an 8dp bottom gap. With [banner,
            // c1, c2, text], only c1 and c2 get the gap.
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                val adapter = parent.adapter
                val layoutParams = view.layoutParams
                if (layoutParams is RecyclerView.LayoutParams && adapter != null) {
                    if (view is BannerView) {
                        outRect.set(0, 0, 0, 0);
                        return
                    }
                    val position = layoutParams.viewAdapterPosition
                    if (position != adapter.itemCount - 1) {
                        outRect.set(0, 0, 0, AutoSizeEtx.dp(8f))
                        return
                    }
                }
                outRect.set(0, 0, 0, 0);
            }

            // Fills each gap reserved in getItemOffsets with dividerLinePaint, skipping the banner
            // and the last adapter position in the same way.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val adapter = parent.adapter ?: return
                val childCount = parent.childCount
                for (i in 0 until childCount) {
                    val child = parent.getChildAt(i)
                    if (child is BannerView) continue
                    if (parent.getChildAdapterPosition(child) != adapter.itemCount - 1) {
                        AndroidUtilities.rectTmp2.set(
                            0,
                            child.bottom,
                            parent.width,
                            child.bottom + AutoSizeEtx.dp(8f)
                        )
                        c.drawRect(AndroidUtilities.rectTmp2, dividerLinePaint)
                    }
                }
            }
        })
        binding.exploreRecycler.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Each item class in the list maps to a holder. Categories get an ExploreCategoryView,
            // banners get a BannerViewHolder, Empty gets a blank View, and Strings get a TextView.
            val superAdapter = SuperAdapter(EmptyDomainContext()).also { adapter ->
                adapter.registerHolderFactory(object :
                    HolderFactor<CategoryStWarp>(CategoryStWarp::class.java) {
                    override fun createHolder(
                        parent: ViewGroup, viewType: Int
                    ): SuperViewHolder<EmptyDomainContext, CategoryStWarp> {
                        val view = ExploreCategoryView(context)
                        // Attaches skin support to the view, which is created directly rather than
                        // through the skin-aware inflater.
                        SkinCompatDelegate.inject(LayoutInflater.from(context), view)
                        return object :
                            SuperViewHolder<EmptyDomainContext, CategoryStWarp>(
                                view
                            ) {
                            override fun onBindData(data: CategoryStWarp) {
                                super.onBindData(data)
                                view.setCategory(
                                    switchTitle(data.category), data.category, data.categorySt
                                )
                                // Clicks on tags, sessions and "more" come back to this view's
                                // ExploreCategoryClickListener methods.
                                view.setCategoryClickListener(this@ExploreView)
                            }
                        }
                    }
                })
                adapter.registerHolderFactory(object :
                    HolderFactor<BannerDataWarp>(BannerDataWarp::class.java) {
                    override fun createHolder(
                        parent: ViewGroup, viewType: Int
                    ): SuperViewHolder<EmptyDomainContext, BannerDataWarp> {
                        val view = BannerView(context)
                        // The BannerView is passed twice, as the holder's item view and as its
                        // skin-support target.
                        return BannerViewHolder(view, view)
                    }
                })
                adapter.registerHolderFactory(object :
                    HolderFactor<ItemsNode.Empty>(ItemsNode.Empty::class.java) {
                    override fun createHolder(
                        parent: ViewGroup, viewType: Int
                    ): SuperViewHolder<EmptyDomainContext, ItemsNode.Empty> {
                        return object :
                            SuperViewHolder<EmptyDomainContext, ItemsNode.Empty>(View(context)) {
                        }
                    }
                })
                adapter.registerHolderFactory(object :
                    HolderFactor<String>(String::class.java) {
                    override fun createHolder(
                        parent: ViewGroup, viewType: Int
                    ): SuperViewHolder<EmptyDomainContext, String> {
                        val view = TextView(context)
                        return object :
                            SuperViewHolder<EmptyDomainContext, String>(view) {
                            override fun onBindData(data: String) {
                                super.onBindData(data)
                                view.text = data
                            }
                        }
                    }
                })
            }
            // The model is linked to the adapter before the adapter is set, so later changes to
            // listModel reach the RecyclerView.
            listModel.setAdapter(superAdapter)
            adapter = superAdapter
        }
    }


    /**
     * Matches the category key without regard to case, so "Channel" and "channel" give the same
     * label; any other key gives null.
     */
    internal fun switchTitle(title: String): String? {
        return when (title.lowercase()) {
            "channel" -> LocaleController.getString("explore_search_channel", R.string.explore_search_channel)

            "group" -> LocaleController.getString("explore_search_group", R.string.explore_search_group)

            "bot" -> LocaleController.getString("explore_search_bot", R.string.explore_search_bot)
            else -> null
        }
    }

    /**
     * While the list is empty, the loading view is shown with its progress animation. Otherwise it
     * is hidden, and only the refresh header's animation is started, unless the layout is already
     * in one of the four pull or refresh states.
     */
    override fun onStart() {
        if (listModel.isEmpty()) {
            loadingView()?.let {
                it.visibility = VISIBLE
                it.showProgress(true)
            }
        } else {
            loadingView(false)?.let {
                it.showProgress(false)
                it.visibility = GONE
            }
            if (binding.exploreRefresh.state != RefreshState.Refreshing && binding.exploreRefresh.state != RefreshState.PullDownToRefresh && binding.exploreRefresh.state != RefreshState.ReleaseToRefresh && binding.exploreRefresh.state != RefreshState.RefreshReleased) {
                binding.exploreRefresh.autoRefreshAnimationOnly()
            }
        }
    }



    /**
     * While the list is empty, the same view is left visible without progress, so it acts as the
     * empty state. Otherwise it is hidden, and any refresh in progress is finished and the
     * only_show tag cleared. A non-null error is logged and shown in a bulletin in either case.
     */
    override fun onEnd(e: Throwable?) {
        if (listModel.isEmpty()) {
            loadingView()?.let {
                it.visibility = VISIBLE
                it.showProgress(false)
            }
        } else {
            loadingView(false)?.let {
                it.showProgress(false)
                it.visibility = GONE
            }
            if (binding.exploreRefresh.state == RefreshState.Refreshing || binding.exploreRefresh.state == RefreshState.PullDownToRefresh || binding.exploreRefresh.state == RefreshState.ReleaseToRefresh || binding.exploreRefresh.state == RefreshState.RefreshReleased) {
                binding.exploreRefresh.finishRefreshWithNoMoreData()
                binding.exploreRefresh.setTag(R.id.only_show, null)
            }
        }
        if (e != null) {
            FileLog.e(e)
            BulletinFactory.of(fragment).createErrorBulletin(
                LocaleController.getString(
                    "LoadFailed", R.string.LoadFailed
                )
            ).show()
        }
    }

    override fun onChanged(value: Explore?) {
        setSetData(value)
    }


    /**
     * Opens the detail fragment for a tag, forwarding both category names and the first language
     * from the item's filter, if there is one.
     */
    override fun onTagClick(
        view: View,
        item: CategorySt,
        tag: String,
        category: String?,
        tabCategory: String?
    ) {
        val bundle = Bundle()
        bundle.putString("category", tabCategory)
        bundle.putString("tag_category", category)
        bundle.putString("tag", tag)
        val filter = item.filter
        if (filter != null) {
            val list = filter["language"]
            if (list?.isNotEmpty() == true) {
                bundle.putString("language", list[0])
            }
        }
        fragment.presentFragment(ExploreDetailFragment(bundle))
    }

    override fun onSessionClick(view: View, item: CategorySt, session: SessionSt) {
        // Session clicks without a link name do nothing.
        if (session.linkName != null) {
            Browser.openUrl(view.context, "https://t.me/${session.linkName}")

        }
    }

    /**
     * Same as onTagClick, but with no tag or tag category, so the detail fragment opens for the
     * whole tab category.
     */
    override fun onMoreClick(view: View, item: CategorySt, tabCategory: String?) {
        val bundle = Bundle()
        bundle.putString("category", tabCategory)
        val filter = item.filter
        if (filter != null) {
            val list = filter["language"]
            if (list?.isNotEmpty() == true) {
                bundle.putString("language", list[0])
            }
        }
        fragment.presentFragment(ExploreDetailFragment(bundle))
    }


    override fun onCreate() {
        // A non-null loadingListener marks this view as already registered, which keeps repeated
        // onCreate calls from adding the forever-observer twice.
        if (repository.loadingListener == null) {
            repository.loadingListener = this
            repository.data.observeForever(this)
        }
    }

    override fun onShow(show: Boolean) {
        // The fragment's channel menu item and guide are hidden whether this page is shown or
        // hidden.
        fragment.channelSelectMenuItem?.visibility = GONE
        fragment.hideGuide()
        if (show) {
            binding.exploreRecycler.scrollToPosition(0)
            // With no categories yet, a full load runs directly. Otherwise the untagged
            // autoRefresh lets the refresh listener call loadData while the header animates.
            if (setData?.showCategories.orEmpty().isEmpty()) {
                repository.loadData()
            } else {
                binding.exploreRefresh.autoRefresh()
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, so config updates that arrive while detached are seen
        // only at the next list rebuild.
        NotificationCenter.getGlobalInstance()
            .addObserver(notifyObserver, NotificationCenter.appConfigUpdate)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationCenter.getGlobalInstance()
            .removeObserver(notifyObserver, NotificationCenter.appConfigUpdate)
    }

    override fun onDestroy() {
        // Undoes onCreate's registration only when it happened.
        if (repository.loadingListener != null) {
            repository.data.removeObserver(this)
            repository.loadingListener = null
        }
        if (repository.isLoading) {
            // A running load is cancelled, and onEnd is called so that the loading view or the
            // refresh header does not stay in its loading state.
            repository.cancel()
            onEnd(null)
        }
    }

    /**
     * Reapplies theme colours to everything that read them once: the search icon, the empty view,
     * and the divider paint. Decorations are then invalidated so the gaps repaint in the new
     * colour.
     */
    override fun applySkin() {
        super.applySkin()
        searchIcon()
        emptyView?.let {
            it.refreshColor()
            it.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        }
        dividerLinePaint.color = Theme.getColor(Theme.key_windowBackgroundWhite)
        binding.exploreRecycler.invalidateItemDecorations()
    }

    private fun searchIcon() {
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_explore_search)
        if (drawable != null) {
            val dp = AutoSizeEtx.dp(1f)
            // setCompoundDrawables uses the bounds as given, so the icon is drawn at its intrinsic
            // size, moved up by 1dp.
            drawable.setBounds(0, -dp, drawable.intrinsicWidth, drawable.intrinsicHeight - dp)
            binding.exploreSearch.setCompoundDrawables(drawable, null, null, null)
        }
    }


    /**
     * Returns null when the config has no banner list, or when no entry has both an image and a
     * non-empty target. For example, three entries where one lacks an image give a wrapper of two.
     */
    private fun fetchBanner(): BannerDataWarp? {

        val banners = AppConfig.instance.exploreBanner ?: return null

        val warp = banners
            .filter { it.image != null && it.target.isNullOrEmpty().not() }
            .toList()

        if (warp.isEmpty()) return null

        return BannerDataWarp(warp)
    }
}
