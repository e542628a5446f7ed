/*
 * Supplies IntroPageView pages to a ViewPager and fills each page from parallel title, message and
 * animation lists indexed by position. It also keeps the live pages so that an animation can be
 * started on demand. Call setIntroContent before any page is created, because instantiateItem
 * reads the lists only at that moment; a null list leaves that part of the page unset.
 */
package app.account

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class IntroPagerAdapter(
    private val count: Int,
) : PagerAdapter() {

    var titles: List<String>? = null
    var messages: List<String>? = null
    var guideAnims: List<Int>? = null

    /**
     * Pages are keyed by pager position, and entries leave
     * the map in destroyItem.
     */
    private val pages = mutableMapOf<Int, View>()

    fun setIntroContent(titles: List<String>, messages: List<String>, guideAnim: List<Int>) {
        this.titles = titles
        this.messages = messages
        this.guideAnims = guideAnim
    }

    /**
     * The position picks from the live pages, and positions with no live page are
     * ignored.
     */
    fun playPageAnim(position: Int) {
        (pages[position] as? IntroPageView)?.playAnimation()
    }

    override fun getCount(): Int {
        return count
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = IntroPageView(container.context)
        container.addView(page)
        // Each non-null list needs an entry at every position below count.
        titles?.let {
            page.setIntroTitle(it[position])
        }
        messages?.let {
            page.setIntroMessage(it[position])
        }
        guideAnims?.let {
            page.setIntroAnimRes(it[position])
        }
        pages[position] = page
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val page = item as View
        container.removeView(page)
        if (pages[position] == page) {
            pages.remove(position)
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
    }
}
