/*
 * A row holding a StoryPostView; binding only sets a click listener that asks the host to post a
 * story.
 */
package com.lanmerex.story

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.SuperViewHolder

class StoryPostHolder(parent: ViewGroup) : SuperViewHolder<StoryDomain, StoryPostBean>(
    StoryPostView(parent.context)
) {
    override fun onBindData(data: StoryPostBean)
    {
        super.onBindData(data)
        itemView.setOnClickListener {
            mDomainContext.postStory()
        }
    }

}
