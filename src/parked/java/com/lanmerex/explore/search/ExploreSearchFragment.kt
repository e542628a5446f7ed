/*
 * Runs an explore search screen: a text field with search and clear buttons sits above a tab strip
 * and a ViewPager of SearchFragment pages, one page per entry in ExploreSearchActivity.tabTitles.
 * Text edits switch the buttons on or off, and emptying the field resets the keyword on the page
 * in view. The search button, the keyboard's search action and every page change all go through
 * doSearch, which sends the typed text to the page on screen. SearchPagerAdapter tracks each live
 * page by position so that lookup can find it. A clickSearchTabMore notification, observed from
 * onFragmentCreate until onFragmentDestroy, jumps to a given tab.
 */
package com.lanmerex.explore.search

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lanmerex.common.AutoSizeEtx
import com.cyvazo.tablib.bean.TabBean
import com.cyvazo.tablib.bean.TabConfig
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.regular.databinding.ExploreSearchLayoutBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme

class ExploreSearchFragment(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    private lateinit var binding: ExploreSearchLayoutBinding
    private lateinit var supportFragmentManager: FragmentManager
    private lateinit var pagerAdapter: SearchPagerAdapter

    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.clickSearchTabMore)
        return super.onFragmentCreate()
    }

    override fun createView(context: Context?): View {
        val inflater = LayoutInflater.from(context)
        // Must be filled before initView, which builds the tab labels from it; page count and tab
        // bounds use ExploreSearchActivity.tabTitles instead.
        SEARCH_TAGS = arrayOf(
            context!!.getString(R.string.explore_search_all),
            context.getString(R.string.explore_search_channel),
            context.getString(R.string.explore_search_group),
            context.getString(R.string.explore_search_bot)
        )
        binding = ExploreSearchLayoutBinding.inflate(inflater, null, false)
        // Pages are added to the hosting activity's fragment manager, not to one owned by this
        // screen, which is why onFragmentDestroy removes the SearchFragment instances from it by
        // hand. The cast throws if the activity isn't a FragmentActivity.
        supportFragmentManager = (parentActivity as FragmentActivity).supportFragmentManager
        pagerAdapter = SearchPagerAdapter(supportFragmentManager)
        binding.viewStatusbar.layoutParams.height = AndroidUtilities.statusBarHeight
        // Only a light theme tints the back icon black; with a dark theme, or no active theme (the
        // safe call yields null, not false), the icon keeps its inflated colour.
        if (Theme.getActiveTheme()?.isDark == false) {
            binding.ivBack.setColorFilter(
                ContextCompat.getColor(context, R.color.black),
                PorterDuff.Mode.SRC_IN
            )
        }

        initView()
        fragmentView = binding.root
        return binding.root
    }

    override fun createActionBar(context: Context?): ActionBar? {
        return null
    }

    private fun initView() {
        binding.ivBack.setOnClickListener {
            finishFragment()
        }

        // Posted on the field with a 100 ms delay, so focus and the keyboard are requested after
        // createView returns rather than during it.
        binding.tvSearch.postDelayed({
            binding.tvSearch.requestFocus()
            AndroidUtilities.showKeyboard(binding.tvSearch)
        }, 100)

        binding.tvSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Empty text hides the clear button, disables search and tells the page in view to
            // drop its keyword. That page call is skipped if the adapter hasn't instantiated the
            // current position.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrEmpty()) {
                    binding.btnClearSearch.visibility = View.GONE
                    binding.btnSearch.isSelected = false
                    binding.btnSearch.isEnabled = false
                    pagerAdapter.getCurrentFragment(binding.viewPager.currentItem)?.resetSearchKeyword()
                } else {
                    binding.btnClearSearch.visibility = View.VISIBLE
                    binding.btnSearch.isSelected = true
                    binding.btnSearch.isEnabled = true
                }
            }
        })

        // Only the IME search action is consumed; returning false for any other action leaves it
        // to the default handling.
        binding.tvSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return@setOnEditorActionListener false
            }
            doSearch()
            return@setOnEditorActionListener true
        }
        binding.viewPager.setBackgroundColor(context.resources.getColor(R.color.explore_search_container_bg))
        binding.viewPager.adapter = pagerAdapter

        // The config ties the tab strip to the ViewPager. The indicator set below is a 10 × 3 dp
        // bar with 1.5 dp rounding, placed 8 dp below the label.
        val config = TabConfig.Builder()
            .setTextId(R.id.search_tab_item_text)
            .setViewPager(binding.viewPager)
            .setSelectedColor(context.resources.getColor(R.color.text_000000))
            .setUnSelectColor(context.resources.getColor(R.color.color_939393))
            .build()

        val tabBean = TabBean()
        tabBean.tabColor = context.resources.getColor(R.color.text_000000)
        tabBean.tabWidth = AutoSizeEtx.dp(10f)
        tabBean.tabHeight = AutoSizeEtx.dp(3f)
        tabBean.tabMarginTop = AutoSizeEtx.dp(8f)
        tabBean.tabRoundSize = AutoSizeEtx.dp(1.5f)
        tabBean.tabType = 0

        binding.tabFlow.setBackgroundColor(context.resources.getColor(R.color.color_filter_tag_bg))
        binding.tabFlow.setAdapter(config, SearchTagsAdapter(SEARCH_TAGS.toList()))
        binding.tabFlow.setTabBean(tabBean)

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every page change searches again with the current text, so moving from All to Group
            // repeats the same keyword there. With an empty field, doSearch returns at once.
            override fun onPageSelected(position: Int) {
                binding.tabFlow.chooseItem(position)
                doSearch()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        binding.btnSearch.setOnClickListener {
            doSearch()
        }

        binding.btnClearSearch.setOnClickListener {
            // Clearing the text fires afterTextChanged with empty input, and that handler does the
            // button and keyword reset.
            binding.tvSearch.text.clear()
        }

        if (Theme.getActiveTheme()?.isDark() == true) {
            binding.viewStatusbar.setBackgroundResource(R.color.color_filter_tag_bg)
            binding.searchContainer.setBackgroundResource(R.color.color_filter_tag_bg)
        }
    }

    /**
     * commitAllowingStateLoss lets the removals go through even after the activity has saved its
     * state. The adapter's page map is then emptied and detached from the pager.
     */
    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.clickSearchTabMore)
        supportFragmentManager.fragments.forEach { fragment: Fragment ->
            if (fragment is SearchFragment) {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
        pagerAdapter.clear()
        binding.viewPager.adapter = null
        super.onFragmentDestroy()
    }

    /**
     * Positions outside tabTitles are ignored. If the page actually changes, onPageSelected also
     * fires, so the tab is chosen a second time and a search runs.
     */
    fun selectTabPosition(position: Int) {
        if (position >= 0 && position < ExploreSearchActivity.tabTitles.size) {
            binding.viewPager.setCurrentItem(position, false)
            binding.tabFlow.chooseItem(position)
        }
    }

    /**
     * Does nothing on empty text. If the current page isn't instantiated, the lookup gives null:
     * the keyboard is still hidden, but no search is sent.
     */
    private fun doSearch() {
        val keyword = binding.tvSearch.text
        if (keyword.isNullOrEmpty()) {
            return
        }
        val fragment = pagerAdapter.getCurrentFragment(binding.viewPager.currentItem)
        fragment?.search(binding.tvSearch.text.toString())

        AndroidUtilities.hideKeyboard(binding.tvSearch)
    }

    /**
     * Localised tab labels, filled in createView before initView reads them. Any read before
     * createView throws UninitializedPropertyAccessException.
     */
    private lateinit var SEARCH_TAGS: Array<String>

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.clickSearchTabMore) {
            // args[0] must be the tab index as an Int. A non-Int value throws ClassCastException,
            // and a call with no arguments throws an index error.
            val position = args[0]
            if (position != null) {
                selectTabPosition(position as Int)
            }
        }
    }

    /**
     * Behaviour 0 is BEHAVIOR_SET_USER_VISIBLE_HINT. The SparseArray mirrors the pages that are
     * attached now: filled in instantiateItem, emptied in destroyItem.
     */
    class SearchPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 0) {

        private val fragments = SparseArray<Fragment>(ExploreSearchActivity.tabTitles.size)

        override fun getCount(): Int {
            return ExploreSearchActivity.tabTitles.size
        }

        override fun getItem(i: Int): Fragment {
            return SearchFragment.newInstance(i)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns a fragment already held by the manager for this position when one
            // exists, and otherwise creates one through getItem; either way it is recorded here.
            // The cast requires every page to be a SearchFragment.
            val fragment = super.instantiateItem(container, position) as SearchFragment
            fragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragments.remove(position)
        }

        /**
         * Returns null for any position the pager hasn't instantiated or has already destroyed.
         */
        fun getCurrentFragment(position: Int): SearchFragment? {
            return fragments[position] as SearchFragment?
        }

        fun clear() {
            fragments.clear()
        }
    }

    companion object
}
