/*
 * Hosts a TimelineView as a full-screen fragment whose action bar offers back navigation, a
 * channel filter screen and a translation toggle. The action bar is built first and creates the
 * translate item hidden. The fragment passes itself to the view in createView, and the view's
 * later setVisible calls show or hide that item. Both clearViews and onFragmentDestroy release the
 * view and null its single field, so either order of those calls is tolerated. After that, inset
 * and resume calls do nothing.
 */
package com.lanmerex.explore.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.compatible.popupwindow.ItemFactory
import com.lanmerex.explore.timeline.selectchannel.ChannelSettingFragment
import com.lanmerex.language.TranslationManager
import app.ui.LayoutMargin
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import app.ui2.SkinHelper
import app.explore.timeline.TimelineView
import app.explore.timeline.VisibilityCallback

class TimelineViewFragment2 : BaseFragment(), VisibilityCallback {
    /**
     * Passes every argument unchanged to the default factory. It is installed before the items are
     * added, so both items are created through it.
     */
    class MenuItemFactory : ItemFactory {
        override fun create(
            id: Int,
            context: Context,
            actionBarMenu: ActionBarMenu,
            layoutWidth: Int,
            size: Int,
            isOut: Boolean,
            resourcesProvider: Theme.ResourcesProvider?
        ): ActionBarMenuItem {
            return ActionBarMenu.DEFAULT_ITEM_FACTORY.create(
                id,
                context,
                actionBarMenu,
                layoutWidth,
                size,
                isOut,
                resourcesProvider
            )
        }
    }

    private var timelineView: TimelineView? = null
    private var translateItem: ActionBarMenuItem? = null
    /**
     * Affects only the translate item, and does nothing until createActionBar has stored that
     * item.
     */
    override fun setVisible(visible: Boolean) {
        translateItem?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The view is released, then the field is nulled, so a later release in onFragmentDestroy
     * finds null and is skipped.
     */
    override fun clearViews() {
        super.clearViews()
        timelineView?.release()
        timelineView = null
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("timeline_name", R.string.timeline_name))
        val menu = actionBar.createMenu()
        menu.setDefaultItemFactory(MenuItemFactory())
        // Item id 1 is the translate toggle and id 0 is the filter; these ids must match the
        // branches in onItemClick.
        val item2 = menu.addItemWithWidthAndMargin(
            1,
            ContextCompat.getDrawable(context, R.drawable.ic_translate_selector),
            AutoSizeEtx.dp(24f),
            LayoutMargin(0, 0, AutoSizeEtx.dp(12f), 0)
        )
        // The item starts hidden and appears only after setVisible(true). Its selected state
        // mirrors the stored timeline translation setting.
        item2.visibility = View.GONE
        item2.isSelected = TranslationManager.getInstance().isTimelineEnabled
        translateItem = item2
        menu.addItemWithWidthAndMargin(
            0,
            R.drawable.ic_timeline_filter,
            AutoSizeEtx.dp(24f),
            LayoutMargin(0, 0, AutoSizeEtx.dp(12f), 0)
        )
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is the id the action bar reports for its back button.
                when (id) {
                    -1 -> {
                        finishFragment()
                    }

                    0 -> {
                        presentFragment(ChannelSettingFragment())
                    }

                    1 -> {
                        // The setting and the icon's selected state are flipped together so they
                        // stay in step. Nothing happens if the item was never created.
                        translateItem?.run {
                            val select = !isSelected
                            TranslationManager.getInstance().isTimelineEnabled = select
                            isSelected = select
                        }
                    }
                }

            }
        })
        return actionBar
    }

    override fun createView(context: Context): View {
        // The fragment is passed as the view's owner and also as its VisibilityCallback, which is
        // how setVisible gets called.
        timelineView = TimelineView(this, context).apply {
            SkinHelper.register(LayoutInflater.from(context), this)
            timeLineViewFace = this@TimelineViewFragment2
        }
        // -1 is MATCH_PARENT in both dimensions, so the view fills the fragment.
        timelineView!!.layoutParams = ViewGroup.LayoutParams(-1, -1)
        timelineView!!.id = R.id.holder_root
        fragmentView = timelineView!!
        timelineView?.releaseResources()
        return fragmentView!!
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        timelineView?.release()
        timelineView = null
    }

    override fun isSupportEdgeToEdge(): Boolean {
        return true
    }

    /**
     * Only the left, right and bottom insets are passed to the view; the top inset is not
     * forwarded.
     */
    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        timelineView?.setTimelinePadding(left, right, bottom)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * onEnterTimeline runs on every resume, not only the first, and is skipped while the view is
     * null.
     */
    override fun onResume() {
        super.onResume()
        timelineView?.onEnterTimeline()
    }

    companion object
}
