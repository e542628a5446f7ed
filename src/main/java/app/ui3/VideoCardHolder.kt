/*
 * Recycler holder that shows a MediaPost in a VideoCardView, passing the controller's name as the
 * highlight query and sending card clicks to the controller's bind.
 */
package app.ui3

import android.view.ViewGroup
import app.ui2.SkinViewHolder
import app.watchvideo.MediaPost

class VideoCardHolder(
    parent: ViewGroup,
    val cardView: VideoCardView = VideoCardView(parent.context)
) : SkinViewHolder(cardView) {

    init {
        cardView.setOnClickListener {
            (data as MediaPost?)?.let { data ->
                (mDomainContext as VideoCardController).bind(data)
            }
        }
    }

    fun bindData(data: MediaPost) {
        super.onBindData(data)
        cardView.bind(data, (mDomainContext as VideoCardController).name)
    }

    /**
     * Generic entry from SkinViewHolder, narrowed to MediaPost before binding.
     */
    override fun onBindData(data: Any?) {
        bindData(data as MediaPost)
    }

    /**
     * Recycling drops the card's model, query, gap and image.
     */
    override fun onRecycler() {
        super.onRecycler()
        cardView.clear()
    }
}
