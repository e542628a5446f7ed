/*
 * Builds the Discover screen: a vertical list of icon rows whose items come from a SectionList and
 * are shown through a MultiTypeAdapter. Each row's value (0 to 3) chooses its label and icon and,
 * when tapped, the screen that is opened (search, video, timeline or music). The list is filled
 * when the fragment is created and again after qualifying app-config notifications. Window insets
 * and the action bar height set the list padding, and a skin-aware decoration draws the row
 * dividers. The observer added in onFragmentCreate is removed in onFragmentDestroy.
 */
package com.lanmerex.explore.discover

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.account2.ViewHolderHelper
import app.explore.theme.DiscoverThemeDelegate
import app.explore.theme.SectionList

import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.config.AppConfig
import com.lanmerex.explore.fragment.TimelineViewFragment2
import com.lanmerex.explore.fragment.VideoFragment
import com.lanmerex.music.view.PlayListFragment
import com.lanmerex.search.SearchFaceActivity
import com.lanmerex.view.IconDescriptionItemView

import app.ui2.SkinHelper
import skin.widget.SkinSupportable

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

class DiscoverFragment(bundle: Bundle? = null) : ListContentFragmentTg(bundle),
    NotificationCenter.NotificationCenterDelegate {
    /**
     * Built with the current search flag from AppConfig. Both fillSections calls pass the flag
     * read again at that time, so a config change shows up at the next refill.
     */
    private val feedHelper = SectionList(isFeedEnabled())

    /**
     * Last system-bar bottom inset, kept so initViews can pad the list even if insets arrived
     * before the RecyclerView existed; it is 0 until then.
     */
    private var bottomInset: Int = 0

    private fun onApplyWindowInsets(
        view: View,
        compat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Top padding is the status-bar inset plus the action bar height, so the first row starts
        // below the bar. Returning CONSUMED stops the insets from being passed on to child views.
        val insets = compat.getInsets(WindowInsetsCompat.Type.systemBars())
        bottomInset = insets.bottom
        applyListPadding(insets.top, bottomInset)
        return WindowInsetsCompat.CONSUMED
    }

    override fun initViews(context: Context) {
        footer?.setNothingText("")
        contentLayout?.let { layout ->
            layout.setPureScrollMode(true)
            layout.setLoadMoreEnabled(false)
            layout.setOverScrollDragEnabled(true)
            layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
            SkinHelper.register(LayoutInflater.from(layout.context), layout)
        }

        // The empty view is hidden with its text and progress, so an empty list shows only the
        // gray layout background.
        emptyView?.let { view ->
            view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            view.title.visibility = View.GONE
            view.subtitle.visibility = View.GONE
            view.visibility = View.GONE
            view.showProgress(false)
        }

        recyclerView?.let { recycler ->
            val adapter = MultiTypeAdapter(AdapterDataSource())

            class DividerDecoration : RecyclerView.ItemDecoration(), SkinSupportable {
                private val dividerHeight = AutoSizeEtx.dp(0.25f)
                private val dividerPaint = Paint()
                private val dividerInset = AutoSizeEtx.dp(54f)

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Only adapter position 0 gets spacing: 8dp on top, plus 8dp below when
                    // getSectionAt(0) returns 0. At a density of 2, that gives 16px above and 16px
                    // below. Every other row gets a zero rect.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect[0, AutoSizeEtx.dp(8f), 0] =
                            if (feedHelper.getSectionAt(
                                    parent.getChildAdapterPosition(view)
                                ) == 0
                            ) AutoSizeEtx.dp(8f) else 0
                    } else {
                        outRect[0, 0, 0] = 0
                    }
                }

                override fun onDrawOver(
                    c: Canvas,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Draws a 0.25dp line on the bottom edge of each visible row, starting 54dp
                    // from the left so it lines up past the icon. The last adapter item is
                    // skipped, so no line follows the final row.
                    for (view in parent.children) {
                        if ((view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition == adapter.itemCount - 1) {
                            continue
                        }

                        val rect = AndroidUtilities.rectTmp2
                        rect[dividerInset, view.bottom - dividerHeight, dividerInset + parent.width] =
                            view.bottom
                        c.drawRect(rect, dividerPaint)
                    }
                }

                // Sets the paint color right away so the first draw already uses the divider
                // color.
                init {
                    applySkin()
                }

                // Reads the divider color from resources each time it runs, so calling it again
                // picks up the current skin.
                override fun applySkin() {
                    dividerPaint.color = ContextCompat.getColor(context, R.color.divider)
                }
            }

            val decoration = DividerDecoration()
            // Registered with SkinHelper the same way the content layout is in the block above.
            SkinHelper.register(LayoutInflater.from(recycler.context), decoration)

            // With clipToPadding off, rows scroll through the padded area under the action bar and
            // the system bars instead of being cut off at the padding.
            recycler.setClipToPadding(false)
            recycler.addItemDecoration(decoration)
            recycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            recycler.adapter = adapter.apply {
                // The binder accepts only Int items, and every row uses the same holder built by
                // createItemView.
                registerHolderFactory(object : ItemBinder(IntegerItemMatcher()) {
                    override fun createHolder(parent: ViewGroup, type: Int): BaseViewHolder {
                        return createItemHolder(this@DiscoverFragment,parent, type)
                    }

                })
            }

            // The adapter is handed over only after it is configured, so the items that
            // fillSections supplies reach a ready adapter.
            feedHelper.setAdapter(adapter)
            applyListPadding(0, bottomInset)
        }
    }


    private class DiscoverItemHolder(
        private val iconView: IconDescriptionItemView,
        private val fragment: DiscoverFragment
    ) : BaseViewHolder(iconView) {


        /**
         * Types 0 to 3 set the label and icon. Any other value leaves the view as it is but still
         * gets a click listener, and openSection ignores that type.
         */
        fun bindItem(type: Int) {
            super.onBindData(type)

            when (type) {
                0 -> {
                    iconView.setItem(
                        LocaleController.getString(R.string.search_name),
                        null, R.drawable.ic_discover_search, true
                    )
                }

                1 -> {
                    iconView.setItem(
                        LocaleController.getString(R.string.VideoFeedName),
                        null, R.drawable.ic_discover_group_video2, true
                    )
                }

                2 -> {
                    iconView.setItem(
                        LocaleController.getString(R.string.TimeLineFeedName),
                        null, R.drawable.ic_discover_channel_subscription2, true
                    )
                }

                3 -> {
                    iconView.setItem(
                        LocaleController.getString(R.string.MusicFeedName),
                        null, R.drawable.ic_discover_music, true
                    )
                }
            }
            iconView.setOnClickListener { handleItemClick(fragment, it, type) }
        }

        /**
         * Items reach this holder only after passing IntegerItemMatcher, so the Number cast gets
         * an Int.
         */
        override fun onBindData(data: Any?) {
            bindItem((data as Number).toInt())
        }
    }

    companion object {
        private fun createItemHolder(
            discoverFragment: DiscoverFragment,
            parent: ViewGroup,
            type: Int
        ): BaseViewHolder {
            return discoverFragment.createItemView(parent, type)
        }

        private fun setHolderWhiteBackground(holder: RecyclerView.ViewHolder) {
            holder.itemView.setBackgroundColor(
                Theme.getColor(
                    Theme.key_windowBackgroundWhite
                )
            )
        }

        /**
         * Paints every current view holder in the list with the white theme background. It does
         * nothing if the RecyclerView is null.
         */
        fun refreshHolderBackground(discoverFragment: DiscoverFragment) {
            setHolderBackground(discoverFragment)
        }

        private fun handleItemClick(fragment: DiscoverFragment, view: View, type: Int) {
            fragment.openSection(view, type)
        }

        private fun setHolderBackground(fragment: DiscoverFragment) {
            fragment.recyclerView?.let {
                ViewHolderHelper.forEachViewHolder(it) { holder ->
                    setHolderWhiteBackground(
                        holder
                    )
                }
            }
        }
    }

    private class IntegerItemMatcher : ItemBinder.SubTypeSelector {
        override fun matches(item: Any): Boolean {
            return item is Int
        }
    }




    /**
     * Each row is full width and wraps its height, with 16dp horizontal and 10dp vertical padding
     * and a gray-tinted right arrow. The RecyclerView layout params set last replace the
     * FrameLayout ones.
     */
    private fun createItemView(parent: ViewGroup, type: Int): BaseViewHolder {
        val view = IconDescriptionItemView(parent.context).apply {
            setArrowRight(R.drawable.ic_setting_arrow_right)
            setArrowRightColorFilter(
                android.graphics.PorterDuffColorFilter(
                    ContextCompat.getColor(
                        parent.context,
                        R.color.windowBackgroundWhiteGrayIcon
                    ),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            )
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            setPadding(
                AutoSizeEtx.dp(16f),
                AutoSizeEtx.dp(10f),
                AutoSizeEtx.dp(16f),
                AutoSizeEtx.dp(10f)
            )
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }

        return DiscoverItemHolder(view, this@DiscoverFragment)
    }


    /**
     * Pushes a new fragment for types 0 to 3. Any other type does nothing.
     */
    private fun openSection(view: View, type: Int) {

        when (type) {
            0 -> {
                presentFragment(SearchFaceActivity())
            }

            1 -> {
                presentFragment(VideoFragment())
            }

            2 -> {
                presentFragment(TimelineViewFragment2())
            }

            3 -> {
                presentFragment(PlayListFragment())
            }
        }
    }

    /**
     * Does nothing until the RecyclerView exists. The action bar height is always added to the
     * top, so initViews passing 0 still clears the bar.
     */
    private fun applyListPadding(top: Int, bottom: Int) {
        val recycler = recyclerView ?: return
        recycler.setPadding(0, top + ActionBar.getCurrentActionBarHeight(), 0, bottom)
    }

    override fun createActionBar(context: Context): ActionBar  = super.createActionBar(context).apply {
        setTitleColor(Theme.getColor(Theme.key_telegram_color_dialogsLogo))
        setTitle(LocaleController.getString("explore_name", R.string.explore_name))
        setCastShadows(false)
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
    }

    override fun createView(context: Context): View {
        return super.createView(context).also {
            // The listener is attached to the root view returned by super.createView, and all
            // inset handling happens there.
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                onApplyWindowInsets(view, insets)
            }
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.appConfigUpdate) {
            val flags = args.firstOrNull() as? Int
            // Refill on Int.MAX_VALUE or when bit 10 is set
            if (flags != null && (flags == Int.MAX_VALUE || (flags and (1 shl 10)) == 1 shl 10)) {
                feedHelper.fillSections(isFeedEnabled())
            }
        }
    }

    /**
     * Covers the action bar background and title, the gray content background, and a
     * DiscoverThemeDelegate entry that has no view and a key of 0.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDelegate = DiscoverThemeDelegate(this)

        return arrayListOf(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            ),
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_TITLECOLOR,
                null,
                null,
                null,
                null,
                Theme.key_telegram_color_dialogsLogo
            ),
            ThemeDescription(null, 0, null, null, null, themeDelegate, 0),
            ThemeDescription(
                contentLayout,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundGray
            ),
        )
    }

    override fun isLightStatusBar(): Boolean {
        // A white action bar has a luminance of 1.0, which is above 0.7, so it gets dark
        // status-bar icons. Darker backgrounds get light icons.
        return ColorUtils.calculateLuminance(actionBar.backgroundColor) > 0.7f
    }

    private fun isFeedEnabled(): Boolean {
        return AppConfig.getInstance().isSearchEnable
    }

    /**
     * Sections are filled before the observer is added, so the first list does not wait for a
     * notification.
     */
    override fun onFragmentCreate(): Boolean {
        feedHelper.fillSections(isFeedEnabled())
        NotificationCenter.getGlobalInstance()
            .addObserver(this, NotificationCenter.appConfigUpdate)
        return super.onFragmentCreate()
    }

    /**
     * Removes the observer added in onFragmentCreate, so no notifications reach this fragment
     * after it is destroyed.
     */
    override fun onFragmentDestroy() {
        NotificationCenter.getGlobalInstance()
            .removeObserver(this, NotificationCenter.appConfigUpdate)
        super.onFragmentDestroy()
    }

    override fun needPresentFragmentToParent(): Boolean {
        return true
    }
}
