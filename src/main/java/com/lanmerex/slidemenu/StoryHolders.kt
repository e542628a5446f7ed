package com.lanmerex.slidemenu

import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.story.StoryItem
import com.lanmerex.story.StoryPostBean

/**
 * The holder factory of a story-row item type: StoryHolderFactory for StoryItem, StoryPostHolderFactory
 * for StoryPostBean (the drawer's story adapter registers both).
 */
inline fun <reified T> storyHolder(): HolderFactor<T> {
    @Suppress("UNCHECKED_CAST")
    return when (T::class.java) {
        StoryItem::class.java -> StoryHolderFactory(StoryItem::class.java) as HolderFactor<T>
        StoryPostBean::class.java -> StoryPostHolderFactory(StoryPostBean::class.java) as HolderFactor<T>
        else -> throw IllegalArgumentException("no story holder for " + T::class.java.name)
    }
}
