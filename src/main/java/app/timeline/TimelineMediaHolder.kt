/*
 * Timeline card for forwarded media: on top of the parent TextCard's text, it adds a media view
 * with 16dp side margins whose tapped items open in the full-screen photo viewer. Each bind hands
 * the message to the media view and installs a new click listener. The viewer receives the
 * parent's children as a gallery, or the parent alone when it has none. It gets positions for its
 * open and close animation from this card's media view. The media view's top margin follows the
 * text's visibility and folded state after each measure.
 */
package app.timeline

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import app.explore.timeline.PagerHost
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimelineMediaView
import com.lanmerex.explore.view.timeline.TimelineTextContentView
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.PhotoViewer

class TimelineMediaHolder(parent: ViewGroup) : TextCard(parent) {
    /**
     * Created in setupContentContainer and used on every bind, so setup must run first.
     */
    lateinit var timelineContentMedia: TimelineMediaView
    override fun bindTimelineData(data: ForwardMessageObject) {
        super.bindTimelineData(data)
        timelineContentMedia.setMessageObject(data)
        timelineContentMedia.onMessageClickListener = object : TimelineMediaView.OnMessageClickListener {
            override fun onMessageClick(view: TimelineMediaView, parentMessageObjet: ForwardMessageObject, messageObject: ForwardMessageObject) {
                if (messageObject.isSticker() || messageObject.isAnimatedSticker()) {
                    //不支持查看贴纸
                } else {
                    // Both casts throw if the domain context is not a PagerHost; the viewer is
                    // given the host's fragment and tips container before opening.
                    val fragment = (mDomainContext as PagerHost).getFragment()
                    PhotoViewer.getInstance().setParentActivity(fragment)
                    PhotoViewer.getInstance().setParentTipsContainer((mDomainContext as PagerHost).getContainer())
                    val messageList = if (parentMessageObjet.children.isEmpty()) {
                        listOf(parentMessageObjet)
                    } else {
                        parentMessageObjet.children
                    }
                    // A tapped message that is missing from the list falls back to index 0; for a
                    // parent with three children where the third is tapped, the viewer opens at
                    // index 2.
                    val index = messageList.indexOf(messageObject).let {
                        if (it < 0) {
                            0
                        } else {
                            it
                        }
                    }
                    PhotoViewer.getInstance().openPhoto(ArrayList(messageList), index, 0, 0, 0, object : PhotoViewer.EmptyPhotoViewerProvider() {
                        override fun getPlaceForPhoto(
                            messageObject: MessageObject?,
                            fileLocation: TLRPC.FileLocation?,
                            index: Int,
                            needPreview: Boolean,
                            closing: Boolean
                        ): PhotoViewer.PlaceProviderObject? {
                            // Null is returned here when the media view has left the window or no
                            // message is given. It is also returned further down when the view has
                            // no receiver for that message or the card has no View parent.
                            if (!view.isAttachedToWindow || messageObject == null) {
                                return null
                            }
                            val imageReceiver = view.findReceiver(messageObject)
                            val parentView = itemView.parent
                            if (imageReceiver != null && parentView is View) {
                                val coords = IntArray(2)
                                // The coordinates are those of the whole media view in the window;
                                // the bitmap thumbnail is attached only when the viewer asks for a
                                // preview.
                                view.getLocationInWindow(coords)
                                val objectView = PhotoViewer.PlaceProviderObject()
                                objectView.viewX = coords[0]
                                objectView.viewY = coords[1]
                                objectView.parentView = parentView
                                objectView.animatingImageView = null
                                objectView.imageReceiver = imageReceiver
                                if (needPreview) {
                                    objectView.thumb = imageReceiver.bitmapSafe
                                }
                                objectView.radius = imageReceiver.roundRadius
                                return objectView
                            }
                            return null
                        }
                    })
                }
            }
        }
    }

    override fun setupContentContainer(viewParent: FloatShowView) {
        super.setupContentContainer(viewParent)
        timelineContentMedia = TimelineMediaView(viewParent.context)
        timelineContentMedia.layoutParams = MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT).also {
            it.marginStart = AutoSizeEtx.dp(16f)
            it.marginEnd = it.marginStart
        }
        viewParent.addView(timelineContentMedia)
        addSkinSupportable(timelineContentMedia)
        timelineContentText.onMeasureCompleteListener = object : TimelineTextContentView.OnMeasureCompleteListener {
            override fun onComplete() {
                val lp = timelineContentMedia.layoutParams as? MarginLayoutParams ?: return
                // Hidden or folded text gives no gap above the media, otherwise 12dp.
                if (timelineContentText.visibility == View.GONE || timelineContentText.isFolded()) {
                    lp.topMargin = 0
                } else {
                    lp.topMargin = AutoSizeEtx.dp(12f)
                }
            }
        }
    }
}
