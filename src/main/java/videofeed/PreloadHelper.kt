/*
 * Asks the dialog video feed for more pages before the user reaches an end: when the selected page
 * is within PRELOAD_DISTANCE pages of the last one it asks for the next pages, and when it is within
 * that distance of the first one, for the previous pages (loadPrevious true). The next pages win
 * when both ends are near. No position (-1) or an empty list asks for nothing.
 */
package videofeed

import androidx.recyclerview.widget.RecyclerView

class PreloadHelper(
    private val recyclerView: RecyclerView,
    private val onLoad: (loadPrevious: Boolean) -> Unit,
) {

    fun onPageSelected(position: Int) {
        val count = recyclerView.adapter?.itemCount ?: 0
        if (position < 0 || count == 0) {
            return
        }
        if (count - 1 - position <= PRELOAD_DISTANCE) {
            onLoad(false)
        } else if (position <= PRELOAD_DISTANCE) {
            onLoad(true)
        }
    }

    companion object {
        const val PRELOAD_DISTANCE = 2
    }
}
