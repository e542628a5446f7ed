/*
 * Shows the account's search entries as a list with a section of active entries and a section of
 * recoverable ones. Active entries can be reordered by dragging a handle, entries can be removed
 * or restored, and new ones can be added through a dialog. Controller state from stateFlow is
 * pushed into the list manager with update, and the adapter receives changes as the manager's
 * observer. Each mutation goes through the controller: success marks a pending save, and failure
 * goes to a ConfigHelper result before falling back to an error bulletin. Views, the touch helper
 * and the observer link are built in createView and released in onFragmentDestroy.
 */
package com.lanmerex.search.manage

import app.message.summary.AccountSession
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.maze.life.LifeCompatFragment
import com.lanmerex.config.ConfigHelper
import com.lanmerex.search.manage.SearchEntryListManager.SearchListItem
import app.common.DensityUtils
import app.ui2.LayoutParamsFactory
import app.ids.NetworkProbeManager
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.ItemSearchServiceManageBinding
import org.telegram.messenger.regular.databinding.ItemSearchServiceManageBlockDividerBinding
import org.telegram.messenger.regular.databinding.LayoutBriveBexBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import app.search.manage.SearchServiceManageThemeDelegate
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import app.search.manage.AddSearchServiceDialog
import app.cyvovan.AddStatus as MutationKind
import app.search.manage.CyvoVanManageItem
import app.cyvovan.LabelsState as CyvoVanManageState
import app.cyvovan.SearchEntryManager as SearchEntryController
import app.bot.session.CyvoVanSessionManager as SearchBotSession
import app.ui2.SkinHelper
import skin.widget.SkinSupportable

class SearchServiceManageFragment : LifeCompatFragment() {
    private var binding: LayoutBriveBexBinding? = null
    /**
     * All three are lazy, so they are first built during createView and read currentAccount at
     * that point.
     */
    private val viewModel: SearchEntryListManager by lazy { createViewModel() }
    private val service: SearchEntryController by lazy { accountServiceOf() }
    private val settings: SearchBotSession by lazy { createSettings() }
    private val adapter = MultiTypeAdapter(AdapterDataSource())
    private var touchHelper: ItemTouchHelper? = null
    private var destroyed = false
    /**
     * A value of -1 means no drag is in progress. It is set by the first onMove of a gesture and
     * reset in clearView.
     */
    private var dragPosition = -1
    /**
     * Holds the active flag of the dragged entry, captured at drag start, and is null outside a
     * drag. clearView sends a reorder only when this is true.
     */
    private var dragInitialState: Boolean? = null
    private var loadingView: FlickerLoadingView? = null
    private var emptyView: StickerEmptyView? = null
    /**
     * Set by mutation success callbacks and consumed by flushPendingSave, so several successes
     * lead to a single clearAll.
     */
    private var pendingSave = false
    /**
     * Ensures the holder factory is registered on the adapter only once, because the adapter field
     * outlives repeated createView calls.
     */
    private var adapterRegistered = false
    /**
     * Shared by DividerDecoration and applyThemeColors. Its alpha is changed while drawing and put
     * back to 255 afterwards.
     */
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setCastShadows(false)
        actionBar.setTitle(LocaleController.getString(R.string.search_service_manage_title))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 closes the fragment; any other id is ignored.
                if (id == -1) finishFragment()
            }
        })
        return actionBar
    }

    override fun createView(context: Context): View {
        val binding = LayoutBriveBexBinding.inflate(LayoutInflater.from(context))
        this.binding = binding
        fragmentView = binding.root
        binding.editLabelTitle.text = LocaleController.getString(R.string.search_service_add_title)
        // The add-button background is tinted with a MULTIPLY filter and registered with
        // SkinHelper so skin changes re-tint it. If the drawable is missing, the layout's default
        // background stays.
        val bg = ContextCompat.getDrawable(context, R.drawable.bg_add_label)
        if (bg != null) {
            bg.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.chat_inFileBackground),
                PorterDuff.Mode.MULTIPLY
            )
            binding.editLabelGroup.background = bg
            SkinHelper.registerTinted(
                LayoutInflater.from(context),
                bg,
                R.color.chat_inFileBackground
            )
        }
        setupList()
        // Each emission from the manager's own flow is handed straight back to applyEmission. The
        // state collector below is what feeds the manager new lists.
        collectIn(viewModel.getItemFlow()) { emission -> viewModel.applyEmission(emission) }
        collectIn(service.stateFlow) { state ->
            val currentBinding = this.binding ?: return@collectIn
            // The add button is dimmed at the limit; for example, with max 5 and 5 active it shows
            // 0.5 alpha. The button stays clickable, and onAddClick then shows the limit bulletin.
            currentBinding.editLabelGroup.alpha =
                if (state.activeItemCount >= state.searchEntriesData.maxActiveCount) 0.5f else 1f
            viewModel.update(
                state.activeItems,
                state.recoverableItems,
                state.authoritativeListGeneration
            )
            updateLoadingState(state)
        }
        // The initial fetch only reports failures here. Its data arrives through stateFlow like
        // every later update.
        service.launchSyncJob(onError = { e -> showLoadError(e) })
        return binding.root
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        // This single description has no view or key. Its only effect is to rerun applyThemeColors
        // when the theme changes.
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                SearchServiceManageThemeDelegate(this),
                0
            )
        )
        return themeDescriptions
    }

    override fun onFragmentCreate(): Boolean {
        return super.onFragmentCreate()
    }

    /**
     * destroyed is set before flushing so that any success callback arriving after this point
     * flushes at once in scheduleSave. The observer is detached and the touch helper unhooked
     * before the views are released.
     */
    override fun onFragmentDestroy() {
        destroyed = true
        flushPendingSave()
        super.onFragmentDestroy()
        viewModel.addObserver(null)
        viewModel.refresh()
        touchHelper?.attachToRecyclerView(null)
        touchHelper = null
        loadingView = null
        emptyView = null
        binding = null
    }

    /**
     * Returns doing nothing unless createView has already assigned binding.
     */
    private fun setupList() {
        val binding = binding ?: return
        binding.root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        ensureLoadingView()
        registerHolders()
        binding.rvLabelData.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.rvLabelData.adapter = adapter
        binding.rvLabelData.addItemDecoration(DividerDecoration())
        // The adapter is attached as the manager's observer, and onFragmentDestroy detaches it
        // with addObserver(null).
        viewModel.addObserver(adapter)

        // The listener fires even when the button is dimmed, so the limit check lives in
        // onAddClick.
        binding.editLabelGroup.setOnClickListener { onAddClick(it) }

        // Allows vertical drags only, with no swipes. Drags are started manually from the handle
        // because long-press dragging is disabled below.
        val callback = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Stale holders and rows rejected by isActivePosition get zero flags, so startDrag
                // on them cannot move anything.
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return makeMovementFlags(0, 0)
                }
                if (!viewModel.isActivePosition(position)) {
                    return makeMovementFlags(0, 0)
                }
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromAdapterPosition = viewHolder.adapterPosition
                val toAdapterPosition = target.adapterPosition
                if (fromAdapterPosition == RecyclerView.NO_POSITION || toAdapterPosition == RecyclerView.NO_POSITION) {
                    return false
                }
                // Only the first onMove of a gesture records the start position and active state.
                // Later moves in the same drag keep those values.
                if (dragPosition == -1) {
                    dragPosition = fromAdapterPosition
                    dragInitialState = viewModel.getEntryAt(fromAdapterPosition)?.isActive
                }
                // tryMove may refuse with null, which leaves the holder in place. When it
                // succeeds, the adapter is notified with the positions tryMove returns, not the
                // raw ones.
                val moveResult = viewModel.tryMove(fromAdapterPosition, toAdapterPosition)
                if (moveResult != null) {
                    adapter.notifyItemMoved(moveResult.fromAdapterPosition, moveResult.toAdapterPosition)
                    return true
                }
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // The row is marked pressed during a drag, and clearView always clears the mark.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                    viewHolder.itemView.isPressed = true
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)

                // clearView ends every drag. A reorder is considered only when the drag started on
                // an active entry, at least one onMove ran, and the holder is still bound.
                val currentPosition = viewHolder.adapterPosition
                if (dragInitialState == true && dragPosition != -1 && currentPosition != RecyclerView.NO_POSITION) {
                    // Compares entry ids in order. For example, dragging [a,b,c] into [b,a,c]
                    // differs from the cached [a,b,c] and is sent. Dragging back to [a,b,c] sends
                    // nothing and only calls refreshIfDirty.
                    val finalUrns = viewModel.getActiveItems().map { it.entryId }
                    val cachedUrns = service.getState().activeItems.map { it.entryId }

                    if (finalUrns != cachedUrns) {
                        val config = ConfigHelper.obtain(ConfigHelper.ConfigKey.SEARCH_REORDER, this@SearchServiceManageFragment)
                        // Success schedules a save. Failure shows the error through the
                        // SEARCH_REORDER config and then calls both refresh hooks.
                        service.reorderEntries(finalUrns, { scheduleSave() }, { error ->
                            handleError(config, error)
                            viewModel.refreshIfDirty()
                            service.forceRefresh()
                        })
                    } else {
                        viewModel.refreshIfDirty()
                    }
                }

                // These resets run on every clearView, including drags that never moved.
                viewHolder.itemView.isPressed = false
                dragPosition = -1
                dragInitialState = null
            }
            override fun isItemViewSwipeEnabled(): Boolean = false
            // Dragging starts only through onDragHandleTouch.
            override fun isLongPressDragEnabled(): Boolean = false
        }
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(binding.rvLabelData)
        touchHelper = helper
    }

    /**
     * Reads the controller's current uiState synchronously. At the limit it shows a bulletin
     * instead of the dialog; for example, 5 active with max 5 shows the bulletin.
     */
    private fun onAddClick(view: View) {
        val state = service.getState()
        if (state.activeItemCount >= state.searchEntriesData.maxActiveCount) {
            BulletinFactory.of(this).createErrorBulletin(LocaleController.getString(R.string.search_service_limit_reached)).show()
            return
        }
        showAddDialog()
    }

    /**
     * Removes by entryId. Success schedules a save, and failure goes through handleError with the
     * SEARCH_REMOVE config.
     */
    private fun onRemoveClick(item: CyvoVanManageItem) {
        val config = ConfigHelper.obtain(ConfigHelper.ConfigKey.SEARCH_REMOVE, this)
        service.removeEntryAsync(item.entryId, { scheduleSave() }, { e ->
            handleError(config, e)
        })
    }

    /**
     * Restores by name, bot username and bot user id rather than by entryId. The result kind
     * decides whether to save, warn about the limit, or do nothing.
     */
    private fun onRestoreClick(item: CyvoVanManageItem) {
        val config = ConfigHelper.obtain(ConfigHelper.ConfigKey.SEARCH_RESTORE, this)
        service.addEntryAsync(item.name, item.botUsername, item.botUserId, { result ->
            when (result.kind) {
                MutationKind.ADDED, MutationKind.RESTORED -> scheduleSave()
                MutationKind.LIMIT_REACHED -> BulletinFactory.of(this).createErrorBulletin(
                    LocaleController.getString(R.string.search_service_limit_reached)
                ).show()
                // The entry is already active, so no save is scheduled and nothing is shown.
                MutationKind.DUPLICATE_ACTIVE -> Unit
            }
        }, { e ->
            handleError(config, e)
        })
    }

    private fun showAddDialog() {
        // No dialog opens without a parent activity. The dialog's completion callback schedules a
        // save.
        val activity = parentActivity ?: return
        AddSearchServiceDialog(activity, this, currentAccount, service) { scheduleSave() }.show()
    }

    /**
     * Claims every SearchListItem for this factory. The sub-type selectors inside it then pick the
     * divider or entry layout.
     */
    private class SearchItemMatcher : ItemBinder.SubTypeSelector {
        override fun matches(value: Any): Boolean = value is SearchListItem
    }

    private fun ensureLoadingView() {
        val binding = binding ?: return
        // Both views are created together, so both must exist to skip.
        if (loadingView != null && emptyView != null) return
        val flicker = FlickerLoadingView(binding.root.context)
        flicker.setViewType(29)
        val emptyStateView = StickerEmptyView(binding.root.context, flicker, 1)
        emptyStateView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        // The empty view consumes every touch, so the area behind it gets none while it is
        // visible.
        emptyStateView.setOnTouchListener { _, _ -> true }
        emptyStateView.title.visibility = View.GONE
        emptyStateView.subtitle.visibility = View.GONE
        emptyStateView.visibility = View.GONE
        emptyStateView.showProgress(false)
        // The flicker view is given to StickerEmptyView and is also inserted as its first child.
        emptyStateView.addView(flicker, 0)
        loadingView = flicker
        emptyView = emptyStateView
        binding.loadingContainer.addView(emptyStateView, LayoutParamsFactory.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, -1.0F))
    }

    private fun registerHolders() {
        if (adapterRegistered) return
        adapterRegistered = true
        adapter.registerHolderFactory(object : ItemBinder(SearchItemMatcher()) {
            // The divider is matched by identity (===) as a single object, while entries are
            // matched by type.
            private val dividerType = registerSubViewTypeSelection {
                it === SearchListItem.Divider
            }
            private val entryType = registerSubViewTypeSelection {
                it is SearchListItem.Entry
            }

            override fun createHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseViewHolder {
                // Any view type that matches neither selector falls back to an entry holder.
                return when (viewType) {
                    dividerType -> createDividerHolder(parent)
                    entryType -> createItemHolder(parent)
                    else -> createItemHolder(parent)
                }
            }
        })
    }

    private fun createDividerHolder(group: ViewGroup): BaseViewHolder {
        val holderBinding = ItemSearchServiceManageBlockDividerBinding.inflate(
            LayoutInflater.from(group.context),
            group,
            false
        )
        return DividerViewHolder(holderBinding.root)
    }

    private fun createItemHolder(group: ViewGroup): BaseViewHolder {
        val holderBinding = ItemSearchServiceManageBinding.inflate(
            LayoutInflater.from(group.context),
            group,
            false
        )
        // The icon tint is applied once now and again on each skin change through the SkinHelper
        // registration.
        val skinHelper = SkinSupportable { applyActionIconTint(holderBinding) }
        skinHelper.applySkin()
        SkinHelper.register(
            LayoutInflater.from(holderBinding.actionIcon.context),
            skinHelper
        )
        holderBinding.root.setMinHeight(DensityUtils.dp(48))
        return object : BaseViewHolder(holderBinding.root) {
            override fun onBindData(data: Any?) {
                data as SearchListItem
                super.onBindData(data)
                bindItem(holderBinding, data, this)
            }

            // Partial updates ignore the payload and rebind the whole row.
            override fun onUpdate(data: Any?, payload: Int) {
                data as SearchListItem
                super.onUpdate(data, payload)
                bindItem(holderBinding, data, this)
            }
        }
    }

    private fun bindItem(binding: ItemSearchServiceManageBinding, item: SearchListItem, holder: RecyclerView.ViewHolder) {
        // Non-entry items, such as the divider, leave the row untouched.
        val entry = item as? SearchListItem.Entry ?: return
        binding.name.text = entry.item.name
        binding.username.text = "@${entry.item.botUsername}"
        // Active rows show a delete icon and inactive rows an add icon. Tapping routes to remove
        // or restore through onActionClick.
        binding.actionIcon.setImageResource(
            if (entry.isActive) R.drawable.ic_label_delete else R.drawable.ic_label_add2
        )
        binding.actionIcon.setOnClickListener {
            onActionClick(entry, it)
        }
        // Inactive entries are shown at half alpha on the name, username and handle.
        val inactiveAlpha = if (entry.isActive) 1f else 0.5f
        binding.name.alpha = inactiveAlpha
        binding.dragHandle.alpha = inactiveAlpha
        binding.username.alpha = inactiveAlpha
        binding.dragHandle.alpha = inactiveAlpha
        // Only active rows can start a drag. The listener is cleared otherwise so a recycled view
        // does not keep a stale one.
        if (entry.isActive) {
            binding.dragHandle.setOnTouchListener { view, event ->
                onDragHandleTouch(holder, view, event)
            }
        } else {
            binding.dragHandle.setOnTouchListener(null)
        }
    }

    private fun onActionClick(item: SearchListItem.Entry, view: View) {
        if (item.isActive) {
            onRemoveClick(item.item)
        } else {
            onRestoreClick(item.item)
        }
    }

    /**
     * ACTION_DOWN starts the drag at once and consumes the event. Every other event returns false.
     */
    private fun onDragHandleTouch(holder: RecyclerView.ViewHolder, view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchHelper?.startDrag(holder)
            return true
        }
        return false
    }

    private fun applyActionIconTint(actionBinding: ItemSearchServiceManageBinding) {
        // Blends the window background 50/50 with the value-text color at alpha 26 of 255, about
        // 10 percent, so the icon gets a faint tint close to the background.
        val color = ColorUtils.blendARGB(
            Theme.getColor(Theme.key_windowBackgroundWhite),
            ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_windowBackgroundWhiteValueText), 26),
            0.5f
        )
        actionBinding.actionIcon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    private fun handleError(config: ConfigHelper.ConfigResult?, e: Throwable) {
        // The config gets the first chance to handle the error. If it is null or declines, a
        // bulletin shows the message or UnknownError.
        if (config?.tryHandle(e) == true) return
        BulletinFactory.of(this).createErrorBulletin(e.message ?: LocaleController.getString(R.string.UnknownError)).show()
    }

    /**
     * Load errors have no config, so they always go straight to a bulletin.
     */
    private fun showLoadError(e: Throwable) {
        BulletinFactory.of(this).createErrorBulletin(e.message ?: LocaleController.getString(R.string.UnknownError)).show()
    }

    private fun updateLoadingState(state: CyvoVanManageState) {
        val currentBinding = binding ?: return
        val emptyState = emptyView ?: return
        // The list shows whenever the state has items, and loading only matters when it is empty.
        // An empty state that is not loading shows the blank empty view, whose title and subtitle
        // are hidden.
        val showList = state.hasItems
        if (showList) {
            currentBinding.rvLabelData.visibility = View.VISIBLE
            currentBinding.loadingContainer.visibility = View.GONE
            emptyState.showProgress(false)
            emptyState.visibility = View.GONE
        } else {
            currentBinding.rvLabelData.visibility = View.GONE
            currentBinding.loadingContainer.visibility = View.VISIBLE
            emptyState.visibility = View.VISIBLE
            if (state.isLoading) {
                emptyState.showProgress(true, false)
            } else {
                emptyState.showProgress(false)
            }
        }
    }

    // The session is only cleared once the fragment has been destroyed.
    private fun scheduleSave() {
        // While the fragment is alive the flag only waits for onFragmentDestroy. After destroy it
        // flushes immediately.
        pendingSave = true
        if (destroyed) {
            flushPendingSave()
        }
    }

    private fun flushPendingSave() {
        // Clearing the flag before clearAll means each pending batch clears the session once.
        if (!pendingSave) return
        pendingSave = false
        settings.resetExecutions()
    }

    /**
     * Called by the theme delegate. Invalidating the list makes DividerDecoration redraw with the
     * new paint color.
     */
    private fun applyThemeColors() {
        binding?.root?.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        dividerPaint.color = Theme.getColor(Theme.key_divider)
        binding?.rvLabelData?.invalidate()
    }

    /**
     * Divider rows have no binding logic; the layout alone defines them.
     */
    class DividerViewHolder(view: View) : BaseViewHolder(view)

    /**
     * Draws a 0.5dp line under each entry row that is not followed by a divider row. The line runs
     * from the name view's left edge to the list's right edge.
     */
    private inner class DividerDecoration : RecyclerView.ItemDecoration() {
        private val dividerHeight = DensityUtils.dp(0.5f)

        init {
            // The paint color is set when the decoration is constructed and is updated later by
            // applyThemeColors.
            dividerPaint.color = Theme.getColor(Theme.key_divider)
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            val childCount = parent.childCount
            // Tracks the paint alpha to skip redundant setters. Starting at 255 matches the paint
            // because the end of this method always restores 255.
            var lastAlpha = 255
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION) continue
                // A row followed by a divider ends its block, so it gets no line.
                val next = viewModel.getDividerAt(position + 1)
                if (next != null) continue
                val entryItem = viewModel.getEntryAt(position) ?: continue
                // Falls back to the whole child when the row has no name view.
                val startView = child.findViewById<View>(R.id.name) ?: child
                val left = startView.left.toFloat()
                val right = parent.width.toFloat()
                val bottom = child.bottom.toFloat()
                // Active rows draw at full alpha, while inactive rows use 127, about half,
                // matching their dimmed content.
                if (entryItem.isActive) {
                    if (lastAlpha != 255) {
                        dividerPaint.alpha = 255
                        lastAlpha = 255
                    }
                    c.drawRect(left, bottom - dividerHeight, right, bottom, dividerPaint)
                } else {
                    if (lastAlpha != 127) {
                        dividerPaint.alpha = 127
                        lastAlpha = 127
                    }
                    c.drawRect(left, bottom - dividerHeight, right, bottom, dividerPaint)
                }
            }
            // Restores full alpha for the next frame and for any other code that shares the paint.
            if (lastAlpha != 255) {
                dividerPaint.alpha = 255
            }
        }
    }

    private fun createViewModel(): SearchEntryListManager {
        return SearchEntryListManager(NetworkProbeManager.getStateAlias())
    }

    /**
     * Both the controller and the session come from the same AccountSession registry entry, keyed
     * by currentAccount.
     */
    private fun accountServiceOf(): SearchEntryController {
        return AccountSession.forAccount(currentAccount).getCacheHolder()
    }

    private fun createSettings(): SearchBotSession {
        return AccountSession.forAccount(currentAccount).getTasks()
    }

    companion object {
        /** The theme delegate's entry. */
        @JvmStatic
        fun refreshThemeColors(fragment: SearchServiceManageFragment) = fragment.applyThemeColors()
    }
}
