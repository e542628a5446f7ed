/*
 * Binds a story row. The cell gets the host's stories controller, the row's dialog id and a
 * position one below its adapter position (adapter position 1 gives 0). Tapping the cell asks the
 * host to open that cell.
 */
package com.lanmerex.story

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.SuperViewHolder

class StoryHolder(parent: ViewGroup) : SuperViewHolder<StoryDomain, StoryItem>(
    StoryCellV2(parent.context)
) {

    override fun onBindData(data: StoryItem)
    {
        super.onBindData(data)
        val storyCell = itemView as StoryCellV2
        storyCell.storiesController = mDomainContext.storiesController
        val position =  super.getPosition() - 1
        storyCell.position = position
        storyCell.dialogId = data.dialogId
        storyCell.setOnClickListener {
            mDomainContext.openStory(storyCell)
        }
    }

}
