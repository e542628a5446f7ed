/*
 * Shows one search service's results for a single execution as a pull-to-refresh list. The
 * fragment reads its execution id, service id, account and a SearchListener controller from its
 * arguments, and registers as a result listener while its view exists. On each matching callback
 * it re-reads the page state through query, then either patches one changed item or replaces the
 * whole list in items, which feeds the MultiTypeAdapter. Depending on that state it shows the
 * list, a loading shimmer, or an empty or timeout view with an action button. Rows are bound back
 * through bindItem by SearchResultHolder, and refresh and load-more gestures are forwarded to the
 * controller.
 */
package com.lanmerex.search

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.life.ServerBus

import app.search.state.SearchResultPageState
import app.bot.session.ProviderType as SearchSource
import app.bot.session.SearchState as SearchStage2
import app.bot.session.ChatType as ResultType
import app.search2.UnifiedSearchResultItem

import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import app.ui2.LayoutParamsFactory

import app.ui.text.GradientBadgeDrawable
import app.common.DensityUtils
import com.scwang.smart.refresh.layout.constant.RefreshState

import org.telegram.group.R
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.UserObject
import org.telegram.messenger.regular.databinding.FragmentSearchServiceResultPageBinding
import org.telegram.messenger.regular.databinding.ItemSearchServiceResultBinding
import org.telegram.tgnet.TLObject
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

class SearchServiceResultFragment : Fragment(), SearchPageHost.Listener {

    /**
     * Non-null only between onCreateView and onDestroyView. Every method that touches views
     * returns early when it is null, including posted callbacks that run after the view is gone.
     */
    private var binding: FragmentSearchServiceResultPageBinding? = null
    /**
     * Looked up in ServerBus under the server name argument. When nothing is registered it stays
     * null, so currentResult returns null and the page shows no results.
     */
    private var controller: SearchPageHost? = null
    /**
     * Together with serviceId, this names the result the page shows and filters onResult
     * callbacks. It is empty when the argument is missing.
     */
    private var executionId: String = ""
    private var serviceId: String = ""
    private var currentAccount: Int = 0
    private val adapter = MultiTypeAdapter(AdapterDataSource())
    /**
     * Attached to the adapter in setupViews, so edits to this list reach the RecyclerView through
     * that adapter.
     */
    private val items = NotifyingList<Any>()

    /**
     * Session id and resultRevision of the last result applied by applyResult. Null and -1 mean
     * nothing has been applied yet, so the next result always replaces the list.
     */
    private var lastCursor: String? = null
    private var lastPageIndex: Long = -1L

    /**
     * Created in addStateViews and added to stateContainer; null until then.
     */
    private var loadingView: FlickerLoadingView? = null
    private var emptyView: StickerEmptyView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            executionId = it.getString("execution_id").orEmpty()
            serviceId = it.getString("service_id").orEmpty()
            currentAccount = it.getInt("current_account")
            // The cast throws if the bus holds a value of another type, while a missing entry
            // leaves controller null.
            controller = ServerBus.getInstance().get(it.getString("server_name").orEmpty())?.getValue<Any?>() as SearchPageHost?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchServiceResultPageBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Unregisters first so no new onResult arrives during teardown, then detaches items and
        // the adapter before dropping the binding.
        controller?.unregisterSubPage(this)
        items.attach(null)
        binding?.resultRecycler?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and the adapter are set up before registering, so a callback that arrives at once
        // finds the list attached. updateUi then shows any result the controller already holds.
        setupViews()
        controller?.registerSubPage(this)
        updateUi()
    }

    override fun onPageChanged(executionId: String, serviceId: String) {
        // Callbacks for other executions or services are ignored.
        if (executionId != this.executionId || serviceId != this.serviceId) return
        val page = binding ?: return
        // Posting moves the work onto the UI thread. updateUi checks binding again because the
        // view may be destroyed before the runnable runs.
        page.root.post {
            updateUi()
        }
    }

    override fun onPagesCleared() {
        val page = binding ?: return
        page.root.post {
            // Resets the cursor and revision so the next result counts as new and replaces the
            // list. It then clears the rows, closes any running refresh or load, and hides
            // everything.
            lastCursor = null
            lastPageIndex = -1L
            items.replaceData(emptyList<UnifiedSearchResultItem>())
            updateRefreshState()
            hideStateViews()
        }
    }

    private fun setupViews() {
        val page = binding ?: return
        addStateViews()
        registerHolders()
        // registerHolders runs before the adapter reaches the RecyclerView, so the first layout
        // already has a binder for UnifiedSearchResultItem rows.
        items.attach(adapter)

        page.resultRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        page.resultRecycler.adapter = adapter
        page.resultRecycler.addItemDecoration(ResultSpacingDecoration())
        page.resultRecycler.overScrollMode = View.OVER_SCROLL_NEVER

        page.resultRefresh.setEnableRefresh(true)
        page.resultRefresh.setEnableLoadMore(true)
        // Pull-down passes the service id and current session id to controller.storeValue, and
        // pull-up passes them to loadMore. The spinners are closed later by updateRefreshState
        // when a result arrives.
        page.resultRefresh.setOnRefreshListener {
            controller?.onRefresh(serviceId, currentResult()?.sessionId)
        }
        page.resultRefresh.setOnLoadMoreListener {
            controller?.onLoadMore(serviceId, currentResult()?.sessionId)
        }
    }

    private fun updateUi() {
        val page = binding ?: return
        val result = currentResult()
        // With no result, or no controller, the page clears the list, closes any spinner, marks no
        // more data and hides every state view.
        if (result == null) {
            lastCursor = null
            lastPageIndex = -1L
            items.replaceData(emptyList<UnifiedSearchResultItem>())
            updateRefreshState()
            setRefreshEnabled(false)
            hideStateViews()
            return
        }
        // The list is updated before a state is chosen, so the rows stay in sync even while a
        // state view covers them.
        applyResult(result)
        // Branch order sets precedence. Any items show the list, even if the result also timed out
        // or is still searching. With no items, a timeout beats searching, and searching beats
        // empty. Example: isTimeout true with three items still shows the three rows.
        when {
            result.items.isNotEmpty() -> {
                page.resultRefresh.visibility = View.VISIBLE
                page.stateContainer.visibility = View.GONE
                emptyView?.apply {
                    visibility = View.GONE
                    showProgress(false, false)
                }
                loadingView?.visibility = View.GONE
            }

            result.isTimeout -> showEmptyState(
                LocaleController.getString(R.string.search_service_state_timeout),
                LocaleController.getString(R.string.search_service_state_retry),
                showProgress = false
            )

            result.stage == SearchStage2.SEARCHING -> showEmptyState(
                title = null,
                buttonText = null,
                showProgress = true
            )

            result.isEmpty -> showEmptyState(
                LocaleController.getString(R.string.search_service_state_empty_current),
                LocaleController.getString(R.string.search_service_state_switch),
                showProgress = false
            )

            else -> hideStateViews()
        }
        // While the controller still reports a refresh or load-more, the spinner keeps running.
        // Otherwise the spinner is finished first, and then the no-more-data flag follows
        // canLoadMore.
        if (!result.isRefreshing && !result.isLoadingMore) {
            updateRefreshState(result)
            setRefreshEnabled(result.canLoadMore)
        }
    }

    private fun registerHolders() {
        // One binder handles UnifiedSearchResultItem. Each holder keeps a reference to this
        // fragment and hands binding to bindItem.
        adapter.registerHolderFactory(object : ItemBinder(
            UnifiedSearchResultItem::class.java
        ) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val binding = ItemSearchServiceResultBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                binding.root.setPadding(DensityUtils.dp(12), DensityUtils.dp(12), DensityUtils.dp(12), DensityUtils.dp(12))
                // Builds a 12dp rounded card in the window background color and tints the segment
                // drawable with the chat message color using SRC_IN. It is passed to
                // SkinViewHelper.attachSkinSupport rather than called directly.
                fun styleCard() {
                    binding.cardRoot.background = DrawableFactory.createRoundedDrawable(
                        ContextCompat.getColor(binding.cardRoot.context, R.color.windowBackgroundWhite),
                        cornerRadius = AutoSizeEtx.dpf2(12.0f),
                    )
                    binding.segment.background = ContextCompat.getDrawable(binding.segment.context, R.drawable.bg_explore_detali_segment)
                        ?.apply {
                            colorFilter = PorterDuffColorFilter(
                                Theme.getColor(Theme.key_chats_message),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                }
                SkinViewHelper.attachSkinSupport(binding.root) { styleCard() }
                binding.ivAvatar.setRoundRadius(AutoSizeEtx.dp(22.0f))
                // binding.root also serves as the holder's layout, so it must be the
                // ConstraintLayout that SearchResultHolder takes.
                return SearchResultHolder(this@SearchServiceResultFragment, binding, binding.root)
            }
        })
    }

    // The next revision of the same session may name one changed item; patch it in place, else replace all.
    private fun applyResult(result: SearchResultPageState) {
        val cursorChanged = lastCursor != result.sessionId
        val revisionChanged = lastPageIndex != result.resultRevision
        // The same session and revision mean nothing changed, so repeated callbacks do nothing.
        if (!cursorChanged && !revisionChanged) return
        // A patch is tried only within the same session, for the very next revision, with a named
        // key, and only if updateItems succeeds. Example: last revision 4 and new revision 5 with
        // updatedResultKey set may patch. Revision 6, a new session or a failed patch replaces the
        // whole list.
        val patchHandled = !cursorChanged && result.resultRevision == lastPageIndex + 1L &&
            result.updatedResultKey != null && updateItems(result.items, result.updatedResultKey!!)
        if (!patchHandled) {
            items.replaceData(result.items)
        }
        // Recorded after a full replace as well, so the next revision can be patched against this
        // one.
        lastCursor = result.sessionId
        lastPageIndex = result.resultRevision
    }

    private fun showEmptyState(
        title: String?,
        buttonText: String?,
        showProgress: Boolean
    ) {
        val page = binding ?: return
        page.stateContainer.visibility = View.VISIBLE
        // With showProgress, the refresh layout is hidden and only the shimmer and the empty view
        // show. Otherwise the refresh layout stays visible too.
        page.resultRefresh.visibility = if (showProgress) View.GONE else View.VISIBLE
        loadingView?.visibility = if (showProgress) View.VISIBLE else View.GONE
        if (showProgress) {
            loadingView?.invalidate()
        }
        emptyView?.apply {
            visibility = View.VISIBLE
            // A blank title or blank button text hides that part. The button's listener is cleared
            // along with it, so a hidden button cannot act.
            this.title.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
            this.title.text = title
            subtitle.visibility = View.GONE
            if (buttonText.isNullOrBlank()) {
                button.visibility = View.GONE
                button.setOnClickListener(null)
            } else {
                button.visibility = View.VISIBLE
                button.text = buttonText
                // The click re-reads the current result, so the action follows the state at click
                // time, not the state when the view was shown.
                button.setOnClickListener { onEmptyButtonClick() }
            }
            this.showProgress(showProgress, false)
        }
    }

    private fun hideStateViews() {
        val page = binding ?: return
        page.stateContainer.visibility = View.GONE
        // Also hides the refresh layout, so the page shows nothing. This is used when there is no
        // result, or when a result is neither populated, timed out, searching nor empty.
        page.resultRefresh.visibility = View.GONE
        loadingView?.visibility = View.GONE
        emptyView?.apply {
            visibility = View.GONE
            button.visibility = View.GONE
            button.setOnClickListener(null)
            showProgress(false, false)
        }
    }

    private fun addStateViews() {
        val page = binding ?: return
        val context = page.root.context
        loadingView = FlickerLoadingView(context).apply {
            setViewType(3)
            setRunAnim(true)
            visibility = View.GONE
        }
        // The empty view is given the loading view, and both fill stateContainer, centered. Both
        // start hidden until updateUi picks a state.
        emptyView = StickerEmptyView(context, loadingView, 1).apply {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpf(16))
            title.visibility = View.GONE
            subtitle.visibility = View.GONE
            visibility = View.GONE
            setStickerType(9)
            showProgress(false, false)
        }
        page.stateContainer.addView(loadingView, LayoutParamsFactory.createFrameGravity(-1, -1, Gravity.CENTER))
        page.stateContainer.addView(emptyView, LayoutParamsFactory.createFrameGravity(-1, -1, Gravity.CENTER))
    }

    private fun onEmptyButtonClick() {
        val result = currentResult() ?: return
        // The timeout button reports the session to controller.onFinished, and the empty-state
        // button calls controller.remove for this service. Any other state does nothing.
        if (result.isTimeout) {
            controller?.onRetry(serviceId, result.sessionId)
            return
        }
        if (result.isEmpty) {
            controller?.onPageEmpty(serviceId)
            return
        }
    }

    private fun setRefreshEnabled(enabled: Boolean) {
        val page = binding ?: return
        // While a refresh or load is running, or a pull gesture is under way, the flag is left
        // alone. In any other state, enabled false marks the layout as having no more data.
        when (page.resultRefresh.state) {
            RefreshState.Refreshing,
            RefreshState.PullDownToRefresh,
            RefreshState.ReleaseToRefresh,
            RefreshState.RefreshReleased,
            RefreshState.Loading,
            RefreshState.PullUpToLoad,
            RefreshState.ReleaseToLoad,
            RefreshState.LoadReleased -> Unit

            else -> page.resultRefresh.setNoMoreData(!enabled)
        }
    }

    /**
     * Closes whichever spinner is active. result is null on the reset paths, and then a load is
     * finished normally rather than with no more data.
     */
    private fun updateRefreshState(result: SearchResultPageState? = null) {
        val page = binding ?: return
        when (page.resultRefresh.state) {
            RefreshState.Refreshing,
            RefreshState.PullDownToRefresh,
            RefreshState.ReleaseToRefresh,
            RefreshState.RefreshReleased -> page.resultRefresh.finishRefresh()

            RefreshState.Loading,
            RefreshState.PullUpToLoad,
            RefreshState.ReleaseToLoad,
            RefreshState.LoadReleased -> {
                // A load that ends with canLoadMore false is finished in the no-more-data state in
                // one call.
                if (result != null && !result.canLoadMore) {
                    page.resultRefresh.finishLoadMoreWithNoMoreData()
                } else {
                    page.resultRefresh.finishLoadMore()
                }
            }

            else -> Unit
        }
    }

    private fun currentResult(): SearchResultPageState? {
        // Always asks the controller instead of caching, so each call sees the latest state for
        // this execution and service. It returns null when controller is null or query returns
        // null.
        return controller?.getPageState(executionId, serviceId)
    }

    // Moves the item with the given key to its new place, then aligns the rest with the new list.
    private fun updateItems(newList: List<UnifiedSearchResultItem>, key: String): Boolean {
        val oldIndex = indexOfCurrentItem(key)
        val newIndex = indexOfItem(newList, key)
        // There are four cases for the key. If it is gone from the new list, the item is removed;
        // if it is new, it is inserted at its new index. At the same index it is replaced in
        // place; if it moved, it is removed and then inserted. A key absent from both lists
        // returns false, which makes applyResult replace everything.
        if (oldIndex >= 0 && newIndex < 0) {
            items.removeAt(oldIndex)
        } else if (oldIndex < 0 && newIndex >= 0) {
            // An insert index beyond the current size cannot be placed, so the patch is abandoned.
            if (newIndex <= items.size) {
                items.add(newIndex, newList[newIndex])
            } else {
                return false
            }
        } else if (oldIndex == newIndex && oldIndex >= 0) {
            items[oldIndex] = newList[newIndex]
        } else if (oldIndex >= 0 && newIndex >= 0) {
            items.removeAt(oldIndex)
            if (newIndex <= items.size) {
                items.add(newIndex, newList[newIndex])
            } else {
                return false
            }
        } else {
            return false
        }

        // Alignment walks both lists by position and compares resultKey only. Extra old entries
        // are removed, missing new entries are inserted, and equal-length lists with a mismatch
        // give up. Example: old [A,B,C], new [A,X,C], key X. The insert gives [A,X,B,C]. At index
        // 2, B differs from C, and the longer old list drops B, leaving [A,X,C].
        var currentIndex = 0
        while (currentIndex < items.size || currentIndex < newList.size) {
            val oldItemKey = (items.getOrNull(currentIndex) as UnifiedSearchResultItem?)?.resultKey
            val newItemKey = newList.getOrNull(currentIndex)?.resultKey

            // Matching keys keep the old object, so only the patched item takes its new content;
            // other rows with the same key are not refreshed.
            if (oldItemKey == newItemKey) {
                currentIndex++
                continue
            }

            if (items.size > newList.size) {
                items.removeAt(currentIndex)
            } else if (items.size < newList.size) {
                items.add(currentIndex, newList.getOrNull(currentIndex) ?: return false)
                currentIndex++
            } else {
                return false
            }
        }
        return true

    }

    /**
     * Linear scan that returns the first match or -1. It assumes every entry of items is a
     * UnifiedSearchResultItem, because the cast throws otherwise.
     */
    private fun indexOfCurrentItem(key: String): Int {
        repeat(items.size) { index ->
            if ((items[index] as UnifiedSearchResultItem).resultKey == key) {
                return index
            }
        }
        return -1
    }

    /**
     * Same first-match scan over a plain list; returns -1 when the key is absent.
     */
    private fun indexOfItem(list: List<UnifiedSearchResultItem>, key: String): Int {
        repeat(list.size) { index ->
            if (list[index].resultKey == key) {
                return index
            }
        }
        return -1
    }

    fun bindItem(binding: ItemSearchServiceResultBinding, item: UnifiedSearchResultItem) {
        // Re-read from the current result on every bind, so highlights follow the latest query.
        val keyword = currentResult()?.query.orEmpty()
        val chat = item.chat
        val user = item.user
        // Fallback results always use item.title. Otherwise the chat title is tried, then the
        // user's name, then item.title, and a blank or null pick falls back to item.title.
        val titleText = when {
            item.sourceKind == SearchSource.FALLBACK -> item.title
            chat != null -> chat.title
            user != null -> UserObject.getUserName(user)
            else -> item.title
        }?.takeUnless { it.isBlank() } ?: item.title
        val secondaryText = item.description
        val firstWords = highlightMatch(binding.root.context, titleText, keyword)
        binding.tvTitle.text = firstWords
        // The description and its divider line are shown or hidden together.
        binding.desc.visibility = if (secondaryText.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.line.visibility = if (secondaryText.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.desc.text = highlightMatch(binding.root.context, secondaryText ?: "", keyword)
        val typeText = when (item.type) {
            ResultType.GROUP -> LocaleController.getString(R.string.search_service_result_type_group)
            ResultType.CHANNEL -> LocaleController.getString(R.string.search_service_result_type_channel)
            ResultType.BOT -> LocaleController.getString(R.string.search_service_result_type_bot)
            ResultType.UNKNOWN -> ""
        }
        // An empty username and the UNKNOWN type both give empty strings, which bindTitleAndTag
        // hides.
        val usernameText = item.username?.let { "@$it" } ?: ""
        bindTitleAndTag(binding, usernameText, typeText)
        binding.root.setOnClickListener { onItemClick(item) }
        // The member count shows only when it is positive and the result is not a bot.
        if ((item.memberCount ?: 0L) > 0L && item.type != ResultType.BOT) {
            binding.ivMember.visibility = View.VISIBLE
            binding.tvMemberCount.visibility = View.VISIBLE
            binding.tvMemberCount.text = formatCount(item.memberCount)
        } else {
            binding.ivMember.visibility = View.GONE
            binding.tvMemberCount.visibility = View.GONE
        }
        binding.ivVerify.visibility = if (item.verified) View.VISIBLE else View.GONE
        if (item.verified) {
            // The verified badge layers the theme's badge and check drawables, and a fresh
            // LayerDrawable is built on every bind.
            val drawable = LayerDrawable(
                arrayOf(
                    Theme.dialogs_verifiedDrawable,
                    Theme.dialogs_verifiedCheckDrawable
                )
            )
            binding.ivVerify.setImageDrawable(drawable)
        }
        when {
            // Avatar sources in priority order: fallback results use the session payload image,
            // then a chat or user object, then the item's image URL, and otherwise a text
            // placeholder built from the username.
            item.sourceKind == SearchSource.FALLBACK -> bindServiceAvatar(binding, item)
            chat != null -> bindDialogAvatar(binding, chat, item.username.orEmpty())
            user != null -> bindDialogAvatar(binding, user, item.username.orEmpty())
            !item.imageUrl.isNullOrBlank() -> bindUrlAvatar(binding, item)
            else -> bindDialogAvatar(binding, null, item.username.orEmpty())
        }
    }

    private fun bindTitleAndTag(
        binding: ItemSearchServiceResultBinding,
        title: String?,
        tag: String?
    ) {
        binding.tvUsername.text = title
        binding.tag.text = tag
        binding.tag.visibility = if (tag.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The separator segment appears only when both the username and the tag are non-empty.
        binding.segment.visibility = if (title.isNullOrEmpty() || tag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindDialogAvatar(binding: ItemSearchServiceResultBinding, obj: TLObject?, name: String) {
        // Cancels any Glide load still bound to this recycled view, so a late image cannot replace
        // the new avatar.
        clearAvatar(binding)
        if (obj == null) {
            // no dialog object: text placeholder built from the username
            val last = name.removePrefix("@")
            // The whole username, without a leading @, becomes the badge text; a blank name gives
            // "?".
            val bg = if (last.isBlank()) "?" else last
            binding.ivAvatar.setImageDrawable(createAvatarPlaceholder(bg))
            return
        }
        DialogObject.setDialogPhotoTitle(
            binding.ivAvatar,
            obj
        )
    }

    private fun bindUrlAvatar(binding: ItemSearchServiceResultBinding, item: UnifiedSearchResultItem) {
        clearAvatar(binding)
        // The placeholder text is item.title as a string. The same drawable goes to placeholder, to
        // error and to the target, which falls back to it on failure or clear.
        val placeholder = createAvatarPlaceholder(item.title.toString())
        Glide.with(binding.ivAvatar)
            .asDrawable()
            .load(item.imageUrl)
            .circleCrop()
            .error(placeholder)
            .placeholder(placeholder)
            .into(
                UrlAvatarTarget(
                    binding = binding,
                    placeholder = placeholder,
                    view = binding.ivAvatar,
                )
            )
    }

    private fun bindServiceAvatar(binding: ItemSearchServiceResultBinding, item: UnifiedSearchResultItem) {
        clearAvatar(binding)
        // Only a SessionSt payload can supply the image. Any other payload type, or a blank URL,
        // leaves the title placeholder without starting a load.
        val session = item.rawSourcePayload as? SessionSt
        val placeholder = createAvatarPlaceholder(item.title.toString())
        val imageUrl = session?.imageAvatar?.url.orEmpty()
        if (imageUrl.isBlank()) {
            binding.ivAvatar.setImageDrawable(placeholder)
            return
        }
        Glide.with(binding.ivAvatar)
            .asDrawable()
            .load(imageUrl)
            .circleCrop()
            .error(placeholder)
            .placeholder(placeholder)
            .into(
                SessionAvatarTarget(
                    binding = binding,
                    placeholder = placeholder,
                    view = binding.ivAvatar,
                )
            )
    }

    private fun clearAvatar(binding: ItemSearchServiceResultBinding) {
        Glide.with(binding.ivAvatar).clear(binding.ivAvatar)
    }

    private fun formatCount(count: Long?): String {
        // Null and negative counts become 0. Values are truncated, not rounded: 999 gives "999",
        // 1_999 gives "1K", 2_345_678 gives "2M", and 5_000_000_000 gives "5B".
        val safeCount = (count ?: 0L).coerceAtLeast(0L)
        return when (safeCount) {
            in 0L..999L -> "$safeCount"
            in 1000L..999_999L -> "${safeCount / 1000}K"
            in 1_000_000L..999_999_999L -> "${safeCount / 1_000_000}M"
            else -> "${safeCount / 1_000_000_000L}B"
        }
    }

    private fun onItemClick(item: UnifiedSearchResultItem) {
        // Prefers the instance now in items with the same resultKey, which may be newer than the
        // one captured when the row was bound, and falls back to the captured item.
        val savedReference = items.firstOrNull { (it as UnifiedSearchResultItem).resultKey == item.resultKey } as UnifiedSearchResultItem? ?: item
        controller?.onItemClick(savedReference)
    }



    private fun highlightMatch(context: Context, source: CharSequence, keyword: String): CharSequence {
        // Only the first case-insensitive match is colored. Example: keyword "cat" in
        // "Concatenate" colors indices 3 to 6. With no match the plain string is returned, so any
        // spans already on source are dropped; a blank keyword returns source unchanged.
        if (keyword.isBlank()) return source
        val name = source.toString()
        val start = name.indexOf(keyword, ignoreCase = true)
        if (start < 0) return name
        val end = start + keyword.length
        val s = SpannableString(name)
        s.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText)
            ),
            start,
            end,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return s
    }

    private fun createAvatarPlaceholder(char: String): GradientBadgeDrawable {
        // The badge shows the full string given, on the theme's red avatar background, at 22dp. A
        // new drawable is made on every call.
        return GradientBadgeDrawable().apply {
            setText(char)
            setSolidColor(
                Theme.getColor(
                    Theme.key_avatar_backgroundRed
                )
            )
            setCornerRadius(AutoSizeEtx.dp(22.0f))
        }
    }

    companion object {
        fun newInstance(
            serverName: String,
            executionId: String,
            serviceId: String,
            currentAccount: Int
        ): SearchServiceResultFragment {
            return SearchServiceResultFragment().apply {
                // These keys must match the ones read in onCreate; serverName selects the
                // controller from ServerBus.
                arguments = Bundle().apply {
                    putString("server_name", serverName)
                    putString("execution_id", executionId)
                    putString("service_id", serviceId)
                    putInt("current_account", currentAccount)
                }
            }
        }
    }
}
