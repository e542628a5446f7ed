/*
 * Hosts an ExploreContentView as a full-screen fragment with a titled action bar. The view model
 * is attached when the view is built and detached in clearViews and onFragmentDestroy. exploreView
 * holds the one live view, so each of those paths can detach it and then forget it. onResume asks
 * that view to load categories when it has none.
 */
package com.lanmerex.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.explore.ui.ExploreContentView
import app.ui2.SkinHelper
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

class SearchExploreFragment(args: Bundle? = null) : BaseFragment(args) {

    private var exploreView: ExploreContentView? = null

    override fun clearViews() {
        super.clearViews()
        // Detaching after super.clearViews and then nulling the field keeps a later onResume or
        // destroy from touching a dropped view.
        exploreView?.detachViewModel()
        exploreView = null
    }

    override fun createActionBar(context: Context): ActionBar {
        val bar = super.createActionBar(context)
        bar.setBackButtonImage(R.drawable.ic_ab_back)
        bar.setTitle(LocaleController.getString(R.string.ExploreTitle))
        bar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only menu id -1 is handled, and it closes this fragment; every other id does
                // nothing.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        return bar
    }

    override fun createView(context: Context): View {
        val view = ExploreContentView(this, context)
        view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        SkinHelper.applySkin(LayoutInflater.from(context), view)
        // A rebuilt view replaces the old one, so the old one is detached first and only one view
        // stays attached to the view model.
        exploreView?.detachViewModel()
        exploreView = view
        fragmentView = view
        view.attachViewModel()
        return fragmentView
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        // Lets theme changes recolor the action bar icons and the page background, using the same
        // background key that createView applies.
        val themeDescriptions = ArrayList<ThemeDescription>()
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )
        return themeDescriptions
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        exploreView?.detachViewModel()
        exploreView = null
    }

    override fun onResume() {
        super.onResume()
        exploreView?.loadCategoriesIfEmpty()
    }
}
