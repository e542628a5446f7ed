/*
 * Builds a timeline row that shows a message's text through the parent holder, with a media view
 * added under it. The media view's top margin follows the text view's measure callback, the same
 * way as in the file row. Each bind hands the message to the media view and sets a click listener
 * that opens PhotoViewer on the tapped item. A place provider gives PhotoViewer the window
 * position and image receiver of that item.
 */
package com.lanmerex.explore.holder

import android.os.Build
import android.view.View
import android.view.ViewGroup

import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimeLineContext
import com.lanmerex.explore.view.timeline.TimelineMediaView
import com.lanmerex.explore.view.timeline.TimelineTextContentView

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.PhotoViewer

class TimeLineHolder(
    parent: ViewGroup
) : TimeLineTextHolder(parent) {

    /**
     * Created in onCreateView; onBindData relies on that having run first.
     */
    private lateinit var timelineContentMedia: TimelineMediaView

    override fun onCreateView(viewParent: FloatShowView) {
        super.onCreateView(viewParent)
        val ctx = viewParent.context
        timelineContentMedia = TimelineMediaView(ctx).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = AutoSizeEtx.dp(16f)
                marginEnd = marginStart
            }
        }
        viewParent.addView(timelineContentMedia)
        addToSkinCompat(timelineContentMedia)

        timelineContentText.setOnMeasureCompleteListener(object : TimelineTextContentView.OnMeasureCompleteListener {
            override fun onComplete() {
                val layoutParams = timelineContentMedia.layoutParams
                if (layoutParams !is ViewGroup.MarginLayoutParams) {
                    return
                }
                // Gives 12dp of space only when text is visible and no bar is shown; otherwise the
                // top margin is 0.
                if (timelineContentText.visibility != View.GONE && !timelineContentText.isShowBar) {
                    layoutParams.topMargin = AutoSizeEtx.dp(12f)
                } else {
                    layoutParams.topMargin = 0
                }
            }
        })
    }

    override fun onBindData(data: MessageObjectV2) {
        super.onBindData(data)
        timelineContentMedia.setMessageObject(data)
        // The listener is replaced on every bind, so it always works with the message currently
        // bound to this row.
        timelineContentMedia.setOnMessageClickListener(object : TimelineMediaView.OnMessageClickListener {
            override fun onClick(
                view: TimelineMediaView,
                parentMessageObjet: MessageObjectV2,
                messageObject: MessageObjectV2
            ) {
                // Stickers and animated stickers are not opened in PhotoViewer; the tap is
                // ignored.
                if (messageObject.isSticker || messageObject.isAnimatedSticker) {
                    return
                }
                PhotoViewer.getInstance().setParentActivity((mDomainContext as TimeLineContext).fragment)
                PhotoViewer.getInstance().setParentTipsContainer((mDomainContext as TimeLineContext).tipsContainer)
                // A message without a group opens as a one-item list; a grouped message opens its
                // whole group as a copied list.
                val list = if (parentMessageObjet.groupList.isEmpty()) {
                    arrayListOf(parentMessageObjet)
                } else {
                    ArrayList(parentMessageObjet.groupList)
                }
                // If the tapped item is not in the list, indexOf gives -1 and coerceAtLeast turns
                // it into 0, so the viewer opens on the first item.
                val indexOf = list.indexOf(messageObject).coerceAtLeast(0)
                PhotoViewer.getInstance().openPhoto(list, indexOf, 0, 0, 0, object : PhotoViewer.EmptyPhotoViewerProvider() {
                    override fun getPlaceForPhoto(
                        messageObject: MessageObject?,
                        fileLocation: TLRPC.FileLocation?,
                        index: Int,
                        fromSelector: Boolean,
                    ): PhotoViewer.PlaceProviderObject? {
                        // Returns null, so no place is given, when the media view is detached, the
                        // message is null, no image receiver shows that message, or the row is not
                        // inside a View.
                        if (view.isAttachedToWindow && messageObject != null) {
                            val imageReceive = view.findShowImageReceive(messageObject)
                            val parentView = itemView.parent
                            if (imageReceive != null && parentView is View) {
                                val coordinate = IntArray(2)
                                view.getLocationInWindow(coordinate)
                                val placeObject = PhotoViewer.PlaceProviderObject()
                                placeObject.viewX = coordinate[0]
                                // Below API 21 the status bar height is subtracted from the window
                                // Y.
                                placeObject.viewY =
                                    coordinate[1] - if (Build.VERSION.SDK_INT < 21) AndroidUtilities.statusBarHeight else 0
                                placeObject.parentView = parentView
                                placeObject.animatingImageView = null
                                placeObject.imageReceiver = imageReceive
                                if (fromSelector) {
                                    // The bitmap is passed as a thumb only when PhotoViewer asks
                                    // for it from its selector.
                                    placeObject.thumb = imageReceive.getBitmapSafe()
                                }
                                placeObject.radius = imageReceive.getRoundRadius()
                                return placeObject
                            }
                        }
                        return null
                    }
                })
            }

        })
    }
}
