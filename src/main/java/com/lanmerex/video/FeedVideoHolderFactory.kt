/*
 * Inflates the feed video item layout and wraps it in a FeedVideoHolder. Each inflation's time in
 * milliseconds is recorded under this class's simple name. The adapter uses it for items the given
 * filter accepts.
 */
package com.lanmerex.video

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.BaseViewHolder as BaseHolder
import com.lanmerex.TmExApp.adapter.HolderFactory
import com.lanmerex.explore.feed.FeedVideoViewHolder as FeedVideoHolder
import org.telegram.messenger.regular.databinding.ItemFeedVideoBinding
import app.analytics2.EventTracker as InflateTimer

class FeedVideoHolderFactory(selector: MessageObjectFilter) : HolderFactory(selector) {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val startAt = System.currentTimeMillis()
        val binding = ItemFeedVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val elapsed = System.currentTimeMillis() - startAt
        InflateTimer.trackViewInflate(elapsed, FeedVideoHolderFactory::class.java.simpleName)
        return FeedVideoHolder(binding.root)
    }
}
