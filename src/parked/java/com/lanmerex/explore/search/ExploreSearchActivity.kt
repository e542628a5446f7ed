/*
 * Hosts a search screen: a text field above a tab strip and a ViewPager with one SearchFragment
 * per entry in tabTitles. Typing only toggles the clear and search buttons; a query reaches the
 * fragment on the visible page on the IME search action, the search button, or a page change.
 * SearchPagerAdapter records each fragment it instantiates in a SparseArray keyed by position and
 * drops it when the page is destroyed, so getFragment can return null and every caller uses a safe
 * call. onCreate attaches binding.root before initView wires the views.
 */
package com.lanmerex.explore.search

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import com.lanmerex.TmExtApp.app.ContextProvider
import com.lanmerex.common.AutoSizeEtx
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import o00o0OO.o00000O0_2
import o0OO0.OooO0O0_2
import o0OO0.OooO0OO_2
import o0OOooO0.o0000O0_2
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.ExploreSearchLayoutBinding

class ExploreSearchActivity : BaseActivity() {

    companion object {
        /**
         * Read once, when the companion is first used, through ContextProvider rather than the
         * activity; the array's size also fixes the page count and the SparseArray capacity, so a
         * new tab needs a title here.
         */
        val tabTitles = arrayOf(
                ContextProvider.get().getString(R.string.explore_search_all),
                ContextProvider.get().getString(R.string.explore_search_channel),
                ContextProvider.get().getString(R.string.explore_search_group),
                ContextProvider.get().getString(R.string.explore_search_bot)
        )
    }

    private val binding by lazy {
        ExploreSearchLayoutBinding.inflate(layoutInflater)
    }

    /**
     * Created on first access and bound to this activity's supportFragmentManager.
     */
    private val pagerAdapter by lazy {
        SearchPagerAdapter(supportFragmentManager)
    }

    private fun initView() {
        binding.ivBack.setOnClickListener {
            finish()
        }

        binding.tvSearch.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            val service = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            service.showSoftInput(binding.tvSearch, 0)

            addTextChangedListener(
                    afterTextChanged = {
                        if (it.isNullOrEmpty()) {
                            binding.btnClearSearch.visibility = View.GONE
                            binding.btnSearch.isEnabled = false
                            pagerAdapter.getFragment(binding.viewPager.currentItem)?.resetSearch()
                        } else {
                            binding.btnClearSearch.visibility = View.VISIBLE
                            binding.btnSearch.isEnabled = true
                        }
                    }
            )

            // Returning true consumes the search action; any other IME action falls through to
            // default handling.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    triggerSearch()
                    true
                } else {
                    false
                }
            }
        }

        binding.viewPager.adapter = pagerAdapter

        // The tab strip is tied to the ViewPager and given the id of the text view inside each tab
        // item plus black and grey colours.
        val config = OooO0OO_2.OooO0O0_2()
                .OooOOO0(R.id.search_tab_item_text)
                .OooOOOO(binding.viewPager)
                .OooOO0o(resources.getColor(R.color.black))
                .OooOOO(resources.getColor(R.color.color_939393))
                .OooOO0()

        // Styling values for the tab strip, taken from colorPrimary and from sizes converted from
        // dp by AutoSizeEtx.
        val bean = OooO0O0_2()
        bean.OooO0O0 = ContextCompat.getColor(this, R.color.colorPrimary)
        bean.OooO0OO = AutoSizeEtx.dp(10F)
        bean.OooO0Oo = AutoSizeEtx.dp(3F)
        bean.OooO0oO = AutoSizeEtx.dp(8F)
        bean.OooO0o0 = AutoSizeEtx.dp(1.5F)
        bean.OooO00o = 0

        binding.tabFlow.setAdapter(config, SearchTabAdapter(tabTitles.toList()))
        binding.tabFlow.setTabBean(bean)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Keeps the tab strip highlight in step with swipes as well as taps.
                binding.tabFlow.chooseItem(position)
                // Repeat the current query on the newly selected tab after a short delay
                lifecycleScope.launch {
                    // The coroutine runs in lifecycleScope, so it is cancelled if the activity is
                    // destroyed within the 200 ms.
                    delay(200)
                    triggerSearch()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        binding.btnSearch.setOnClickListener {
            triggerSearch()
        }

        binding.btnClearSearch.setOnClickListener {
            // Clearing fires afterTextChanged with empty text, which hides this button and resets
            // the current page.
            binding.tvSearch.text.clear()
        }
    }

    /**
     * Sends the query only to the fragment on the visible page. Empty text, or no recorded
     * fragment for that page, makes this a no-op. For example, with text "abc" on page 2, only
     * fragment 2 receives search("abc").
     */
    private fun triggerSearch() {
        if (binding.tvSearch.text.isNullOrEmpty()) {
            return
        }
        pagerAdapter.getFragment(binding.viewPager.currentItem)?.search(binding.tvSearch.text.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSystemBars {
            o00000O0_2.OoooooO(this@ExploreSearchActivity).apply {
                Ooooo0o(true)
                OooOO0O(true)
                OooooOo()
                OooOooo()
            }
        }
        // Touching binding here inflates the lazy layout, so the views initView configures are the
        // ones on screen.
        setContentView(binding.root)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    private class SearchTabAdapter(list: List<String>) : o0000O0_2<String>(R.layout.explore_search_tab_item, list) {

        override fun OooO0o0(view: View, data: String, position: Int) {
            super.OooO0o0(view, data, position)
        }

        override fun OooO00o(view: View, data: String, position: Int) {
        }

    }

    class SearchPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Holds only fragments that are currently instantiated, keyed by page position.
         */
        private val fragments = SparseArray<Fragment>(tabTitles.size)

        fun getFragment(position: Int): SearchFragment? {
            // Returns null when the page has no live fragment.
            return fragments[position] as SearchFragment?
        }

        /**
         * Both destroyItem overloads drop the entry, so getFragment never returns a fragment the
         * pager has removed.
         */
        override fun destroyItem(container: View, position: Int, obj: Any) {
            super.destroyItem(container, position, obj)
            fragments.remove(position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            super.destroyItem(container, position, obj)
            fragments.remove(position)
        }

        /**
         * Called only when the state adapter has no existing or restored fragment for the
         * position; instantiateItem records the result.
         */
        override fun getItem(position: Int): Fragment {
            return SearchFragment.newInstance(position)
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns either a new fragment from getItem or one restored from saved state.
            // Recording it here covers both cases, which getItem alone would miss.
            val fragment = super.instantiateItem(container, position) as SearchFragment
            fragments.put(position, fragment)
            return fragment
        }

    }

}
