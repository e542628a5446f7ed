/*
 * Host contract for story rows: it supplies the stories controller, opens a tapped cell and starts
 * a new post.
 */
package com.lanmerex.story

import com.lanmerex.TmExApp.adapter.DomainContext
import org.telegram.ui.Stories.StoriesController

interface StoryDomain : DomainContext {

    val storiesController: StoriesController

    fun openStory(storyCell: StoryCellV2)

    fun postStory()

}
