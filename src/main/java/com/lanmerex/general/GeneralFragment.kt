/*
 * Builds the "Customize" settings screen as a vertical RecyclerView of section headers, spacers,
 * on/off switch rows, a sticker-size picker and two rows that open dialogs. createView wires a
 * MultiTypeAdapter to the nested ItemHolderFactory and registers it with the SortedIdList held in
 * `adapter`. When a row is bound, its holder reads the current value from the LanmerexSettings
 * singleton and sends clicks back to fragment methods. Those methods write the new value and call
 * adapter.updateValue(id, 0), and the holders' onUpdate re-reads the setting only for flag 0.
 * LanmerexSettings is the single source of state; no row caches a value.
 */
package com.lanmerex.general

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DensityUtils
import app.ordering.BoldTitleLayout
import app.ordering.SortedIdList
import app.ui2.SkinHelper
import app.ui.StickerSizeSettingView
import app.ui.ValueSettingView
import app.ui2.EmojiTextNormalizer
import app.ui2.InputDialog
import skin.widget.SkinSupportable
import skin.widget.SkinView
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.setting.LanmerexSettings
import com.lanmerex.view.SwitchView
import kotlin.math.max
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.AlertsCreator
import org.telegram.ui.Components.Bulletin
import skin.androidx.SkinCompatRecyclerView

/**
 * The optional Bundle goes straight to BaseFragment. Nested holders reach back into this instance
 * through the ItemHolderFactory's fragment reference, so their callbacks can call its private
 * dialog and save methods.
 */
class GeneralFragment(bundle: Bundle? = null) : BaseFragment(bundle) {
    /**
     * Stays null until createView assigns it; applyBottomPadding does nothing while it is null, so
     * insets that arrive before the view exists are dropped.
     */
    private var recyclerView: SkinCompatRecyclerView? = null
    /**
     * This is a SortedIdList, not a RecyclerView adapter. createView registers the
     * MultiTypeAdapter with it, and every setting change notifies it with updateValue(rowId, 0).
     */
    private val adapter = SortedIdList()

    companion object {
        // Section ids are negative so they cannot clash with the positive row ids 1 to 20.
        // SectionHeaderHolder maps each one to its title, and the header view-type check in
        // ItemHolderFactory accepts the same values -1 through -6.
        private const val SECTION_TITLE_BOTTOM_NAV = -1L
        private const val SECTION_TITLE_SESSION_LIST = -2L
        private const val SECTION_TITLE_CHAT_PAGE = -3L
        private const val SECTION_TITLE_SESSION_GROUP = -4L
        private const val SECTION_TITLE_SYSTEM = -5L
        private const val SECTION_TITLE_OTHER = -6L

        // Row ids are declared as Long but reach the holders as Int data, and are compared after
        // toLong() or toInt(), so each must fit in an Int and be unique. Ids 9, 17 and 19 get
        // dedicated holders; every other id is rendered as a switch row.
        private const val VIEW_ITEM_CAN_CAMERA_PREVIEW = 1L
        private const val VIEW_ITEM_CLOSE_NAVIGATION_CONTACT_TAB = 2L
        private const val VIEW_ITEM_OPEN_UNREAD_SUMMARY_ENTRY = 3L
        private const val VIEW_ITEM_CAN_NEXT = 4L
        private const val VIEW_ITEM_STOP_PLAY_BACK = 5L
        private const val VIEW_ITEM_CAN_VOICELIST = 6L
        private const val VIEW_ITEM_OPEN_REPEAT_MSG = 7L
        private const val VIEW_ITEM_OPEN_CLICK_EDIT_MSG = 8L
        private const val VIEW_ITEM_STICKER_SIZE = 9L
        private const val VIEW_ITEM_OPEN_HIGH_PHOTO_QUALITY = 10L
        private const val VIEW_ITEM_AUXILIARY_SEARCH = 11L
        private const val VIEW_ITEM_LOOP_SCROLL_SESSION_GROUP = 12L
        private const val VIEW_ITEM_SHOW_STORY_ENTRY = 13L
        private const val VIEW_ITEM_CUSTOM_DIALOG_FILTER_ARCHIVE = 14L
        private const val VIEW_ITEM_ARCHIVE_DIALOG_FILTER = 15L
        private const val VIEW_ITEM_DISABLE_PHOTO_VIEWER_ORIENTATION = 16L
        private const val VIEW_CHAT_LIST_TOP_LEFT_ACTION = 17L
        private const val VIEW_ITEM_CLOSE_NAVIGATION_DISCOVER_TAB = 18L
        private const val VIEW_CHAT_LIST_TITLE = 19L
        private const val VIEW_ITEM_CLOSE_WATCH_VIDEO_MODE = 20L

        // TYPE_SECTION_HEAD has the same value as SECTION_TITLE_BOTTOM_NAV. TYPE_VIEW_SPACER is
        // set far above the row ids, so no setting row can be mistaken for a spacer.
        private const val TYPE_SECTION_HEAD: Int = -1
        private const val TYPE_VIEW_SPACER: Int = 10000
    }

    /**
     * Lists the colors the theme system re-applies when the theme changes: the gray window
     * background of fragmentView, plus the action bar's background, title and action-mode icon.
     * fragmentView must already be set by createView for the first entry to point at a view.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        themeDescriptions.add(
            ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundGray)
        )
        themeDescriptions.add(
            ThemeDescription(actionBar, ThemeDescription.FLAG_AB_AM_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarActionModeDefaultIcon)
        )
        themeDescriptions.add(
            ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle)
        )
        themeDescriptions.add(
            ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault)
        )
        return themeDescriptions
    }

    /**
     * Uses the standard back arrow and the localized "Customize" title. Only menu id -1 is
     * handled, and it closes the fragment; every other id is ignored.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("Customize", R.string.Customize))
        actionBar.setActionBarMenuOnItemClick(
            object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    if (id == -1) {
                        finishFragment()
                    }
                }
            }
        )
        return actionBar
    }

    /**
     * The steps here run in order: create the adapter and divider, create the recycler view and
     * pad it, attach the view to a gray root and the skin system, register the holder factory,
     * then hand the adapter to both SortedIdList and the RecyclerView.
     */
    override fun createView(context: Context): View {
        val multiTypeAdapter = MultiTypeAdapter(
            AdapterDataSource()
        )
        // Created before the recycler view because the anonymous subclass below captures it and
        // recolors it whenever the skin changes.
        val dividerItemDecoration = DividerDecoration(multiTypeAdapter, context)
        // On a skin change, the paint color is updated first and then the view is invalidated, so
        // onDrawOver repaints existing dividers in the new color without rebinding any rows.
        val mRecyclerView = object : SkinCompatRecyclerView(context) {
            override fun applySkin() {
                super.applySkin()
                dividerItemDecoration.applySkin()
                invalidate()
            }
        }
        recyclerView = mRecyclerView
        // Must run after recyclerView is assigned, because applyBottomPadding reads that field.
        // The navigation bar height serves as the first inset until onInsets reports a real one.
        applyBottomPadding(AndroidUtilities.navigationBarHeight)
        val root = FrameLayout(context)
        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRecyclerView.addItemDecoration(dividerItemDecoration)
        // This sets the background only once. Later theme changes reach it through the
        // FLAG_BACKGROUND entry for fragmentView in getThemeDescriptions.
        root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
        root.addView(mRecyclerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Registers the recycler view with the skin system; its applySkin override above is what
        // recolors the dividers.
        SkinHelper.attachSkinnable(LayoutInflater.from(context), mRecyclerView)

        // Matches every item, so this one ItemHolderFactory creates the holders for all rows and
        // decides between them by view type alone.
        val selector: ItemBinder.SubTypeSelector = object : ItemBinder.SubTypeSelector {
            override fun matches(item: Any): Boolean = true
        }
        multiTypeAdapter.registerHolderFactory(ItemHolderFactory(selector, this))
        // The holder factory is registered before the adapter is handed to SortedIdList and the
        // RecyclerView, so every view type can be resolved by the time rows are first created.
        adapter.registerAdapter(multiTypeAdapter)
        mRecyclerView.adapter = multiTypeAdapter

        // Stored as fragmentView so the base fragment and getThemeDescriptions can refer to the
        // same root.
        fragmentView = root
        return fragmentView
    }

    /**
     * Uses the larger of the given inset and, when drawEdgeNavigationBar() is true, the navigation
     * bar height. For example, with a bar of 48, an inset of 0 gives padding 48 and an inset of
     * 300 gives 300; with the flag false, an inset of 0 gives 0. Turning off clipToPadding lets
     * rows scroll through the padded area while the last row can still scroll fully into view.
     */
    private fun applyBottomPadding(inset: Int) {
        recyclerView?.let {
            it.setPadding(
                0, 0, 0,
                max(inset, if (drawEdgeNavigationBar()) AndroidUtilities.navigationBarHeight else 0)
            )
            it.clipToPadding = false
        }
    }

    /**
     * Only the bottom inset affects this screen; the left, top and right insets are ignored.
     */
    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        applyBottomPadding(bottom)
    }

    override fun isSupportEdgeToEdge(): Boolean = true

    /**
     * Holds the MultiTypeAdapter only to read itemCount, so the final row can be skipped, and
     * holds the Context to resolve the divider color resource.
     */
    private class DividerDecoration(
        private val adapter: MultiTypeAdapter,
        private val context: Context
    ) : RecyclerView.ItemDecoration(), SkinSupportable {

        /**
         * The 0.5dp line sits inside the bottom edge of each row. Its 20dp left inset matches the
         * 20dp horizontal padding of the rows built in ItemHolderFactory.
         */
        private val dividerHeight = AutoSizeEtx.dp(0.5f)
        private val dividerInset = AutoSizeEtx.dp(20f)
        /**
         * One Paint is shared by every divider; only applySkin sets its color.
         */
        private val dividerPaint = Paint()

        /**
         * Called here so the paint has the skin color before the first draw instead of Paint's
         * default black.
         */
        init {
            applySkin()
        }

        /**
         * Reads the color resource again on every call, so a skin switch, forwarded from the
         * recycler view's applySkin, picks up the new value.
         */
        override fun applySkin() {
            dividerPaint.color = ContextCompat.getColor(context, R.color.windowBackgroundGray)
        }

        // Draws a divider under every row except section headers and the last item.
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // The base call runs before the dividers are drawn.
            super.onDrawOver(canvas, parent, state)
            // Walks only the children currently attached, so the cost depends on how many rows are
            // visible, not on the total number of items.
            parent.children.forEach { child ->
                val lp = child.layoutParams as RecyclerView.LayoutParams
                // Header rows are recognized by view class rather than by id. Position is checked
                // against the adapter: with 25 items, the child at adapter position 24 gets no
                // divider, while the child at position 23 does.
                if (child is BoldTitleLayout || lp.viewAdapterPosition == adapter.itemCount - 1) return@forEach
                // AndroidUtilities.rectTmp2 is a shared scratch Rect; it is overwritten on each
                // pass of the loop and is used only until drawRect returns.
                val rect = AndroidUtilities.rectTmp2
                // The rect sits at the bottom edge of the child. For a child whose bottom is 300
                // with a dividerHeight of 1, it spans y from 299 to 300, starting dividerInset
                // pixels from the left.
                rect.set(
                    dividerInset,
                    child.bottom - dividerHeight,
                    dividerInset + parent.width,
                    child.bottom
                )
                canvas.drawRect(rect, dividerPaint)
            }
        }
    }

    /**
     * Maps each view type to a holder and gives the stateful holders a reference to the fragment,
     * so their clicks can call back into its private methods.
     */
    private class ItemHolderFactory(
        selector: ItemBinder.SubTypeSelector,
        private val fragment: GeneralFragment
    ) : ItemBinder(selector) {
        /**
         * Each registration supplies a predicate over the raw view type. The value it returns is
         * what createHolder compares viewType against, so every new row kind needs both a
         * registration here and a branch there.
         */
        private val sectionHeaderType = registerSubViewTypeSelection(::isSectionHeaderType)
        private val stickerSizeType = registerSubViewTypeSelection(::isStickerSizeType)
        private val topLeftActionType = registerSubViewTypeSelection(::isTopLeftActionType)
        private val chatListTitleType = registerSubViewTypeSelection(::isChatListTitleType)
        private val spacerType = registerSubViewTypeSelection(::isSpacerType)

        /**
         * Accepts -1 through -6, the same range as the SECTION_TITLE ids, with -1 given through
         * TYPE_SECTION_HEAD.
         */
        private fun isSectionHeaderType(viewType: Any): Boolean {
            return viewType == TYPE_SECTION_HEAD || viewType == -2 || viewType == -3 ||
                viewType == -4 || viewType == -5 || viewType == -6
        }

        private fun isSpacerType(viewType: Any): Boolean {
            return viewType == TYPE_VIEW_SPACER
        }

        /**
         * The Long ids are converted with toInt() because view types are Int.
         */
        private fun isStickerSizeType(viewType: Any): Boolean {
            return viewType == VIEW_ITEM_STICKER_SIZE.toInt()
        }

        private fun isTopLeftActionType(viewType: Any): Boolean {
            return viewType == VIEW_CHAT_LIST_TOP_LEFT_ACTION.toInt()
        }

        private fun isChatListTitleType(viewType: Any): Boolean {
            return viewType == VIEW_CHAT_LIST_TITLE.toInt()
        }

        /**
         * The header gets 18dp of padding above and 10dp below, so a title sits closer to the rows
         * it introduces. attachView puts it under skin control.
         */
        private fun createSectionHeaderHolder(parent: ViewGroup): BaseViewHolder {
            val item = BoldTitleLayout(parent.context).apply {
                setPadding(AutoSizeEtx.dp(20f), AutoSizeEtx.dp(18f), AutoSizeEtx.dp(20f), AutoSizeEtx.dp(10f))
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                SkinHelper.attachView(LayoutInflater.from(parent.context), this)
            }
            return SectionHeaderHolder(item)
        }

        /**
         * A fixed 12dp gray gap between groups. It uses the same color resource as the divider
         * paint, so skin switches recolor both together.
         */
        private fun createSpacerHolder(parent: ViewGroup): BaseViewHolder {
            val spacerView = SkinView(parent.context)
            spacerView.setBackgroundResource(R.color.windowBackgroundGray)
            spacerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp(12)
            )
            SkinHelper.attachView(LayoutInflater.from(parent.context), spacerView)
            return BaseViewHolder(spacerView)
        }

        /**
         * Uses the same 20dp by 8dp padding and white background as the switch rows, so this row
         * lines up with them.
         */
        private fun createStickerSizeHolder(parent: ViewGroup): BaseViewHolder {
            val stickerSizeView = StickerSizeSettingView(parent.context).apply {
                applyPaddings(AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f), AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f))
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            }
            return StickerSizeHolder(stickerSizeView, fragment)
        }

        /**
         * Built exactly like createTopLeftActionHolder, except for the holder class returned, so
         * any change to row styling has to be made in both.
         */
        private fun createChatListTitleHolder(parent: ViewGroup): BaseViewHolder {
            val settingView = ValueSettingView(parent.context)
            settingView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            SkinHelper.attachSkinnable(LayoutInflater.from(parent.context), settingView)
            // Applies the current skin to the new view right away, after it has been attached.
            settingView.applySkin()
            settingView.getTitleView().apply {
                // The title size is given in pixels from dpf2(16f) and is not bold, matching the
                // switch row titles created in createHolder.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16f))
                setFakeBold(false)
            }
            // The description is limited to three lines, the same as switch rows.
            settingView.getDescView().maxLines = 3
            settingView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            settingView.setPadding(
                AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f),
                AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f)
            )
            return ChatListTitleHolder(settingView, fragment)
        }

        /**
         * Same view setup as the chat list title row; only the holder that binds it differs.
         */
        private fun createTopLeftActionHolder(parent: ViewGroup): BaseViewHolder {
            val settingView = ValueSettingView(parent.context)
            settingView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            SkinHelper.attachSkinnable(LayoutInflater.from(parent.context), settingView)
            settingView.applySkin()
            settingView.getTitleView().apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16f))
                setFakeBold(false)
            }
            settingView.getDescView().maxLines = 3
            settingView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            settingView.setPadding(
                AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f),
                AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f)
            )
            return TopLeftActionHolder(settingView, fragment)
        }

        /**
         * The checks run in order, and any view type that matches none of them falls through to a
         * SwitchView row. That includes every plain setting id and any unregistered id.
         */
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            if (viewType == sectionHeaderType) {
                return createSectionHeaderHolder(parent)
            }
            if (viewType == spacerType) {
                return createSpacerHolder(parent)
            }
            if (viewType == stickerSizeType) {
                return createStickerSizeHolder(parent)
            }
            if (viewType == topLeftActionType) {
                return createTopLeftActionHolder(parent)
            }
            if (viewType == chatListTitleType) {
                return createChatListTitleHolder(parent)
            }
            // A switch row with a 16dp non-bold title, a description of up to three lines, a white
            // background and 20dp by 8dp padding.
            val item = SwitchView(parent.context).apply {
                switchTitle.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16f))
                    setFakeBold(false)
                }

                switchDesc.maxLines = 3

                setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                setPadding(AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f), AutoSizeEtx.dp(20f), AutoSizeEtx.dp(8f))
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return SwitchHolder(item, fragment)
        }

        /**
         * Binds the sticker-size picker to the stored index and saves the choice through the
         * fragment as soon as an option is picked.
         */
        private class StickerSizeHolder(
            private val stickerSizeView: StickerSizeSettingView,
            private val fragment: GeneralFragment
        ) : BaseViewHolder(stickerSizeView) {
            override fun onBindData(data: Any) {
                super.onBindData(data)
                // The row id arrives as an Int and is passed through to the option callback, which
                // forwards it to saveStickerSize.
                val id = data as Int
                val settings = LanmerexSettings.getInstance()
                // Read again on every bind, so a recycled view always shows the stored index and
                // not the last one tapped.
                val selectedIndex = settings.getStickerSize()
                stickerSizeView.setOptions(
                    selectedIndex,
                    { index -> applyStickerSize(id, index) },
                    *settings.getStickerSizeOptions()
                )
                // The description is formatted with the text of the stored option. For example, if
                // index 1 is stored, it shows getOptionText(1).
                stickerSizeView.setTitles(
                    LocaleController.getString("StickerSizeSettingTitle", R.string.StickerSizeSettingTitle),
                    LocaleController.formatString(R.string.StickerSizeSettingDes, stickerSizeView.getOptionText(selectedIndex))
                )
            }

            /**
             * Saves the index through the fragment, then rewrites only this view's description. No
             * updateValue call is made, because the picker already shows the new selection.
             */
            private fun applyStickerSize(id: Int, index: Int) {
                val choose = stickerSizeView.binding.choose
                fragment.saveStickerSize(choose, index, id)
                stickerSizeView.setDescription(
                    LocaleController.formatString(R.string.StickerSizeSettingDes, stickerSizeView.getOptionText(index))
                )
            }
        }

        /**
         * Shows the localized title for a negative section id.
         */
        private class SectionHeaderHolder(
            private val headerView: BoldTitleLayout
        ) : BaseViewHolder(headerView) {
            override fun onBindData(data: Any) {
                super.onBindData(data)
                val id = data as Int
                // Ids outside -1 to -6 give a null title, which is passed straight to setText.
                val title = when (id.toLong()) {
                    SECTION_TITLE_BOTTOM_NAV -> LocaleController.getString(R.string.GeneralSectionBottomNavigation)
                    SECTION_TITLE_SESSION_LIST -> LocaleController.getString(R.string.GeneralSectionSessionList)
                    SECTION_TITLE_CHAT_PAGE -> LocaleController.getString(R.string.GeneralSectionChatPage)
                    SECTION_TITLE_SESSION_GROUP -> LocaleController.getString(R.string.GeneralSectionSessionGroup)
                    SECTION_TITLE_SYSTEM -> LocaleController.getString(R.string.GeneralSectionSystem)
                    SECTION_TITLE_OTHER -> LocaleController.getString(R.string.GeneralSectionOther)
                    else -> null
                }
                headerView.setText(title)
            }
        }

        /**
         * Renders a boolean setting as a switch. onBindData sets the title, description, checked
         * state and click target; onUpdate refreshes only the checked state.
         */
        private class SwitchHolder(
            private val switchView: SwitchView,
            private val fragment: GeneralFragment
        ) : BaseViewHolder(switchView) {
            override fun onBindData(data: Any) {
                super.onBindData(data)
                // There is no else branch: an id without a case keeps whatever title and checked
                // state the recycled view last showed, but still gets a click listener.
                when (val id = (data as Int).toLong()) {
                    VIEW_ITEM_CAN_CAMERA_PREVIEW -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(
                                "GeneralDisableCameraPreview",
                                R.string.GeneralDisableCameraPreview
                            ),
                            LocaleController.getString(
                                "GeneralDisableCameraPreviewDes",
                                R.string.GeneralDisableCameraPreviewDes
                            )
                        )
                        // The switch is on when camera preview is disabled, following the stored
                        // flag directly.
                        switchView.setChecked(LanmerexSettings.getInstance().isCameraPreviewDisabled())
                    }
                    VIEW_ITEM_CLOSE_NAVIGATION_CONTACT_TAB -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.NavigationContactTab),
                            null
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isCloseNavigationContactTab())
                    }
                    VIEW_ITEM_OPEN_UNREAD_SUMMARY_ENTRY -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.GeneralUnreadSummaryEntry),
                            LocaleController.getString(R.string.GeneralUnreadSummaryEntryDes)
                        )
                        // This one is inverted: the switch shows on when
                        // isOpenUnreadSummaryEntry() is false. onUpdate has to apply the same
                        // negation, or the switch would flip after the first click.
                        switchView.setChecked(!LanmerexSettings.getInstance().isOpenUnreadSummaryEntry())
                    }
                    VIEW_ITEM_CAN_NEXT -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(
                                "GeneralDisableNextChat",
                                R.string.GeneralDisableNextChat
                            ),
                            LocaleController.getString(
                                "GeneralDisableNextChatDes",
                                R.string.GeneralDisableNextChatDes
                            )
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isNextChatDisabled())
                    }
                    VIEW_ITEM_STOP_PLAY_BACK -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString("GeneralPlayBack", R.string.GeneralPlayBack),
                            LocaleController.getString("GeneralPlayBackDes", R.string.GeneralPlayBackDes)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isStopPlayBack())
                    }
                    VIEW_ITEM_CAN_VOICELIST -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(
                                "GeneralDisableVoiceList",
                                R.string.GeneralDisableVoiceList
                            ),
                            LocaleController.getString(
                                "GeneralDisableVoiceListDes",
                                R.string.GeneralDisableVoiceListDes
                            )
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isVoiceListDisabled())
                    }
                    VIEW_ITEM_OPEN_REPEAT_MSG -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.OpenRepeatMsgTitle),
                            LocaleController.getString(R.string.OpenRepeatMsgDesc)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isOpenRepeatMsg())
                    }
                    VIEW_ITEM_OPEN_CLICK_EDIT_MSG -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.ClickEditMsg),
                            LocaleController.getString(R.string.ClickEditMsgDesc)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isOpenClickEditMsg())
                    }
                    VIEW_ITEM_OPEN_HIGH_PHOTO_QUALITY -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.OpenHighQualityPhotoTitle),
                            LocaleController.getString(R.string.OpenHighQualityPhotoDesc)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isOpenHighQuality())
                    }
                    VIEW_ITEM_AUXILIARY_SEARCH -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.AuxiliarySearchTitle),
                            LocaleController.getString(R.string.AuxiliarySearchDesc)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isAuxiliarySearchEnabled())
                    }
                    VIEW_ITEM_LOOP_SCROLL_SESSION_GROUP -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.LoopScrollSessionGroupTitle),
                            LocaleController.getString(R.string.LoopScrollSessionGroupDesc)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isLoopScrollSessionGroup())
                    }
                    VIEW_ITEM_SHOW_STORY_ENTRY -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.ShowStoryEntry),
                            null
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isShowStoryEntry())
                    }
                    VIEW_ITEM_CUSTOM_DIALOG_FILTER_ARCHIVE -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.CustomDialogFilterArchive),
                            LocaleController.getString(R.string.CustomDialogFilterArchiveDes)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isCustomDialogFilterArchive())
                    }
                    VIEW_ITEM_ARCHIVE_DIALOG_FILTER -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.ArchiveDialogFilter),
                            LocaleController.getString(R.string.ArchiveDialogFilterDes)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isArchiveDialogFilter())
                    }
                    VIEW_ITEM_DISABLE_PHOTO_VIEWER_ORIENTATION -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.DisablePhotoViewerOrientation),
                            LocaleController.getString(R.string.DisablePhotoViewerOrientationDes)
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isPhotoViewerOrientation())
                    }
                    VIEW_ITEM_CLOSE_NAVIGATION_DISCOVER_TAB -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.NavigationDiscoverTab),
                            null
                        )
                        switchView.setChecked(LanmerexSettings.getInstance().isCloseNavigationDiscoverTab())
                    }
                    VIEW_ITEM_CLOSE_WATCH_VIDEO_MODE -> {
                        switchView.setTitleAndDesc(
                            LocaleController.getString(R.string.watch_video_setting_title),
                            null
                        )
                        // Also inverted: the switch is on when watch-video mode is disabled, and
                        // onUpdate must negate the value the same way.
                        switchView.setChecked(!LanmerexSettings.getInstance().isWatchVideoModeEnabled())
                    }
                }
                // Set again on every bind, so a recycled view reports the id of the row it now
                // shows rather than the one it showed before.
                switchView.setOnClickListener { v -> fragment.onSettingClick(v, data) }
            }

            /**
             * Flags other than 0 are ignored. Every updateValue call in this fragment passes 0, so
             * each toggle re-reads its setting here. Titles and the listener are left untouched,
             * and the two inverted rows must stay inverted to match onBindData.
             */
            override fun onUpdate(data: Any, flag: Int) {
                super.onUpdate(data, flag)
                val id = (data as Int).toLong()
                if (flag != 0) {
                    return
                }
                when (id) {
                    VIEW_ITEM_CAN_CAMERA_PREVIEW -> switchView.setChecked(
                        LanmerexSettings.getInstance().isCameraPreviewDisabled()
                    )
                    VIEW_ITEM_CLOSE_NAVIGATION_CONTACT_TAB -> switchView.setChecked(
                        LanmerexSettings.getInstance().isCloseNavigationContactTab()
                    )
                    VIEW_ITEM_OPEN_UNREAD_SUMMARY_ENTRY -> switchView.setChecked(
                        !LanmerexSettings.getInstance().isOpenUnreadSummaryEntry()
                    )
                    VIEW_ITEM_CAN_NEXT -> switchView.setChecked(
                        LanmerexSettings.getInstance().isNextChatDisabled()
                    )
                    VIEW_ITEM_STOP_PLAY_BACK -> switchView.setChecked(
                        LanmerexSettings.getInstance().isStopPlayBack()
                    )
                    VIEW_ITEM_CAN_VOICELIST -> switchView.setChecked(
                        LanmerexSettings.getInstance().isVoiceListDisabled()
                    )
                    VIEW_ITEM_OPEN_REPEAT_MSG -> switchView.setChecked(
                        LanmerexSettings.getInstance().isOpenRepeatMsg()
                    )
                    VIEW_ITEM_OPEN_CLICK_EDIT_MSG -> switchView.setChecked(
                        LanmerexSettings.getInstance().isOpenClickEditMsg()
                    )
                    VIEW_ITEM_OPEN_HIGH_PHOTO_QUALITY -> switchView.setChecked(
                        LanmerexSettings.getInstance().isOpenHighQuality()
                    )
                    VIEW_ITEM_AUXILIARY_SEARCH -> switchView.setChecked(
                        LanmerexSettings.getInstance().isAuxiliarySearchEnabled()
                    )
                    VIEW_ITEM_LOOP_SCROLL_SESSION_GROUP -> switchView.setChecked(
                        LanmerexSettings.getInstance().isLoopScrollSessionGroup()
                    )
                    VIEW_ITEM_SHOW_STORY_ENTRY -> switchView.setChecked(
                        LanmerexSettings.getInstance().isShowStoryEntry()
                    )
                    VIEW_ITEM_CUSTOM_DIALOG_FILTER_ARCHIVE -> switchView.setChecked(
                        LanmerexSettings.getInstance().isCustomDialogFilterArchive()
                    )
                    VIEW_ITEM_ARCHIVE_DIALOG_FILTER -> switchView.setChecked(
                        LanmerexSettings.getInstance().isArchiveDialogFilter()
                    )
                    VIEW_ITEM_DISABLE_PHOTO_VIEWER_ORIENTATION -> switchView.setChecked(
                        LanmerexSettings.getInstance().isPhotoViewerOrientation()
                    )
                    VIEW_ITEM_CLOSE_NAVIGATION_DISCOVER_TAB -> switchView.setChecked(
                        LanmerexSettings.getInstance().isCloseNavigationDiscoverTab()
                    )
                    VIEW_ITEM_CLOSE_WATCH_VIDEO_MODE -> switchView.setChecked(
                        !LanmerexSettings.getInstance().isWatchVideoModeEnabled()
                    )
                }
            }
        }

        /**
         * Shows the chat list title, either the custom one or the localized default, and opens the
         * edit dialog when tapped.
         */
        private class ChatListTitleHolder(
            private val settingView: ValueSettingView,
            private val fragment: GeneralFragment
        ) : BaseViewHolder(settingView) {
            override fun onBindData(data: Any) {
                super.onBindData(data)
                val title = LocaleController.getString(R.string.GeneralChatListTitle)
                val desc = LocaleController.getString(R.string.GeneralChatListTitleDesc)
                settingView.setContent(title, desc, fragment.getChatListTitle())
                settingView.setOnClickListener { fragment.showTitleDialog() }
            }

            /**
             * On flag 0, only the value text is refreshed; this runs after showTitleDialog saves a
             * new title.
             */
            override fun onUpdate(data: Any, flag: Int) {
                super.onUpdate(data, flag)
                if (flag == 0) {
                    settingView.setValueText(fragment.getChatListTitle())
                }
            }
        }

        /**
         * Shows the label of the current top-left action and opens the choice dialog when tapped.
         */
        private class TopLeftActionHolder(
            private val settingView: ValueSettingView,
            private val fragment: GeneralFragment
        ) : BaseViewHolder(settingView) {
            override fun onBindData(data: Any) {
                super.onBindData(data)
                settingView.setContent(
                    LocaleController.getString(R.string.GeneralChatListTopLeftAction),
                    LocaleController.getString(R.string.GeneralChatListTopLeftActionDesc),
                    fragment.getTopLeftActionLabel()
                )
                settingView.setOnClickListener { fragment.showTopLeftActionDialog() }
            }

            /**
             * On flag 0, the label is re-read after showTopLeftActionDialog stores a new choice.
             */
            override fun onUpdate(data: Any, flag: Int) {
                super.onUpdate(data, flag)
                if (flag == 0) {
                    settingView.setValueText(fragment.getTopLeftActionLabel())
                }
            }
        }
    }

    /**
     * Each branch reads the current flag, stores its opposite and then calls updateValue so the
     * switch re-reads it. For an inverted row, the stored flag and the switch still flip together.
     * Ids with no branch here, such as sticker size or the dialog rows, do nothing; those rows set
     * their own listeners.
     */
    private fun onSettingClick(view: View, id: Int) {
        when (id.toLong().toInt()) {
            VIEW_ITEM_CAN_CAMERA_PREVIEW.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setCameraPreviewDisabled(!setting.isCameraPreviewDisabled())
                adapter.updateValue(id, 0)
            }
            // The stored flag is the opposite of what the switch shows, so storing its negation
            // still makes the switch flip once onUpdate applies its own negation.
            VIEW_ITEM_OPEN_UNREAD_SUMMARY_ENTRY.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setOpenUnreadSummaryEntry(!setting.isOpenUnreadSummaryEntry())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_CAN_NEXT.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setNextChatDisabled(!setting.isNextChatDisabled())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_STOP_PLAY_BACK.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setStopPlayBack(!setting.isStopPlayBack())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_CAN_VOICELIST.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setVoiceListDisabled(!setting.isVoiceListDisabled())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_OPEN_REPEAT_MSG.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setOpenRepeatMsg(!setting.isOpenRepeatMsg())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_OPEN_CLICK_EDIT_MSG.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setOpenClickEditMsg(!setting.isOpenClickEditMsg())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_OPEN_HIGH_PHOTO_QUALITY.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setOpenHighQuality(!setting.isOpenHighQuality())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_CLOSE_NAVIGATION_CONTACT_TAB.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setCloseNavigationContactTab(!setting.isCloseNavigationContactTab())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_AUXILIARY_SEARCH.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setAuxiliarySearchEnabled(!setting.isAuxiliarySearchEnabled())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_LOOP_SCROLL_SESSION_GROUP.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setLoopScrollSessionGroup(!setting.isLoopScrollSessionGroup())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_SHOW_STORY_ENTRY.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setShowStoryEntry(!setting.isShowStoryEntry())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_CUSTOM_DIALOG_FILTER_ARCHIVE.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setCustomDialogFilterArchive(!setting.isCustomDialogFilterArchive())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_ARCHIVE_DIALOG_FILTER.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setArchiveDialogFilter(!setting.isArchiveDialogFilter())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_DISABLE_PHOTO_VIEWER_ORIENTATION.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setPhotoViewerOrientation(!setting.isPhotoViewerOrientation())
                adapter.updateValue(id, 0)
            }
            VIEW_ITEM_CLOSE_NAVIGATION_DISCOVER_TAB.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setCloseNavigationDiscoverTab(!setting.isCloseNavigationDiscoverTab())
                adapter.updateValue(id, 0)
            }
            // Inverted like the unread summary row: storing true turns the switch off after the
            // refresh.
            VIEW_ITEM_CLOSE_WATCH_VIDEO_MODE.toInt() -> {
                val setting = LanmerexSettings.getInstance()
                setting.setWatchVideoModeEnabled(!setting.isWatchVideoModeEnabled())
                adapter.updateValue(id, 0)
            }
        }
    }

    /**
     * Without a parent activity, no dialog is shown and nothing is saved.
     */
    private fun showTitleDialog() {
        val activity = parentActivity ?: return
        val settings = LanmerexSettings.getInstance()
        // null means no custom title has been saved.
        val currentTitle = settings.getChatListTitle()
        val defaultTitle = LocaleController.getString(R.string.GeneralChatListTitleDefault)

        val input = InputDialog(activity)
        input.setTitle(LocaleController.getString(R.string.GeneralChatListTitle))
        input.setHint(LocaleController.getString(R.string.GeneralChatListTitleHint))
        // The field is prefilled with the saved title or, if none exists, the localized default.
        input.setText(currentTitle ?: defaultTitle)
        // Input is limited to 12 characters and normalized by EmojiTextNormalizer.
        input.setMaxLength(12)
        input.setValidator(EmojiTextNormalizer)
        // An empty confirmation is allowed only when a custom title already exists. Clearing the
        // field then resets the title to the default; with no custom title, there is nothing to
        // reset.
        input.setAllowEmpty(!currentTitle.isNullOrEmpty())
        input.setListener(object : InputDialog.InputListener {
            override fun onConfirm(dialog: InputDialog, title: String) {
                // Both empty input and input equal to the default are stored as null. For example,
                // typing the default text exactly saves null, so getChatListTitle keeps following
                // the current locale's default instead of keeping a frozen copy.
                settings.setChatListTitle(
                    if (title.isNotEmpty() && title != defaultTitle) title else null
                )
                // Makes ChatListTitleHolder refresh its value text through onUpdate with flag 0.
                adapter.updateValue(VIEW_CHAT_LIST_TITLE.toInt(), 0)
            }

            override fun onDismissed(dialog: InputDialog) = Unit
        })
        showDialog(input)
    }

    /**
     * Supplies the value text for ChatListTitleHolder, falling back to the localized default when
     * no custom title is saved.
     */
    private fun getChatListTitle(): String {
        val title = LanmerexSettings.getInstance().getChatListTitle()
        return title ?: LocaleController.getString(R.string.GeneralChatListTitleDefault)
    }

    /**
     * The order of the items array is the stored index: 0 is privacy detection, 1 favorites and 2
     * all read. getTopLeftActionLabel relies on the same order.
     */
    private fun showTopLeftActionDialog() {
        val activity = parentActivity ?: return
        val items = arrayOf(
            LocaleController.getString(R.string.GeneralChatListTopLeftPrivacyDetection),
            LocaleController.getString(R.string.GeneralChatListTopLeftFavorites),
            LocaleController.getString(R.string.GeneralChatListTopLeftAllRead)
        )
        val settings = LanmerexSettings.getInstance()
        // The current index is preselected in the single-choice dialog.
        val currentIndex = settings.getChatListTopLeftAction()
        val dialog = AlertsCreator.createSingleChoiceDialog(
            activity,
            items,
            LocaleController.getString(R.string.GeneralChatListTopLeftAction),
            currentIndex
        ) { _, which ->
            if (which != currentIndex) {
                // Runs only when the choice differs from currentIndex. Re-picking the same entry
                // writes nothing, refreshes nothing and shows no bulletin.
                settings.setChatListTopLeftAction(which)
                adapter.updateValue(VIEW_CHAT_LIST_TOP_LEFT_ACTION.toInt(), 0)
                // The confirmation text names the chosen entry through items[which].
                val toastText = LocaleController.formatString(
                    R.string.GeneralChatListTopLeftActionSet,
                    items[which]
                )
                val layout = Bulletin.TextLayout(context, resourceProvider, -1)
                layout.textView.setText(toastText)
                // Shown on this fragment for 3000 milliseconds.
                Bulletin.make(this, layout, 3000).show()
            }
        }
        showDialog(dialog)
    }

    /**
     * Any stored value other than 1 or 2, including 0 or an out-of-range value such as 5, shows
     * the privacy detection label.
     */
    private fun getTopLeftActionLabel(): String {
        return when (LanmerexSettings.getInstance().getChatListTopLeftAction()) {
            1 -> LocaleController.getString(R.string.GeneralChatListTopLeftFavorites)
            2 -> LocaleController.getString(R.string.GeneralChatListTopLeftAllRead)
            else -> LocaleController.getString(R.string.GeneralChatListTopLeftPrivacyDetection)
        }
    }

    /**
     * Persists scaleIndex as the sticker size; StickerSizeHolder then updates its own description
     * without an adapter refresh.
     */
    private fun saveStickerSize(view: View, scaleIndex: Int, id: Int) {
        LanmerexSettings.getInstance().setStickerSize(scaleIndex)
    }
}
