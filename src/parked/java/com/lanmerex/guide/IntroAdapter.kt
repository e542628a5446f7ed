/*
 * A pager adapter for a fixed number of intro pages, each an IntroPageView filled from the lists
 * passed to bindData. The ViewPager creates and destroys pages through it, and each live page is
 * kept tagged with its position so playAnim can start that page's animation. A list is read only
 * when a page is created, so data bound later does not reach pages that already exist. Each bound
 * list needs at least count entries, or indexing throws.
 */
package com.lanmerex.guide

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The page count is fixed here and is not taken from the bound lists.
 */
class IntroAdapter(private val count:Int) : PagerAdapter() {
    /**
     * This holds only pages currently attached to the container.
     */
    private val pageViews: ArrayList<IntroPageView> = ArrayList()
    private var titles : List<String>? = null
    private var messages:List<String>? =  null
    private var guideAnim:List<Int>? = null


    fun bindData(titles:List<String>,messages:List<String>,guideAnim:List<Int>){
        this.titles = titles
        this.messages = messages
        this.guideAnim = guideAnim
    }

    override fun getCount(): Int {
        return count
    }

    override fun instantiateItem(container: ViewGroup, i: Int): Any {
        val context = container.context
        val pageView = IntroPageView(context)
        container.addView(pageView)
        // A list left null leaves that field of the page unset.
        titles?.let {
            pageView.setIntroTitle(it[i])
        }
        messages?.let {
            pageView.setIntroMessage(it[i])
        }
        guideAnim?.let {
            pageView.setIntroAnimRes(it[i])
        }
        // playAnim finds the page by this tag.
        pageView.tag = i
        pageViews.add(pageView)
        return pageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        if (pageViews.contains(view)) {
            pageViews.remove(view)
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // This is an identity check, since instantiateItem returns the page view itself as the
        // key.
        return view == obj
    }

    fun playAnim(position: Int) {
        // Looks up the live page created for this position; positions with no live page
        // are ignored.
        pageViews.firstOrNull { it.tag == position }?.playAnim()
    }
}
