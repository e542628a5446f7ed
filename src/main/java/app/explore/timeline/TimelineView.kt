/*
 * Shows a scrolling feed of forwarded channel messages and category cards inside a pull-to-refresh
 * layout, and translates messages near the screen as the user scrolls. A TimelineTranslator owns
 * the data: its translationQueue backs the adapter, and it reports load progress back through
 * onStart and onError. Translation requests come from scrolling, from finished layouts after data
 * changes, and from NotificationCenter events. All of these go through checkTranslate, which
 * throttles them and posts scrollRunnable to run translateVisibleItems. Observers are added on
 * attach and removed on detach or release, and onEnterTimeline must run when the feed is shown so
 * that loading starts and isShown becomes true.
 */
package app.explore.timeline

import app.translate2.AiTranslationManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewChildren
import app.db.migration.ChannelRepository
import forward.ForwardHelper
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.CategorySt
import com.lanmerex.explore.bean.CategoryStWarp
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.explore.detail.ExploreDetailFragment
import com.lanmerex.explore.timeline.selectchannel.ChannelSettingFragment
import com.lanmerex.language.TranslationManager
import app.discussion.DiscussionOpener
import java.util.Locale
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import app.botadmin.sdk.SettingsProvider
import skin.support.widget.SkinCompatFrameLayout
import app.ui2.SkinHelper
import app.explore.ui.CategoryView
import app.translate.timeline.TimelineTranslator
import app.timeline.RoundVideoCard
import app.timeline.TimelineContactHolder
import app.timeline.TimelineEmptyHolder
import app.timeline.TimelineFileHolder
import app.timeline.TimelineMapHolder
import app.timeline.TimelineMediaHolder
import app.timeline.TimelineHolder as TimelineMessageHolder
import app.timeline.UnsupportedCard
import app.timeline.VoiceCard
import app.explore.viewmodel.LoadListener
import app.tabs.ForwardMessageObject
import app.ui2.DrawableFactory
import app.ui2.LayoutParamsFactory
import app.ui2.MessageDialog
import app.ui2.SkinViewHelper
import app.account2.ViewHolderHelper

/**
 * Loading, translation and notification events all meet in this view. The host fragment supplies
 * the controllers and the notification center. Nothing here sets isShown back to false once
 * onEnterTimeline has set it.
 */
class TimelineView(
    private val fragment: BaseFragment,
    context: Context
) : SkinCompatFrameLayout(context), LoadListener, CategoryView.CategoryListener,
    NotificationCenter.NotificationCenterDelegate {

    /**
     * Visible positions are only reliable after a layout pass. Because of that, a data change only
     * sets needsTranslateCheck, and the translate check runs here once the changed items have been
     * laid out.
     */
    private class TimelineLayoutManager(
        context: Context?, private val timelineView: TimelineView
    ) :
        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            // The adapter data observer sets the flag and checkTranslate clears it, so a batch of
            // inserts or removals leads to one check after the next layout, not one per change.
            if (timelineView.needsTranslateCheck) {
                timelineView.checkTranslate(false)
            }
        }
    }

    /**
     * Puts an 8dp gap above every list item except CategoryView cards, which sit flush against
     * their neighbours.
     */
    private class TimelineSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // A child that is not a CategoryView gets the gap only when its layout params are
            // RecyclerView params; any other child gets zero offsets.
            if (view.layoutParams is RecyclerView.LayoutParams && view !is CategoryView) {
                outRect.set(0, AutoSizeEtx.dp(8f), 0, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }

    /**
     * Registers one binder per item class held in the translator's queue: ForwardMessageObject
     * messages, TimelineTranslator.IntWrapper entries and CategoryStWarp cards. The pagerHost
     * gives the holders their way back into this view.
     */
    private class TimelineAdapter(
        context: Context, private val timelineView: TimelineView, pagerHost: PagerHost
    ) : MultiTypeAdapter(pagerHost) {
        init {
            registerHolderFactory(MultiTypeHolderFactory(ForwardMessageObject::class.java))
            registerHolderFactory(SimpleHolderFactory(TimelineTranslator.IntWarp::class.java))
            registerHolderFactory(
                CategoryHolderFactory(
                    context,
                    timelineView,
                    CategoryStWarp::class.java
                )
            )
        }

        /**
         * Each registerSubViewTypeSelection call registers a predicate on
         * ForwardMessageObject.type and returns a sub view type id, and createHolder compares
         * against those ids. A single id covers several raw types where the predicate accepts more
         * than one value.
         */
        private class MultiTypeHolderFactory(c: Class<*>?) : ItemBinder(c) {
            val typeNineId =
                registerSubViewTypeSelection { (it as ForwardMessageObject).type == 9 }
            val typeTwoFourteenId = registerSubViewTypeSelection {
                val type: Int = (it as ForwardMessageObject).type
                type == 2 || type == 14
            }
            val typeTwelveId =
                registerSubViewTypeSelection { (it as ForwardMessageObject).type == 12 }
            val typeFourId =
                registerSubViewTypeSelection { (it as ForwardMessageObject).type == 4 }
            val typeFiveId =
                registerSubViewTypeSelection { (it as ForwardMessageObject).type == 5 }
            val typeZeroOneThreeId = registerSubViewTypeSelection {
                val type: Int = (it as ForwardMessageObject).type
                type == 0 || type == 1 || type == 3
            }

            /**
             * For example, a message whose type is 14 matches the typeTwoFourteenId predicate and
             * gets a VoiceCard. A view type equal to none of the six ids falls through to
             * UnsupportedCard.
             */
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                return if (viewType == typeNineId) {
                    TimelineFileHolder(parent)
                } else if (viewType == typeTwoFourteenId) {
                    VoiceCard(parent)
                } else if (viewType == typeTwelveId) {
                    TimelineContactHolder(parent)
                } else if (viewType == typeFourId) {
                    TimelineMapHolder(parent)
                } else if (viewType == typeFiveId) {
                    RoundVideoCard(parent)
                } else if (viewType == typeZeroOneThreeId) {
                    TimelineMediaHolder(parent)
                } else {
                    UnsupportedCard(parent)
                }
            }
        }

        /**
         * Every IntWrapper item is rendered with the same TimelineEmptyHolder, whatever its value.
         */
        private class SimpleHolderFactory(c: Class<*>?) : ItemBinder(c) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                return TimelineEmptyHolder(parent)
            }
        }

        private class CategoryHolderFactory(
            private val context: Context,
            private val timelineView: TimelineView,
            c: Class<*>?
        ) : ItemBinder(c) {
            /**
             * The CategoryView is built in code rather than inflated from XML, so the skin is
             * applied to it explicitly before it is wrapped in a holder.
             */
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val categoryView = CategoryView(context)
                SkinHelper.skinViewDynamic(LayoutInflater.from(context), categoryView)

                return CategoryViewHolder(categoryView, timelineView)
            }

            private class CategoryViewHolder(
                private val categoryView: CategoryView,
                private val timelineView: TimelineView
            ) : BaseViewHolder(categoryView) {
                /**
                 * Gets the header label from getSearchTypeLabel, which gives null for any type
                 * other than group, channel or bot. The click listener is set again on every bind,
                 * so a recycled view always reports to this TimelineView.
                 */
                fun bindCategory(data: CategoryStWarp) {
                    super.onBindData(data)
                    categoryView.bindCategory(
                        timelineView.getSearchTypeLabel(data.category),
                        data.category,
                        data.categorySt
                    )
                    categoryView.setCategoryClickListener(timelineView)
                }

                /**
                 * The cast assumes the binder only receives CategoryStWarp items; any other item
                 * type would throw a ClassCastException here.
                 */
                override fun onBindData(data: Any?) {
                    bindCategory(data as CategoryStWarp)
                }
            }
        }
    }

    /**
     * Holds the feed's data and state: the translationQueue shown by the adapter, paging flags
     * such as isEnd, isLoading, isFailed, isFromTop and page, and the refreshCount LiveData. It is
     * built from the host fragment's storage, controller and connection manager.
     */
    private val timelineViewModel =
        TimelineTranslator(
            fragment.getMessagesStorage(),
            fragment.getMessagesController(),
            fragment.getConnectionsManager()
        )
    private val binding: LayoutTimelineContentBinding
    /**
     * Created on first use; only hideItem uses it.
     */
    private val messageCollectManager by lazy { ForwardHelper() }
    /**
     * Created on first use; only deleteItem uses it.
     */
    private val messageCommentHelper by lazy {
        DiscussionOpener(
            fragment.getMessagesController(),
            fragment.getConnectionsManager()
        )
    }
    /**
     * Full-screen placeholder, created at most once by getOrCreateLoadingView and added to
     * binding.container. It is shown while the queue is empty.
     */
    private var emptyView: StickerEmptyView? = null
    private var isShown = false
    /**
     * One shared instance, so that removeCallbacks in the settings handler can cancel a run that
     * has been posted but has not started yet.
     */
    private val scrollRunnable: Runnable
    /**
     * True from the moment checkTranslate posts scrollRunnable until translateVisibleItems starts.
     * While it is true, further checkTranslate calls post nothing.
     */
    private var translatePending = false
    private var needsTranslateCheck = false
    /**
     * Taken from the first checkTranslate call of a pending run. A later force=true call that
     * arrives while a run is already pending does not change it.
     */
    private var forceTranslate = false
    /**
     * Time of the last post in checkTranslate, used to decide between posting at once and posting
     * with a delay.
     */
    private var lastTranslateTime: Long = 0

    init {
        // Inflates the layout with this view as parent and attaches it, so binding.root and the
        // child views live inside this frame.
        binding = LayoutTimelineContentBinding.inflate(LayoutInflater.from(context), this, true)
        // The refresh-count badge is restyled whenever the skin changes, because its rounded
        // background uses a theme colour.
        SkinViewHelper.attachSkinViewDynamic(binding.refreshMsgCount) {
            styleRefreshCount(
                binding.refreshMsgCount
            )
        }
        // Sends the translator's load callbacks (onStart and onError) to this view.
        timelineViewModel.setCallback(this)
        val timelineLayoutManager = TimelineLayoutManager(context, this)
        binding.timelineRecycler.layoutManager = timelineLayoutManager
        binding.timelineRecycler.itemAnimator = null
        // Built here because it needs the layout manager created just above, and it reads the
        // visible range from that manager when it runs.
        scrollRunnable = Runnable { translateVisibleItems(timelineLayoutManager) }
        binding.timelineRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Every scroll step asks for a translate check. If the last post was less than a
                // second ago, the run is delayed by 150 ms, and translatePending drops repeated
                // requests in between.
                checkTranslate(false, 150)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        })
        val pagerHost = createTimelineCallback()
        val timelineAdapter =
            TimelineAdapter(context, this, pagerHost)
        // Only structural changes set needsTranslateCheck. Item-range-changed events are ignored,
        // so the notifyRangeChanged calls made after translation results arrive do not start
        // another translate pass.
        timelineAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                needsTranslateCheck = true
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                needsTranslateCheck = true
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                needsTranslateCheck = true
            }

            override fun onChanged() {
                needsTranslateCheck = true
            }
        })
        binding.timelineRecycler.adapter = timelineAdapter
        binding.timelineRecycler.addItemDecoration(TimelineSpacingDecoration())
        // Tints the refresh layout's background according to whether the user is pulling down at
        // the top or pulling up at the bottom.
        binding.timelineRefresh.setOnMultiListener(object : SimpleMultiListener() {
            override fun onStateChanged(
                refreshLayout: RefreshLayout,
                oldState: RefreshState,
                newState: RefreshState
            ) {
                if (newState == RefreshState.PullDownToRefresh) {
                    binding.timelineRefresh.setBackgroundColor(
                        Theme.getColor(
                            Theme.key_windowBackgroundWhite
                        )
                    )
                } else if (newState == RefreshState.PullUpToLoad) {
                    binding.timelineRefresh
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.divider
                            )
                        )
                }
            }
        })
        binding.timelineRefresh.setEnableRefresh(true)
        binding.timelineRefresh.setEnableAutoLoadMore(true)
        // isEnd is read once here, at construction. onError may later pass false to the same call.
        binding.timelineRefresh.setEnableLoadMore(timelineViewModel.end)
        // The first listener restarts loading with startLoad and the second pages on with
        // loadMore(true). Both go straight to the translator.
        binding.timelineRefresh.setOnRefreshListener { refreshLayout: RefreshLayout -> timelineViewModel.startLoad() }
        binding.timelineRefresh.setOnLoadMoreListener { refreshLayout: RefreshLayout -> timelineViewModel.startLoad(true) }

        // Links the queue to the adapter, so that notifyRangeChanged on the queue redraws the
        // matching rows.
        timelineViewModel.translationQueue.attachAdapter(timelineAdapter)

        // Scrolls to the top before reloading, so the new first page is the one on screen.
        binding.refreshIcon.setOnClickListener { v: View? ->
            binding.timelineRecycler.scrollToPosition(0)
            timelineViewModel.startLoad()
        }
    }

    /**
     * Receives refreshCount values; they are handled in onRefreshCountChanged.
     */
    private val translatingObserver = Observer<Int> { count -> onRefreshCountChanged(count) }

    /**
     * Receives the subscription state from ChannelRepository; a true value scrolls to the top and
     * reloads.
     */
    private val translateGuideObserver = Observer<Boolean> { b -> onScrollToTopRequested(b) }

    /**
     * Told whether this view counts as visible, through updateFaceState.
     */
    var timeLineViewFace: VisibilityCallback? = null

    /**
     * Returns the shared placeholder. When progress is false it never creates one, so callers that
     * only want to hide it get null if it was never built. It starts hidden, with the title and
     * subtitle gone and the flicker loading view inserted as its first child, so only the loading
     * shimmer can show.
     */
    fun getOrCreateLoadingView(progress: Boolean = true): StickerEmptyView? {
        if (emptyView == null && progress) {
            val context = context
            if (context != null) {
                val flicker = FlickerLoadingView(context)
                flicker.setViewType(1)
                emptyView = StickerEmptyView(context, flicker, 1)
                emptyView!!.title.visibility = GONE
                emptyView!!.subtitle.visibility = GONE
                emptyView!!.visibility = GONE
                emptyView!!.addView(flicker, 0)
                emptyView!!.showProgress(false)
                emptyView!!.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                binding.container.addView(emptyView, LayoutParamsFactory.createFrame(-1, -1, 17))
            }
        }
        return emptyView
    }

    fun releaseResources() {
    }

    /**
     * Cancels a load that is still running and calls onError(null), which takes the UI out of its
     * loading state without logging or showing a bulletin. It then drops the LiveData observers;
     * the NotificationCenter observers stay until the view is detached.
     */
    fun release() {
        if (timelineViewModel.isLoading) {
            timelineViewModel.cancelLoad()
            onError(null)
        }
        unregisterObservers()
    }

    /**
     * Reloads from the top unless the last load failed and less than an hour has passed since the
     * stored time. For example, after a failure a return 20 minutes later keeps the current state,
     * while one 61 minutes later (over 3600000 ms) reloads. The time is stored per selected
     * account and is only updated when a reload happens.
     */
    fun onEnterTimeline() {
        isShown = true
        val sp = MessagesController.getMainSettings(UserConfig.selectedAccount)
        val lastTime = sp.getLong("last_show_time_ms", 0)
        if (!timelineViewModel.failed || System.currentTimeMillis() - lastTime > 3600000) {
            binding.timelineRecycler.scrollToPosition(0)
            timelineViewModel.startLoad()
            sp.edit().putLong("last_show_time_ms", System.currentTimeMillis()).apply()
        }
        showTranslateGuide()
        updateFaceState()
    }

    /**
     * When the queue is empty, the placeholder is shown without progress. Otherwise the
     * placeholder is hidden and the refresh layout is finished, either on the top-pull side or the
     * bottom-pull side depending on its current state, with a different call depending on isEnd. A
     * null error, as passed by release, skips both the log entry and the bulletin.
     */
    override fun onError(e: Throwable?) {
        if (timelineViewModel.translationQueue.isEmpty()) {
            val emptyView = getOrCreateLoadingView()
            if (emptyView != null) {
                emptyView.visibility = VISIBLE
                emptyView.showProgress(false)
            }
        } else {
            val v = getOrCreateLoadingView(false)
            if (v != null) {
                v.showProgress(false)
                v.visibility = GONE
            }
            // These four states cover the top-pull side of the refresh layout; the else-if branch
            // below checks the four bottom-pull states.
            if (binding.timelineRefresh.state == RefreshState.Refreshing
                || binding.timelineRefresh.state == RefreshState.PullDownToRefresh
                || binding.timelineRefresh.state == RefreshState.ReleaseToRefresh
                || binding.timelineRefresh.state == RefreshState.RefreshReleased
            ) {
                if (timelineViewModel.end) {
                    binding.timelineRefresh.finishRefresh()
                } else {
                    binding.timelineRefresh.setEnableLoadMore(false)
                    binding.timelineRefresh.finishRefreshWithNoMoreData()
                }
            } else if (binding.timelineRefresh.state == RefreshState.Loading || binding.timelineRefresh.state == RefreshState.PullUpToLoad || binding.timelineRefresh.state == RefreshState.ReleaseToLoad || binding.timelineRefresh.state == RefreshState.LoadReleased
            ) {
                if (timelineViewModel.end) {
                    binding.timelineRefresh.finishLoadMore()
                } else {
                    binding.timelineRefresh.setEnableLoadMore(false)
                    binding.timelineRefresh.finishLoadMoreWithNoMoreData()
                }
            }
        }
        if (e != null) {
            FileLog.e(e)
            BulletinFactory.of(fragment).createErrorBulletin(
                LocaleController.getString(
                    "LoadFailed",
                    R.string.LoadFailed
                )
            ).show()
        }
        showTranslateGuide()
        updateFaceState()
    }

    /**
     * When the queue is empty, the placeholder is shown with its progress shimmer. Otherwise the
     * placeholder is hidden and, unless the layout is already in one of the listed pull states,
     * one of two layout calls is made, chosen by whether the load began from the top.
     */
    override fun onStart() {
        if (timelineViewModel.translationQueue.isEmpty()) {
            val emptyView = getOrCreateLoadingView()
            if (emptyView != null) {
                emptyView.visibility = VISIBLE
                emptyView.showProgress(true)
            }
        } else {
            val v = getOrCreateLoadingView(false)
            if (v != null) {
                v.showProgress(false)
                v.visibility = GONE
            }
            if (timelineViewModel.fromTop) {
                if (binding.timelineRefresh.state != RefreshState.Refreshing
                    && binding.timelineRefresh.state != RefreshState.PullDownToRefresh
                    && binding.timelineRefresh.state != RefreshState.ReleaseToRefresh
                    && binding.timelineRefresh.state != RefreshState.RefreshReleased
                ) {
                    binding.timelineRefresh.autoRefreshAnimationOnly()
                }
            } else {
                if (binding.timelineRefresh.state != RefreshState.Loading
                    && binding.timelineRefresh.state != RefreshState.PullUpToLoad
                    && binding.timelineRefresh.state != RefreshState.ReleaseToLoad
                    && binding.timelineRefresh.state != RefreshState.LoadReleased
                ) {
                    binding.timelineRefresh.autoLoadMoreAnimationOnly()
                }
            }
        }
    }

    /**
     * Does nothing when the session has no link name; otherwise it opens a URL built from that
     * link name.
     */
    override fun onSessionClicked(
        sessionView: View,
        categorySt: CategorySt,
        sessionSt: SessionSt
    ) {
        if (sessionSt.linkName != null) {
            Browser.openUrl(sessionView.context, "https://t.me/" + sessionSt.linkName)
        }
    }

    /**
     * Opens the detail screen filtered by category label, tag category and tag. Only the first
     * language of the card's filter is passed on; for example, a language filter of en and de
     * passes only en.
     */
    override fun onTagClicked(
        sessionView: View,
        categorySt: CategorySt,
        tag: String,
        tagCategory: String?,
        categoryLabel: String?
    ) {
        val bundle = Bundle()
        bundle.putString("category", categoryLabel)
        bundle.putString("tag_category", tagCategory)
        bundle.putString("tag", tag)
        val filter = categorySt.filter
        if (filter != null) {
            val language: List<String>? = filter.get("language")
            if (language != null && !language.isEmpty()) {
                bundle.putString("language", language.get(0))
            }
        }
        fragment.presentFragment(ExploreDetailFragment(bundle))
    }

    /**
     * Same as onTagClicked but without any tag fields, so the detail screen is filtered by
     * category and language only.
     */
    override fun onMoreClick(sessionView: View, categorySt: CategorySt, category: String?) {
        val bundle = Bundle()
        bundle.putString("category", category)
        val filter = categorySt.filter
        if (filter != null) {
            val language: List<String>? = filter.get("language")
            if (language != null && !language.isEmpty()) {
                bundle.putString("language", language.get(0))
            }
        }
        fragment.presentFragment(ExploreDetailFragment(bundle))
    }

    /**
     * Observers added with observeForever are not tied to a lifecycle, so each one must be removed
     * in unregisterObservers, which runs on detach and on release.
     */
    private fun registerObservers() {
        timelineViewModel.refreshCount.observeForever(translatingObserver)
        ChannelRepository.getSubscriptionState().observeForever(translateGuideObserver)
    }

    private fun unregisterObservers() {
        timelineViewModel.refreshCount.removeObserver(translatingObserver)
        ChannelRepository.getSubscriptionState().removeObserver(translateGuideObserver)
    }

    /**
     * Subscribes to the four translation-related notifications for as long as the view is
     * attached; onDetachedFromWindow removes the same four.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        fragment.getNotificationCenter()
            .addObserver(this, NotificationCenter.timelineTranslating)
        fragment.getNotificationCenter().addObserver(this, NotificationCenter.timelineTranslate)
        fragment.getNotificationCenter()
            .addObserver(this, NotificationCenter.timelineTranslateSetting)
        fragment.getNotificationCenter().addObserver(this, NotificationCenter.aiTranslated)
        registerObservers()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        fragment.getNotificationCenter()
            .removeObserver(this, NotificationCenter.timelineTranslating)
        fragment.getNotificationCenter().removeObserver(this, NotificationCenter.timelineTranslate)
        fragment.getNotificationCenter()
            .removeObserver(this, NotificationCenter.timelineTranslateSetting)
        fragment.getNotificationCenter().removeObserver(this, NotificationCenter.aiTranslated)
        unregisterObservers()
    }

    /**
     * Each notification id is handled separately, and args[0] is always cast to MessageObject.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.timelineTranslating) {
            val messageObject = args[0] as MessageObject
            // A row is redrawn in translating state (setDataNoCheck with 2) when its own message
            // matches by hash, or when the message inside it that it replies to matches. Rows
            // whose hashes match neither are left as they are.
            ViewHolderHelper.forEachViewHolder(binding.timelineRecycler) { holder: RecyclerView.ViewHolder ->
                if (holder is TimelineMessageHolder) {
                    val data = holder.data as ForwardMessageObject?
                    if (data != null) {
                        if (data.makeHash() != messageObject.makeHash()) {
                            // the translating message may be the reply shown inside this item
                            val replyMessageObject = data.replyMessageObject
                            if (replyMessageObject != null && replyMessageObject.makeHash() == messageObject.makeHash()) {
                                holder.setDataNoCheck(data, 2)
                            }
                        } else {
                            holder.setDataNoCheck(data, 2)
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.timelineTranslate) {
            val messageObject = args[0] as MessageObject
            timelineViewModel.applyTranslation(
                messageObject,
                MessageObject.TRANSLATABLE_TIMELINE_DEFAULT_FLAG or MessageObject.TRANSLATABLE_TIMELINE_FLAG
                        or MessageObject.TRANSLATABLE_OP_SET,
                1
            )
        } else if (id == NotificationCenter.aiTranslated) {
            val messageObject = args[0] as MessageObject
            val childCount = binding.timelineRecycler.childCount
            // The result is only applied when rows are attached. Once it is applied, the positions
            // of the first and last attached children are redrawn and the recycler's cached views
            // are cleared, so off-screen views are bound again instead of being reused with stale
            // text.
            if (childCount > 0) {
                val startIndex = binding.timelineRecycler.getChildAdapterPosition(
                    binding.timelineRecycler.getChildAt(0)
                )
                val endIndex = binding.timelineRecycler.getChildAdapterPosition(
                    binding.timelineRecycler.getChildAt(childCount - 1)
                )
                timelineViewModel.applyTranslationResult(
                    messageObject,
                    MessageObject.TRANSLATABLE_TIMELINE_DEFAULT_FLAG or MessageObject.TRANSLATABLE_TIMELINE_FLAG
                            or MessageObject.TRANSLATABLE_REFRESH_FLAG or MessageObject.TRANSLATABLE_OP_SET
                )
                if (startIndex >= 0 && startIndex <= endIndex) {
                    timelineViewModel.translationQueue.notifyRangeChanged(startIndex, endIndex, 1)
                }
                RecyclerViewChildren.getRecycler(binding.timelineRecycler).clear()
            }
        } else if (id == NotificationCenter.timelineTranslateSetting) {
            // When the timeline setting is turned on, a forced translate check runs and the guide
            // may show.
            if (TranslationManager.getInstance().isTimelineEnabled) {
                checkTranslate(true)
                showTranslateGuide()
            } else {
                // When it is turned off, any pending translate run is cancelled and the flags of
                // all queued items are reset to the default. Only the attached range is redrawn,
                // and only when its positions are ordered and within the queue size.
                translatePending = false
                removeCallbacks(scrollRunnable)
                timelineViewModel.updateAllTranslations(
                    MessageObject.TRANSLATABLE_TIMELINE_DEFAULT_FLAG or MessageObject.TRANSLATABLE_OP_SET
                )
                val childCount = binding.timelineRecycler.childCount
                if (childCount > 0) {
                    val startIndex = binding.timelineRecycler.getChildAdapterPosition(
                        binding.timelineRecycler.getChildAt(0)
                    )
                    val endIndex = binding.timelineRecycler.getChildAdapterPosition(
                        binding.timelineRecycler.getChildAt(childCount - 1)
                    )
                    if (startIndex <= endIndex && endIndex < timelineViewModel.translationQueue.size) {
                        timelineViewModel.translationQueue.notifyRangeChanged(startIndex, endIndex, 1)
                    }
                    RecyclerViewChildren.getRecycler(binding.timelineRecycler).clear()
                }
            }
        }
    }

    /**
     * For a non-zero count, the badge shows the formatted count for 1500 ms. The LiveData is then
     * set back to 0, which arrives here again and is ignored, so the same count is never shown
     * twice.
     */
    private fun onRefreshCountChanged(integer: Int) {
        if (integer != 0) {
            binding.refreshMsgCount.visibility = VISIBLE
            binding.refreshMsgCount.text =
                String.format(LocaleController.getString(R.string.refresh_msg_count), integer)
            binding.root.postDelayed({ binding.refreshMsgCount.visibility = GONE }, 1500)
            timelineViewModel.refreshCount.postValue(0)
        }
    }

    /**
     * Handles a true value once: it scrolls to the top, reloads, and writes false back so that the
     * same request does not fire again.
     */
    private fun onScrollToTopRequested(aBoolean: Boolean) {
        if (aBoolean) {
            binding.timelineRecycler.scrollToPosition(0)
            timelineViewModel.startLoad()
            ChannelRepository.setSubscriptionState(false)
        }
    }

    /**
     * Translates the visible rows plus five rows on each side, clamped to the queue. For example,
     * with rows 3 to 7 visible and a queue of 10, the range is 0 (from 3 − 5) to 9 (7 + 5 = 12,
     * capped at size − 1).
     */
    private fun translateVisibleItems(layoutManager: TimelineLayoutManager) {
        translatePending = false
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (firstVisible != -1 && lastVisible != -1) {
            // also translate a few items around the visible range
            val start = maxOf(0, firstVisible - 5)
            val end = minOf(timelineViewModel.translationQueue.size - 1, lastVisible + 5)
            if (start <= end) {
                // Only MessageObject entries are translated; category cards and wrapper entries
                // are skipped. A message or its reply marked UNTRANSLATABLE_FLAG is skipped unless
                // forceTranslate is set.
                for (index in start..end) {
                    val item = timelineViewModel.translationQueue[index]
                    if (item is MessageObject) {
                        if (forceTranslate || !MessageObject.isFlag(item.translateFlag, MessageObject.UNTRANSLATABLE_FLAG)) {
                            startTimelineTranslation(item, true)
                        }
                        val replyMessageObject = item.replyMessageObject
                        if (replyMessageObject != null && (forceTranslate
                                    || !MessageObject.isFlag(replyMessageObject.translateFlag, MessageObject.UNTRANSLATABLE_FLAG))
                        ) {
                            startTimelineTranslation(item.replyMessageObject, true)
                        }
                    }
                }
            }
            // Force is cleared only after a real visible range has been found. If there was none,
            // the force request stays for the next run.
            forceTranslate = false
        }
    }

    /**
     * needsTranslateCheck is cleared even when timeline translation is off. A run is posted at
     * once if more than 1000 ms have passed since the last post; otherwise it waits `delay` ms, so
     * a call with the default delay still runs on a later main-thread pass.
     */
    fun checkTranslate(force: Boolean, delay: Long = 0) {
        needsTranslateCheck = false
        if (!TranslationManager.getInstance().isTimelineEnabled) {
            return
        }
        if (!translatePending) {
            translatePending = true
            forceTranslate = force
            val now = System.currentTimeMillis()
            if (now - lastTranslateTime > 1000) {
                post(scrollRunnable)
            } else {
                postDelayed(scrollRunnable, delay)
            }
            lastTranslateTime = now
        }
    }

    /**
     * Gives the holders a way to call back into this view. Most callbacks pass straight through to
     * the translator, the translation manager or another screen; the ones with their own logic are
     * commented below.
     */
    fun createTimelineCallback(): PagerHost {
        return object : PagerHost {
            override fun getFragment(): BaseFragment {
                return this@TimelineView.fragment
            }

            override fun getContainer(): FrameLayout {
                return this@TimelineView
            }

            override fun updateItem(forwardMessageObject: ForwardMessageObject, pos: Int) {
                timelineViewModel.registerTranslation(forwardMessageObject, pos)
            }

            override fun removeItem(
                forwardMessageObject: ForwardMessageObject
            ) {
                // The counterpart is read from the second half of translationPair. A report is
                // only sent when that counterpart has a messageOwner, is translated, and the AI
                // translation is not currently shown for it.
                val current = forwardMessageObject.translationPair?.second as ForwardMessageObject?
                if (current == null || current.messageOwner == null || !current.translated || AiTranslationManager.isTranslationShown(
                        current
                    )
                ) {
                    return
                }
                reportTranslation(
                    current,
                    forwardMessageObject,
                    current.messageOwner.translatedToLanguage
                )
            }

            /**
             * Adds UNTRANSLATABLE_FLAG to the message's existing flags, and to its reply's flags
             * if it has one. translateVisibleItems checks this flag, so both stop being translated
             * on scroll until a forced check runs.
             */
            override fun selectItem(forwardMessageObject: ForwardMessageObject) {
                timelineViewModel.applyTranslation(
                    forwardMessageObject,
                    forwardMessageObject.translateFlag or MessageObject.UNTRANSLATABLE_FLAG or MessageObject.TRANSLATABLE_OP_SET,
                    1
                )
                forwardMessageObject.replyMessageObject?.let {
                    timelineViewModel.applyTranslation(
                        it,
                        it.translateFlag or MessageObject.UNTRANSLATABLE_FLAG or MessageObject.TRANSLATABLE_OP_SET,
                        1
                    )
                }
            }

            /**
             * Clears the current translation state and then starts a new translation, without
             * force, for the message and for its reply if it has one.
             */
            override fun pinItem(forwardMessageObject: ForwardMessageObject) {
                forwardMessageObject.updateTranslation(
                    false,
                    MessageObject.TRANSLATABLE_OP_NO
                )
                startTimelineTranslation(forwardMessageObject)
                forwardMessageObject.replyMessageObject?.let {
                    startTimelineTranslation(
                        it
                    )
                }
            }

            override fun hideItem(forwardMessageObject: ForwardMessageObject) {
                val items = ArrayList<MessageObject>()
                // A grouped album is handed over as all of its messages; a single message is
                // handed over alone.
                if (forwardMessageObject.children.isEmpty()) {
                    items.add(forwardMessageObject)
                } else {
                    items.addAll(forwardMessageObject.children)
                }
                messageCollectManager.forwardMessages(null, this@TimelineView, items)
            }

            override fun refresh() {
                fragment.presentFragment(ChannelSettingFragment())
            }

            /**
             * Uses only the first CategoryStWarp found in the queue. If the queue holds none,
             * nothing opens.
             */
            override fun reloadAll() {
                var bundle: Bundle? = null
                for (item in timelineViewModel.translationQueue) {
                    if (item is CategoryStWarp) {
                        val b = Bundle()
                        b.putString("category", item.category)
                        val filter = item.categorySt.filter
                        if (filter != null) {
                            val language: List<String>? =
                                filter.get("language")
                            if (language != null && !language.isEmpty()) {
                                b.putString("language", language.get(0))
                            }
                        }
                        bundle = b
                        break
                    }
                }
                if (bundle == null) {
                    return
                }
                fragment.presentFragment(ExploreDetailFragment(bundle))
            }

            override fun moveItem(forwardMessageObject: ForwardMessageObject, pos: Int) {
                timelineViewModel.unregisterTranslation(forwardMessageObject, pos)
            }

            /**
             * Opens the discussion for the message through the lazily created helper, as long as
             * the fragment returns a controller.
             */
            override fun deleteItem(forwardMessageObject: ForwardMessageObject) {
                if (this@TimelineView.fragment.getMessagesController() !== null) {
                    messageCommentHelper.openDiscussion(forwardMessageObject, this@TimelineView.fragment)
                }
            }
        }
    }

    /**
     * Notifies the manager of a timeline update for this dialog and message, then starts the
     * translation through summaryHelper. The force argument is passed through unchanged.
     */
    fun startTimelineTranslation(message: MessageObject, force: Boolean = false) {
        val translationManager = TranslationManager.getInstance()
        translationManager.notifyTimelineUpdate(message.dialogId, message.id)
        translationManager.summaryHelper.startTranslation(message, force)
    }

    /**
     * The notification uses the dialog and id of `from`, and the report goes through
     * timelineHelper with the language string passed in by the caller.
     */
    private fun reportTranslation(
        from: MessageObject,
        result: MessageObject,
        offerToReport: String?
    ) {
        val translationManager = TranslationManager.getInstance()
        translationManager.notifySummaryUpdate(from.dialogId, from.id)
        translationManager.timelineHelper.reportTranslation(from, result, offerToReport)
    }

    /**
     * Reports visible only when the feed has been entered and the translator is on page 0.
     */
    fun updateFaceState() {
        timeLineViewFace?.setVisible(isShown && timelineViewModel.currentPage == 0)
    }

    /**
     * Lowercases with Locale.ROOT so that matching does not depend on the device locale; for
     * example, "Channel" and "CHANNEL" both map to the channel label. Any other type gives null.
     */
    fun getSearchTypeLabel(type: String): String? {
        when (type.lowercase(Locale.ROOT)) {
            "group" -> return LocaleController.getString("explore_search_group", R.string.explore_search_group)
            "channel" -> return LocaleController.getString("explore_search_channel", R.string.explore_search_channel)
            "bot" -> return LocaleController.getString("explore_search_bot", R.string.explore_search_bot)
        }
        return null
    }

    /**
     * Keeps the recycler's current left and right padding, sets the top to 0 and the bottom to the
     * given value. With clipToPadding off, rows can scroll into the bottom padding.
     */
    fun setTimelinePadding(left: Int, top: Int, bottom: Int) {
        binding.timelineRecycler
            .setPadding(binding.timelineRecycler.paddingLeft, 0, binding.timelineRecycler.paddingRight, bottom)
        binding.timelineRecycler.clipToPadding = false
    }

    /**
     * Shown at most once: the stored flag is cleared before the dialog appears, so the guide will
     * not return even if the dialog never shows. The guide requires timeline translation to be on,
     * the feed to have been entered, and page 0.
     */
    private fun showTranslateGuide() {
        if (!TranslationManager.getInstance().isTimelineEnabled) {
            return
        }
        if (!isTranslateGuideEnabled || !isShown) {
            return
        }
        if (timelineViewModel.currentPage != 0) {
            return
        }
        isTranslateGuideEnabled = false
        var dialog: Dialog? = null
        // closes the guide on its own a few seconds after it is shown
        val finish = Runnable {
            val shownDialog = dialog
            if (shownDialog != null && shownDialog.isShowing) shownDialog.dismiss()
        }
        val guideDialog = MessageDialog.MessageDialogBuilder(
            context,
            ContextCompat.getDrawable(context, R.drawable.icon_stop_loading),
            LocaleController.getString("TimelineTranslateGuideDes", R.string.TimelineTranslateGuideDes)
        )
            .setTitle(LocaleController.getString("TimelineTranslateGuideTitle", R.string.TimelineTranslateGuideTitle))
            .setConfirmButton(
                LocaleController.getString("LanmerexDialogBtnKnow", R.string.LanmerexDialogBtnKnow)
            ) { lanmerexDialog: MessageDialog, _: View ->
                AndroidUtilities.cancelRunOnUIThread(
                    finish
                )
                lanmerexDialog.dismiss()
            }.create()
        dialog = guideDialog

        guideDialog.setOnShowListener { _: DialogInterface? ->
            AndroidUtilities.runOnUIThread(
                finish,
                5000
            )
        }
        guideDialog.show()
    }

    /**
     * The placeholder only exists after its first use, so skin colours are reapplied only when it
     * has been created.
     */
    override fun applySkin() {
        super.applySkin()
        if (emptyView != null) {
            emptyView!!.refreshColor()
            emptyView!!.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        }
    }

    companion object {
        /**
         * Gives the badge a pill-shaped background in the theme's add-button colour.
         */
        private fun styleRefreshCount(view: TextView) {
            val color = Theme.getColor(Theme.key_featuredStickers_addButton)
            val background = DrawableFactory.createRoundedDrawable(color, AutoSizeEtx.dpf2(100f), 0, 0)
            view.background = background
        }

        /**
         * Stored in SettingsProvider preferences and defaults to true. Because it lives in the
         * companion object, every TimelineView shares the same flag.
         */
        var isTranslateGuideEnabled: Boolean
            get() = SettingsProvider.getPreferences().getBoolean("guide_timeline_translate", true)
            set(enabled) {
                SettingsProvider.getPreferences().edit()
                    .putBoolean("guide_timeline_translate", enabled)
                    .apply()
            }
    }
}
