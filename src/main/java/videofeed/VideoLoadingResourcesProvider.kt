/*
 * Colours for the dialog video feed's loading placeholder: on its black page the placeholder uses
 * the video loading colours instead of the menu background and the list selector
 * (VideoTgFragment.resolveColor).
 */
package videofeed

import com.lanmerex.video.VideoTgFragment
import org.telegram.ui.ActionBar.Theme

class VideoLoadingResourcesProvider : Theme.ResourcesProvider {
    override fun getColor(key: Int): Int = VideoTgFragment.resolveColor(key)
}
