/*
 * Shows a pull-to-refresh timeline list whose rows come from a TimelineRepository model bound to a
 * TimelineAdapter. The repository reports loading through onStart and onEnd, which toggle a
 * full-screen loading placeholder and settle the header or footer animation. Translation of
 * visible messages is queued whenever scrolling stops, the translate setting turns on, or onShow
 * reloads; translate notifications then rebind the visible rows. Notification and LiveData
 * observers are registered in onAttachedToWindow and removed on detach or in onDestroy. Category,
 * tag and session clicks open detail fragments or links, and a one-time guide is shown the first
 * time the page appears.
 */
package com.lanmerex.explore.view.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.channel.ChannelSettingManager
import com.lanmerex.collect.MessageCollectManager
import com.lanmerex.comment.MessageCommentHelper
import com.lanmerex.explore.ExploreFragment
import com.lanmerex.explore.PagerCall
import com.lanmerex.explore.bean.CategorySt
import com.lanmerex.explore.bean.CategoryStWarp
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.explore.detail.ExploreDetailFragment
import com.lanmerex.explore.repository.LoadingListener
import com.lanmerex.explore.timeline.TimelineRepository
import com.lanmerex.explore.timeline.selectchannel.SelectChannelFragment
import com.lanmerex.explore.view.ExploreCategoryView
import com.lanmerex.language.TranslateServer
import com.lanmerex.widget.LayoutHelper
import org.telegram.group.R
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.LayoutTimelineContentBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import skin.support.widget.SkinCompatFrameLayout

/**
 * Lint's ViewConstructor check is suppressed because the only constructor also needs the
 * ExploreFragment, so this view can only be created in code, never inflated from XML.
 */
@SuppressLint("ViewConstructor")
class TimelineView(
    private val fragment: ExploreFragment,
    context: Context
) : SkinCompatFrameLayout(context),
    PagerCall,
    LoadingListener,
    ExploreCategoryView.ExploreCategoryClickListener,
    NotificationCenter.NotificationCenterDelegate {

    /**
     * Stays null until loadingView creates it on demand; applySkin only recolours it once it
     * exists.
     */
    private var emptyView: StickerEmptyView? = null

    /**
     * Both helpers are lazy, so they are only built the first time a message is collected or its
     * comments are opened.
     */
    private val messageCollectManager by lazy {
        MessageCollectManager()
    }
    private val messageCommentHelper by lazy {
        MessageCommentHelper(fragment.messagesController, fragment.connectionsManager)
    }
    /**
     * The repository owns the list model that the adapter displays; it is bound to the adapter in
     * init.
     */
    private val repository =
        TimelineRepository(fragment.messagesStorage, fragment.messagesController, fragment.connectionsManager)

    /**
     * Inflating with attachToRoot true makes the content layout a child of this FrameLayout right
     * away.
     */
    private val binding = LayoutTimelineContentBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * True from the moment translateCheckRunnable is posted until it runs, so repeated
     * checkTranslate calls queue at most one runnable.
     */
    private var waitCheck = false
    /**
     * Three states: 0 means the preference has not been read yet, 1 means the guide was already
     * shown, and -1 means it has not been shown yet.
     */
    private var isFirstShowCached = 0
    /**
     * Runs on the UI thread through post. It clears waitCheck first so that later checks can be
     * scheduled again.
     */
    private val translateCheckRunnable = Runnable {
        waitCheck = false
        val layoutManager = binding.timelineRecycler.layoutManager as TimelineLayoutManager
        var firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        var lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // Both positions are -1 when no rows are laid out, for example while the list is empty.
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) return@Runnable
        // Also check a few items just outside the visible range
        firstVisibleItemPosition = (firstVisibleItemPosition - 5).coerceAtLeast(0)
        // Widens the range by five rows on each side, clamped to the model bounds. Example:
        // visible rows 3..10 in a 12-item model give 0..11.
        lastVisibleItemPosition =
            (lastVisibleItemPosition + 5).coerceAtMost(repository.getModel().size() - 1)
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            val obj = repository.getModel()[i]
            // Rows that are not MessageObject, such as category blocks, are skipped.
            if (obj is MessageObject) {
                TranslateServer.getInstance().mTimelineTranslateController.checkTranslation(
                    obj,
                    TranslateServer.getToLanguage(),
                    true
                )
                // The quoted reply message is checked as well, so its text can be translated
                // together with the message.
                obj.replyMessageObject?.let {
                    TranslateServer.getInstance().mTimelineTranslateController.checkTranslation(
                        it,
                        TranslateServer.getToLanguage(),
                        true
                    )
                }
            }
        }
    }

    init {
        repository.setLoadingListener(this)
        // The layout manager is given this view so that it can call back into it.
        val layoutManager = TimelineLayoutManager(context, this)
        binding.timelineRecycler.layoutManager = layoutManager
        // With no item animator, rows rebound by dispatchUpdate change in place without fade
        // animations.
        binding.timelineRecycler.itemAnimator = null
        binding.timelineRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            // Translation is checked only once scrolling settles, not on every scroll frame.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkTranslate()
                }
            }
        })
        val timelineContext: TimeLineContext = createTimelineContext()
        val adapter = TimelineAdapter(context, this, timelineContext)
        // Structural changes and full resets set enableCheckAfterLayout. Plain range changes, with
        // or without a payload, leave the flag as it is.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {}
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {}
            override fun onChanged() {
                enableCheckAfterLayout = true
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                enableCheckAfterLayout = true
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                enableCheckAfterLayout = true
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                enableCheckAfterLayout = true
            }
        })
        binding.timelineRecycler.adapter = adapter
        binding.timelineRecycler.addItemDecoration(TimelineItemDecoration())
        binding.timelineRefresh.setOnMultiListener(object : SimpleMultiListener() {
            override fun onStateChanged(
                refreshLayout: RefreshLayout,
                oldState: RefreshState,
                newState: RefreshState
            ) {
                // The refresh layout's background follows the gesture direction, so the area
                // revealed behind the header or footer matches the content it borders.
                if (newState == RefreshState.PullDownToRefresh) {
                    binding.timelineRefresh.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                }
                else if (newState == RefreshState.PullUpToLoad ) {
                    binding.timelineRefresh.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_F5F5F5))
                }
            }
        })
        binding.timelineRefresh.setEnableRefresh(true)
        binding.timelineRefresh.setEnableLoadMore(true)
        // Starts the footer in the repository's current end state, so load-more is blocked if the
        // repository already reports no more data.
        binding.timelineRefresh.setNoMoreData(repository.isEnd)
        // Pull-down reloads from the start, while pull-up asks the repository for the next page.
        binding.timelineRefresh.setOnRefreshListener { repository.loadData() }
        binding.timelineRefresh.setOnLoadMoreListener { repository.loadData(isLoadMore = true) }
        repository.getModel().setAdapter(adapter)
        repository.setLoadingListener(this)
        //返回更新
        binding.refreshIcon.setOnClickListener {
            binding.timelineRecycler.scrollToPosition(0)
            repository.loadData()
        }

        // Reads and caches the first-show preference at construction; the returned value is not
        // used here.
        isFistShow()

    }

    /**
     * The observers are added again in onAttachedToWindow, so attach and detach must stay paired
     * to avoid double registration.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        fragment.notificationCenter.removeObserver(this, NotificationCenter.timelineTranslate)
        fragment.notificationCenter.removeObserver(this, NotificationCenter.timelineTranslateSetting)
        // observeForever observers are not tied to a lifecycle, so they have to be removed by hand
        // or the LiveData keeps holding this view.
        removeObserver()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        fragment.notificationCenter.addObserver(this, NotificationCenter.timelineTranslate)
        fragment.notificationCenter.addObserver(
            this,
            NotificationCenter.timelineTranslateSetting
        )
        initObserver()
    }

    /**
     * Shows the new-message count for 1.5 seconds, then posts 0 back. Zero is ignored here, so a
     * re-registered observer that receives the current value does not show the count again.
     */
    private val newMsgCountObserver = Observer<Int> {
        if (it != 0) {
            binding.refreshMsgCount.visibility = VISIBLE
            binding.refreshMsgCount.text =
                String.format(context.getString(R.string.refresh_msg_count), it)
            binding.root.postDelayed({
                binding.refreshMsgCount.visibility = GONE
            }, 1500)
            repository.refreshMsgCountLiveData.postValue(0)
        }
    }
    /**
     * On a refresh request this scrolls to the top, reloads, then passes false back to
     * ChannelSettingManager after the reload has been started.
     */
    private val refreshChannelMsgObserver = Observer<Boolean> {
        if (it) {
            binding.timelineRecycler.scrollToPosition(0)
            repository.loadData()
            ChannelSettingManager.refreshChannelMsg(false)
        }
    }

    private fun initObserver() {
        repository.refreshMsgCountLiveData.observeForever(newMsgCountObserver)
        ChannelSettingManager.refreshChannelMsgLiveData.observeForever(refreshChannelMsgObserver)
    }


    private fun removeObserver() {
        repository.refreshMsgCountLiveData.removeObserver(newMsgCountObserver)
        ChannelSettingManager.refreshChannelMsgLiveData.removeObserver(refreshChannelMsgObserver)
    }

    /**
     * Returns true while the stored flag says the timeline has never been shown. The preference is
     * read only once per instance and then served from isFirstShowCached.
     */
    fun isFistShow(): Boolean {
        if (isFirstShowCached == 0) {
            isFirstShowCached = if (MessagesController.getMainSettings(UserConfig.selectedAccount)
                    .getBoolean("TimelineViewShowed", false)
            ) 1 else -1
        }
        return isFirstShowCached == -1
    }

    /**
     * Persists the shown flag and caches 1; the early return skips writing preferences again.
     */
    fun setShowed() {
        if (isFirstShowCached == 1) {
            return
        }
        MessagesController.getMainSettings(UserConfig.selectedAccount).edit()
            .putBoolean("TimelineViewShowed", true).apply()
        isFirstShowCached = 1
    }

    /**
     * Reloads when nothing has loaded yet or the stored time is more than 3,600,000 ms (one hour)
     * old. With the default of 0 the first call always reloads. The timestamp is written only when
     * a reload happens, so it records the last reload rather than the last show.
     */
    override fun onShow(show: Boolean) {
        val lastShowTime = MessagesController.getMainSettings(UserConfig.selectedAccount)
            .getLong("last_show_time_ms", 0)
        if (!repository.isLoaded
            || (System.currentTimeMillis() - lastShowTime) > 3600000
        ) {
            binding.timelineRecycler.scrollToPosition(0)
            repository.loadData()
            MessagesController.getMainSettings(UserConfig.selectedAccount).edit()
                .putLong("last_show_time_ms", System.currentTimeMillis()).apply()
        }
        val channelSelectMenuItem = fragment.channelSelectMenuItem
        channelSelectMenuItem?.visibility = VISIBLE

        // The guide appears once, because setShowed flips the cached state and later isFistShow
        // calls return false.
        if (isFistShow() && channelSelectMenuItem != null) {
            fragment.guide(channelSelectMenuItem, LocaleController.getString(R.string.time_guide))
            setShowed()
        }
    }

    override fun onCreate() {

    }

    override fun onDestroy() {
        // A load still in flight is cancelled, and onEnd(null) settles the placeholder and refresh
        // indicators as if it had finished without error.
        if (repository.isLoading) {
            repository.cancel()
            this.onEnd(null)
        }
        removeObserver()
    }

    override fun applySkin() {
        super.applySkin()
        emptyView?.let {
            it.refreshColor()
            it.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        }
    }

    /**
     * Loading-start callback. An empty model shows the full-screen placeholder with progress.
     * Otherwise it plays only the header or footer animation matching the load direction. The
     * AnimationOnly variants do not fire the refresh listeners, so loadData is not called a second
     * time.
     */
    override fun onStart() {
        if (repository.getModel().isEmpty()) {
            loadingView()?.let {
                it.visibility = VISIBLE
                it.showProgress(true)
            }
        } else {
            // Passing false avoids creating the placeholder just to hide it.
            loadingView(false)?.let {
                it.showProgress(false)
                it.visibility = GONE
            }
            if (repository.isLoadMore) {
                // Skipped while a pull-down is already in progress, since the user's gesture is
                // already driving the header.
                if (binding.timelineRefresh.state != RefreshState.Refreshing && binding.timelineRefresh.state != RefreshState.PullDownToRefresh
                    && binding.timelineRefresh.state != RefreshState.ReleaseToRefresh && binding.timelineRefresh.state != RefreshState.RefreshReleased) {
                    binding.timelineRefresh.autoLoadMoreAnimationOnly()
                }
            } else {
                if (binding.timelineRefresh.state != RefreshState.Refreshing && binding.timelineRefresh.state != RefreshState.PullDownToRefresh
                    && binding.timelineRefresh.state != RefreshState.ReleaseToRefresh && binding.timelineRefresh.state != RefreshState.RefreshReleased) {
                    binding.timelineRefresh.autoRefreshAnimationOnly()
                }
            }
        }
    }

    /**
     * Loading-end callback. An empty model keeps the placeholder visible without progress.
     * Otherwise it finishes whichever indicator is active, pull-down or pull-up, in any of its
     * four states.
     */
    override fun onEnd(error: Throwable?) {
        if (repository.getModel().isEmpty()) {
            loadingView()?.let {
                it.visibility = VISIBLE
                it.showProgress(false)
            }
        } else {
            loadingView(false)?.let {
                it.showProgress(false)
                it.visibility = GONE
            }
            if (binding.timelineRefresh.state == RefreshState.Refreshing || binding.timelineRefresh.state == RefreshState.PullDownToRefresh
                || binding.timelineRefresh.state == RefreshState.ReleaseToRefresh || binding.timelineRefresh.state == RefreshState.RefreshReleased) {
                if (repository.isEnd) {
                    binding.timelineRefresh.finishRefreshWithNoMoreData()
                } else {
                    // Clears a no-more-data state left from an earlier load, so load-more can work
                    // again after a refresh that did not reach the end.
                    binding.timelineRefresh.setNoMoreData(false)
                    binding.timelineRefresh.finishRefresh()
                }
            } else if (binding.timelineRefresh.state == RefreshState.Loading || binding.timelineRefresh.state == RefreshState.PullUpToLoad ||
                binding.timelineRefresh.state == RefreshState.ReleaseToLoad || binding.timelineRefresh.state == RefreshState.LoadReleased) {
                if (repository.isEnd) {
                    binding.timelineRefresh.finishLoadMoreWithNoMoreData()
                } else {
                    binding.timelineRefresh.setNoMoreData(false)
                    binding.timelineRefresh.finishLoadMore()
                }
            }
        }

        // The error is logged and shown as a bulletin whether or not the list has content.
        if (error != null) {
            FileLog.e(error)
            BulletinFactory.of(fragment).createErrorBulletin(
                LocaleController.getString(
                    "LoadFailed",
                    R.string.LoadFailed
                )
            ).show()
        }
    }

    /**
     * Opens the explore detail page for a tag. Only the first entry of the category filter's
     * language list is passed on; if that list is missing or empty, no language is passed.
     */
    override fun onTagClick(
        view: View,
        category: CategorySt,
        tag: String,
        parentCategory: String?,
        categoryName: String?
    ) {
        val bundle = Bundle()
        bundle.putString("category", categoryName)
        bundle.putString("tag_category", parentCategory)
        bundle.putString("tag", tag)
        category.filter?.let {
            it["language"]?.let { language ->
                if (language.isNotEmpty()) {
                    bundle.putString("language", language[0])
                }
            }
        }
        fragment.presentFragment(ExploreDetailFragment(bundle))
    }

    override fun onSessionClick(view: View, category: CategorySt, session: SessionSt) {
        // A session with no link name does nothing, so a URL is never built from null.
        if (session.linkName == null) {
            return
        }
        Browser.openUrl(view.context, "https://t.me/${session.linkName}")
    }

    override fun onMoreClick(view: View, category: CategorySt, categoryName: String?) {
        val bundle = Bundle()
        bundle.putString("category", categoryName)
        category.filter?.let {
            it["language"]?.let { language ->
                if (language.isNotEmpty()) {
                    bundle.putString("language", language[0])
                }
            }
        }
        fragment.presentFragment(ExploreDetailFragment(bundle))
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Carries a MessageObject that has a translation result. The adapter positions of the
        // first and last attached children mark the range of visible rows that get rebound after
        // the repository stores the result.
        if (id == NotificationCenter.timelineTranslate) {
            val reply = args[0] as MessageObject
            val childCount = binding.timelineRecycler.childCount
            if (childCount > 0) {
                val firstHolder = binding.timelineRecycler.getChildViewHolder(
                    binding.timelineRecycler.getChildAt(0))
                val start = binding.timelineRecycler.getChildAdapterPosition(firstHolder.itemView)
                val lastHolder = binding.timelineRecycler.getChildViewHolder(
                    binding.timelineRecycler.getChildAt(
                        childCount - 1
                    )
                )
                val end = binding.timelineRecycler.getChildAdapterPosition(lastHolder.itemView)
                repository.updateTranslateResult(reply)

                repository.getModel().dispatchUpdate(start, end, 1)
                // Drops the recycler's cached views, so rows that are off screen are bound again
                // with current text instead of being reused as they were.
                binding.timelineRecycler.mRecycler.clear()
            }
        } else if (id == NotificationCenter.timelineTranslateSetting) {
            // When the setting turns on, a check is queued. When it turns off, any pending check
            // is cancelled and waitCheck is reset, so a later enable can queue again.
            if (TranslateServer.getInstance().isTimelineTranslateEnable) {
                checkTranslate()
            } else {
                waitCheck = false
                removeCallbacks(translateCheckRunnable)
                val childCount = binding.timelineRecycler.childCount
                if (childCount > 0) {
                    val firstHolder = binding.timelineRecycler.getChildViewHolder(
                        binding.timelineRecycler.getChildAt(0)
                    )
                    val start =
                        binding.timelineRecycler.getChildAdapterPosition(firstHolder.itemView)
                    val lastHolder = binding.timelineRecycler.getChildViewHolder(
                        binding.timelineRecycler.getChildAt(
                            childCount - 1
                        )
                    )
                    val end = binding.timelineRecycler.getChildAdapterPosition(lastHolder.itemView)
                    // The update is dispatched only for an ordered range that lies inside the
                    // model.
                    if (start <= end && end < repository.getModel().size()) {
                        repository.getModel().dispatchUpdate(
                            start, end, 1
                        )
                    }
                    binding.timelineRecycler.mRecycler.clear()
                }
            }
        }
    }

    /**
     * Set by the adapter observer after structural changes and cleared by checkTranslate; it is
     * internal, so other code in the module can read it.
     */
    internal var enableCheckAfterLayout = false

    /**
     * Always clears enableCheckAfterLayout. It posts the runnable only when timeline translation
     * is enabled and no check is already pending.
     */
    internal fun checkTranslate() {
        enableCheckAfterLayout = false
        if (TranslateServer.getInstance().isTimelineTranslateEnable && !waitCheck) {
            waitCheck = true
            post(translateCheckRunnable)
        }
    }

    /**
     * Builds the placeholder on first need: a StickerEmptyView that wraps a FlickerLoadingView of
     * view type 1, with its title and subtitle hidden. It starts as GONE and is added to the
     * container. With initIfNeed false it returns the existing view or null.
     */
    private fun loadingView(initIfNeed: Boolean = true): StickerEmptyView? {
        if (emptyView == null && initIfNeed) {
            context?.let {
                val flickerLoadingView = FlickerLoadingView(context)
                flickerLoadingView.setViewType(1)
                val stickerView = StickerEmptyView(it, flickerLoadingView, 1)
                stickerView.title.visibility = GONE
                stickerView.subtitle.visibility = GONE
                stickerView.visibility = GONE
                stickerView.addView(flickerLoadingView, 0)
                stickerView.showProgress(false)
                stickerView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                binding.container.addView(stickerView, LayoutHelper.createFrame(-1, -1, Gravity.CENTER))
                emptyView = stickerView
            }
        }
        return emptyView
    }

    internal fun switchTitle(category: String): String? {
        // The match ignores case, so "Channel" and "channel" give the same title; any other
        // category returns null.
        return when (category.lowercase()) {
            "channel" -> {
                LocaleController.getString(
                    "explore_search_channel",
                    R.string.explore_search_channel
                )
            }

            "bot" -> {
                LocaleController.getString("explore_search_bot", R.string.explore_search_bot)
            }

            "group" -> {
                LocaleController.getString("explore_search_group", R.string.explore_search_group)
            }

            else -> {
                null
            }
        }
    }

    /**
     * Supplies the adapter with access to the fragment, navigation and message actions without
     * exposing this view's fields.
     */
    private fun createTimelineContext(): TimeLineContext {
        return object : TimeLineContext {
            override fun getFragment(): BaseFragment? {
                return this@TimelineView.fragment
            }

            override fun getTipsContainer(): FrameLayout? {
                // Tips are added directly into this FrameLayout.
                return this@TimelineView
            }

            override fun gotoSelectChannel() {
                fragment.presentFragment(SelectChannelFragment())
            }

            /**
             * Opens the detail page for the first CategoryStWarp row in the model, carrying its
             * category and its first filter language. If no such row exists, it switches the pager
             * to page 0 instead.
             */
            override fun gotoExplore() {
                var bundle: Bundle? = null
                for (item in repository.getModel()) {
                    if (item is CategoryStWarp) {
                        val categoryBundle = Bundle()
                        categoryBundle.putString("category", item.category)
                        item.categorySt.filter?.let { st ->
                            st["language"]?.let { language ->
                                if (language.isNotEmpty()) {
                                    categoryBundle.putString("language", language[0])
                                }
                            }
                        }
                        bundle = categoryBundle
                        break
                    }
                }
                if (bundle == null){
                    fragment.selectPager(0)
                }else{
                    fragment.presentFragment(ExploreDetailFragment(bundle))
                }

            }

            override fun collect(messageObject: MessageObjectV2) {
                val messageObjects = ArrayList<MessageObject>()
                // A message with an empty group list is saved by itself; otherwise every message
                // in its group is saved instead.
                if (messageObject.groupList.isEmpty()) {
                    messageObjects.add(messageObject)
                } else {
                    messageObjects.addAll(messageObject.groupList)
                }

                messageCollectManager.saveMediaMessages(
                    null,
                    this@TimelineView,
                    messageObjects
                )
            }

            override fun goToMsgComment(messageObject: MessageObjectV2) {
                messageCommentHelper.openMessageComment(messageObject, fragment)
            }
        }
    }
}
