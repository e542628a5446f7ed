/*
 * Supplies the adapter with view holders for StoryPostBean entries, building a new StoryPostHolder
 * for the given parent whatever the view type.
 */
package com.lanmerex.slidemenu

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.story.StoryPostBean
import com.lanmerex.story.StoryPostHolder

class StoryPostHolderFactory(clazz: Class<StoryPostBean>) : HolderFactor<StoryPostBean>(clazz) {
    override fun createHolder(parent: ViewGroup, viewType: Int): SuperViewHolder<*, StoryPostBean> {
        return StoryPostHolder(parent)
    }
}
