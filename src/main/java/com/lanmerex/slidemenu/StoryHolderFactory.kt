/*
 * Supplies the adapter with view holders for StoryItem entries; every view type gets a new
 * StoryHolder built for the given parent.
 */
package com.lanmerex.slidemenu

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.story.StoryHolder
import com.lanmerex.story.StoryItem

class StoryHolderFactory(clazz: Class<StoryItem>) : HolderFactor<StoryItem>(clazz) {
    override fun createHolder(parent: ViewGroup, viewType: Int): SuperViewHolder<*, StoryItem> {
        return StoryHolder(parent)
    }
}
