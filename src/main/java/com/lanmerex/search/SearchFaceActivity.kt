/*
 * Shows the search entry page: a title, a rounded tappable hint that opens
 * SearchServiceSearchFragment, and a submit row that opens a configured address in the browser.
 * The view binding exists only between createView and clearViews or onFragmentDestroy, both of
 * which null it. Theme changes run through a SearchFaceThemeDelegate tied to this fragment. The
 * companion functions recolor the action bar items and back icon with the same text color key that
 * createActionBar uses.
 */
package com.lanmerex.search

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.search.state.SearchFaceThemeDelegate
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.config.AppConfig
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.LayoutSearchFaceBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

class SearchFaceActivity(args: Bundle? = null) : BaseFragment(args) {

    private var binding: LayoutSearchFaceBinding? = null

    /**
     * Sets the back drawable color from the black text key. A null bar is ignored, so callers can
     * pass actionBar before it exists.
     */
    private fun syncActionBarBackIconFilter(bar: ActionBar?) {
        if (bar == null) {
            return
        }
        bar.setBackDrawableColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
    }

    override fun clearViews() {
        super.clearViews()
        binding = null
    }

    override fun createActionBar(context: Context): ActionBar {
        val bar = super.createActionBar(context)
        bar.setBackButtonImage(R.drawable.ic_ab_back)
        bar.setBackDrawableColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
        syncActionBarBackIconFilter(bar)
        // The bar casts no shadow and is filled with the white window background key, which sits
        // under the dark back arrow set above.
        bar.setCastShadows(false)
        bar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        bar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        return bar
    }

    override fun createView(context: Context): View {
        // When the host activity is already destroyed, an empty FrameLayout is returned and
        // binding stays null, so later handlers see no binding.
        if (parentActivity != null && parentActivity.isDestroyed) {
            return FrameLayout(context)
        }
        val binding = LayoutSearchFaceBinding.inflate(LayoutInflater.from(context))
        // The hint row gets its own rounded fill: the span background color with 8 dp corners,
        // converted through AutoSizeEtx.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.groupcreate_spanBackground))
        gradientDrawable.cornerRadius = AutoSizeEtx.dpf2(8f)
        binding.searchFaceEnterHitRoot.background = gradientDrawable

        binding.searchFaceTitle.text = LocaleController.getString("search_name", R.string.search_name)
        binding.searchFaceEnterHit.text = LocaleController.getString("SearchFaceHit", R.string.SearchFaceHit)
        binding.searchFaceSubmit.text = LocaleController.getString("SearchFaceSubmit", R.string.SearchFaceSubmit)

        binding.searchFaceSubmitRoot.setOnClickListener {
            // The submit address is read from AppConfig on each click, with a fixed fallback when
            // it returns null.
            Browser.openUrl(it.context, AppConfig.getInstance().submitUsername2 ?: "https://t.me/ExampleChannel")
        }
        binding.searchFaceEnterHitRoot.setOnClickListener {
            presentFragment(SearchServiceSearchFragment())
        }

        // The binding is stored only after every text and listener is set, so a stored binding is
        // always fully prepared.
        this.binding = binding
        fragmentView = binding.root
        return binding.root
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        val delegate = SearchFaceThemeDelegate(this)
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                delegate,
                Theme.key_windowBackgroundWhite
            )
        )
        return themeDescriptions
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        binding = null
    }

    companion object {
        fun refreshActionBar(activity: SearchFaceActivity) {
            applyActionBarTheme(activity)
        }

        fun applyActionBarTheme(activity: SearchFaceActivity) {
            // Returns when the fragment has no action bar yet. Otherwise the item color is set for
            // both values of the flag, and then the back icon is synced.
            val bar = activity.actionBar ?: return
            bar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
            bar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), true)
            activity.syncActionBarBackIconFilter(bar)
        }
    }
}
