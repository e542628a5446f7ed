/*
 * Shows a story viewer over a transparent, bar-less container and reopens it from the fragment
 * arguments on every resume. onResume reads the start dialog, peer ids, position and filter flags.
 * It opens the viewer with a place provider whose callback asks the stories controller for more
 * stories when paging forward. Once the viewer's animation is ready, it clears the loading flag
 * for the starting dialog. The stories controller comes from the messages controller through
 * storiesControllerLazy.
 */
package com.lanmerex.story

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import util.Lazy
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Stories.StoriesController
import org.telegram.ui.Stories.StoriesListPlaceProvider

class StoryViewerFragment(args: android.os.Bundle? = null) : BaseFragment(args) {
    private lateinit var container: FrameLayout
    var listType = 0
    private val storiesControllerLazy = Lazy<StoriesController> {
        messagesController.storiesController
    }

    private val storiesController: StoriesController
        get() = storiesControllerLazy.value

    companion object {
        fun StoryViewerFragment.clearStoryLoading(selectedDialogId: Long) {
            storiesController.setLoading(selectedDialogId, false)
        }

        fun StoryViewerFragment.loadNextStoriesIfNeeded(onlySelfStories: Boolean, forward: Boolean) {
            // Loads only when the viewer is not limited to self stories and is moving forward;
            // listType equal to 1 becomes the boolean passed on.
            if (onlySelfStories.not() && forward) {
                storiesController.loadNextStories(listType == 1)
            }
        }
    }

    override fun createView(context: Context): View {
        container = FrameLayout(context)
        fragmentView = container
        container.setBackgroundColor(context.resources.getColor(R.color.transparent_easy_photos))
        return container
    }

    /**
     * While a sheet is shown this returns false and closes the sheet only when invoked is true;
     * with no sheet it returns true.
     */
    override fun onBackPressed(invoked: Boolean): Boolean {
        if (hasShownSheet()) {
            if (invoked) {
                closeSheet()
            }
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // With no arguments the fragment finishes instead of opening a viewer.
        val argument = arguments ?: return finishFragment()
        val selectedDialog = argument.getLong("startFromDialogId", -1)
        val onlySelfStories = argument.getBoolean("onlySelfStories", false)
        val peerIds = argument.getSerializable("peerIds") as ArrayList<Long>
        val position = argument.getInt("position", 0)
        val onlyUnreadStories = argument.getBoolean("onlyUnreadStories", false)
        val viewer = getOrCreateStoryViewer()
        // Both calls are skipped when no viewer is returned.
        viewer?.doOnAnimationReady {
            clearStoryLoading(selectedDialog)
        }
        viewer?.open(
            context,
            null,
            peerIds,
            position,
            null,
            null,
            StoriesListPlaceProvider.of(null, false)
                .with {
                    loadNextStoriesIfNeeded(onlySelfStories, it)
                }
                .setPaginationParaments(
                    listType == 1,
                    onlyUnreadStories,
                    onlySelfStories,
                ),
            false
        )
    }

    override fun createActionBar(context: Context?): ActionBar? {
        return null
    }

    override fun clearSheets() {
    }
}
