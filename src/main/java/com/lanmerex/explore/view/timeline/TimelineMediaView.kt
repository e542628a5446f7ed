/*
 * Shows the media of a message, or of each child of a grouped message, as one sized image or a
 * grid of up to nine cells drawn straight onto the canvas through ImageReceiver objects instead of
 * child views. setMessageObject picks the items to show, binds a reused or new receiver for each,
 * and stores per-item overlay text in a DrawExtend kept as the item's tag. onMeasure then sizes
 * the view, places every receiver and caches text metrics, and onDraw paints the images, video
 * overlays and a "+N" cover on the last cell. Taps are hit-tested against receiver bounds and
 * handed to the click listener through a posted runnable. Receivers follow this view's window
 * attach and detach state.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.AutoSizeEtx.dp
import com.lanmerex.common.AutoSizeEtx.dpf2

import java.util.LinkedList
import java.util.Locale

import kotlin.math.ceil
import kotlin.math.min

import durations.DurationUtils as DurationFormatter

import skin.widget.SkinView as DividerView

import app.tabs.ForwardMessageObject as LinkedMessageObject

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DocumentObject
import org.telegram.messenger.DownloadController
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.ImageReceiver
import org.telegram.messenger.LiteMode
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.SvgHelper
import org.telegram.messenger.UserConfig
import org.telegram.messenger.VideoEditedInfo
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme

/**
 * Besides drawing, it serves as a download-progress listener and as a floating child; the receiver
 * list is the single source for layout, drawing, hit testing and float placement, so the order of
 * that list defines the order of the cells.
 */
class TimelineMediaView : DividerView, DownloadController.FileDownloadProgressListener, FloatShowView.FloatChild {
    /**
     * Object last passed to setMessageObject; it is handed to the click listener together with the
     * pressed item, and no click is sent while it is null.
     */
    private var messageObject: LinkedMessageObject? = null
    /**
     * Item under the finger since ACTION_DOWN; cleared on ACTION_UP and ACTION_CANCEL so a later
     * gesture never reuses it.
     */
    private var pressedMessage: LinkedMessageObject? = null

    /**
     * Setting a listener makes the view clickable and clearing it makes it non-clickable, and
     * onTouchEvent checks exactly that flag before it consumes any touch.
     */
    var onMessageClickListener: OnMessageClickListener? = null
        set(value) {
            field = value
            isClickable = value != null
        }

    /**
     * One receiver per shown item, in display order: the index decides the cell in onMeasure, the
     * last one is used by placeFloat, and setMessageObject replaces the whole list while polling
     * the old one for receivers to reuse.
     */
    private var imageReceivers = LinkedList<ImageReceiver>()

    /**
     * Semi-transparent black fill painted over the whole last visible cell when more items exist
     * than fit.
     */
    private var coverBackgroundColor = Color.parseColor("#4D000000")
    /**
     * Reloaded in applySkin so the cover text follows theme changes.
     */
    private var coverTextColor = ContextCompat.getColor(context, R.color.featuredStickers_buttonText)

    /**
     * Created only on first use, since only a cell with cover text needs it; the same paint serves
     * for the cover fill and the cover text, with its color switched before each of the two draws.
     */
    private val coverTextPaintLazy: Lazy<TextPaint> = lazy { createCoverTextPaint() }

    /**
     * Down time of the current press; reset to Long.MAX_VALUE whenever no press is active.
     */
    private var pressDownTime = Long.MAX_VALUE
    /**
     * Reused by getMediaSize for its result, so each call overwrites the point returned by the
     * previous one.
     */
    private val sizePoint = Point()

    /**
     * Centered on each cell whose info overlay is on; a var because applySkin reloads it.
     */
    private var playIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.btn_video)
    /**
     * Stretched over the bottom 20dp strip of a cell, behind the size and duration labels.
     */
    private val coverIcon = ContextCompat.getDrawable(context, R.drawable.cover_video)

    /**
     * Shared paint for the size and duration labels; its size and color are set in the
     * constructor.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    /**
     * The other constructors chain to this one, so the label paint is set to 10dp white before any
     * measure or draw can use it.
     */
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        textPaint.textSize = dpf2(10f)
        textPaint.color = Color.WHITE
    }

    /**
     * Caches text sizes in the item's DrawExtend tag so onDraw can place text without measuring;
     * onMeasure calls it after the receiver has its coordinates. Size and duration are measured
     * only when the info overlay is on, while the cover text is measured for every tagged item,
     * and null or empty text gives zero sizes. Each value is read right after its getTextBounds
     * call because AndroidUtilities.rectTmp2 is a shared scratch rect overwritten by the next
     * call.
     */
    private fun measureTexts(receiver: ImageReceiver) {
        val parentObject = receiver.parentObject
        if (parentObject is LinkedMessageObject) {
            val tag = parentObject.tag
            if (tag is DrawExtend) {
                if (tag.isInfoVisible) {
                    if (!tag.sizeText.isNullOrEmpty()) {
                        textPaint.getTextBounds(tag.sizeText!!, 0, tag.sizeText!!.length, AndroidUtilities.rectTmp2)
                        tag.sizeTextHeight = AndroidUtilities.rectTmp2.height()
                    } else {
                        tag.sizeTextHeight = 0
                    }

                    if (!tag.durationText.isNullOrEmpty()) {
                        textPaint.getTextBounds(
                            tag.durationText!!, 0, tag.durationText!!.length, AndroidUtilities.rectTmp2
                        )
                        // The width comes from measureText rounded up rather than from the tight
                        // bounds, so the label can be right-aligned by its advance; for example a
                        // measured 23.2 becomes 24.
                        tag.durationWidth = ceil(textPaint.measureText(tag.durationText!!).toDouble()).toInt()
                        tag.durationTextHeight = AndroidUtilities.rectTmp2.height()
                    } else {
                        tag.durationWidth = 0
                        tag.durationTextHeight = 0
                    }
                }

                if (!tag.coverText.isNullOrEmpty()) {
                    getOutCoverTextPain().getTextBounds(
                        tag.coverText!!, 0, tag.coverText!!.length, AndroidUtilities.rectTmp2
                    )
                    // Width and height of the cover text's tight bounds are what onDraw uses to
                    // center the text inside the cell.
                    tag.coverTextWidth = AndroidUtilities.rectTmp2.width()
                    tag.coverTextHeight = AndroidUtilities.rectTmp2.height()
                } else {
                    tag.coverTextWidth = 0
                    tag.coverTextHeight = 0
                }
            }
        }
    }

    /**
     * Thin wrapper over AndroidUtilities.formatDuration with false as its second argument.
     */
    private fun formatDuration2(i: Int): String {
        return AndroidUtilities.formatDuration(i, false)
    }

    /**
     * Returns the pixel size of the item's media for the single-item layout, or null when nothing
     * is known. A document gives the width and height of its first video attribute, and a document
     * without one gives null; without a document, the photo size closest to the requested side is
     * used, falling back to the first size in the list. The result is the shared sizePoint, so it
     * must be read before the next call.
     */
    private fun getMediaSize(receiver: ImageReceiver, i: Int): Point? {
        var point: Point? = null
        val parentObject = receiver.parentObject
        if (parentObject is LinkedMessageObject) {
            parentObject.isVideo
            val document = parentObject.document
            if (document != null) {
                for (attribute in document.attributes) {
                    if (attribute is TLRPC.TL_documentAttributeVideo) {
                        point = sizePoint
                        point.x = attribute.w
                        point.y = attribute.h
                        break
                    }
                }
            } else {
                val media = MessageObject.getMedia(parentObject.messageOwner)
                if (media?.photo != null) {
                    var closestPhotoSizeWithSize: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(
                        media.photo.sizes, i, true
                    )
                    if (closestPhotoSizeWithSize == null) {
                        closestPhotoSizeWithSize = media.photo.sizes.firstOrNull()
                    }
                    if (closestPhotoSizeWithSize != null) {
                        point = sizePoint
                        point.x = closestPhotoSizeWithSize.w
                        point.y = closestPhotoSizeWithSize.h
                    }
                }
            }
        }
        return point
    }

    /**
     * Thin wrapper over AndroidUtilities.formatFileSize, used for the video size label.
     */
    private fun formatFileSize2(l: Long): String {
        return AndroidUtilities.formatFileSize(l)
    }

    /**
     * Reading the value forces creation of the lazy cover paint on first call.
     */
    private fun getOutCoverTextPain() = coverTextPaintLazy.value

    /**
     * Linear search for the receiver whose parent object is a MessageObject with the same id;
     * returns null when no shown item matches.
     */
    fun findReceiver(messageObject: MessageObject): ImageReceiver? {
        for (receiver in imageReceivers) {
            val parentObject = receiver.parentObject
            if (parentObject is MessageObject && parentObject.id == messageObject.id) {
                return receiver
            }
        }
        return null
    }

    // Finds a place for the floating view next to the media, either beside this view or right of the last image
    override fun placeFloat(view: View?, i: Int, point: Point): Boolean {
        // Returns false without touching point when there is no floating view or no media is
        // shown.
        if (view == null) return false
        var i2 = i
        if (imageReceivers.isEmpty()) return false

        // The incoming width is treated as the space given to this view, so its horizontal margins
        // are subtracted first. Example: 1000 with 20px margins on each side gives 960; with
        // measuredWidth 600 and a 200-wide floating view, 360 > 200, so point becomes (760,
        // measuredHeight minus the floating view's height).
        val layoutParams = layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            i2 -= layoutParams.leftMargin + layoutParams.rightMargin
        }
        if (i2 - measuredWidth > view.measuredWidth) {
            point.x = i2 - view.measuredWidth
            point.y = measuredHeight - view.measuredHeight
            return true
        }
        // Otherwise the gap inside this view to the right of the last receiver must be strictly
        // wider than the floating view; the point is then right-aligned to this view's width and
        // bottom-aligned to its height.
        val last = imageReceivers.last
        if ((measuredWidth - last.imageX - last.imageWidth) > view.measuredWidth) {
            point.x = measuredWidth - view.measuredWidth
            point.y = measuredHeight - view.measuredHeight
            return true
        }
        return false
    }

    /**
     * Reloads the play icon and cover text color from resources so a theme switch takes effect,
     * then redraws.
     */
    override fun applySkin() {
        super.applySkin()
        playIcon = ContextCompat.getDrawable(context, R.drawable.btn_video)
        coverTextColor = ContextCompat.getColor(context, R.color.featuredStickers_buttonText)
        invalidate()
    }

    /**
     * Requests a new observer tag from the download controller of the currently selected account
     * on each call.
     */
    override fun getObserverTag(): Int {
        return DownloadController.getInstance(UserConfig.selectedAccount).generateObserverTag()
    }

    /**
     * Forwards the view's own attach to every receiver; receivers added while the view is already
     * attached get the same call in setMessageObject instead.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        for (receiver in imageReceivers) {
            receiver.onAttachedToWindow()
        }
    }

    /**
     * Mirrors the attach forwarding so every receiver also sees the detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        for (receiver in imageReceivers) {
            receiver.onDetachedFromWindow()
        }
    }

    /**
     * Draws each receiver at the coordinates set in onMeasure; overlays are added only when the
     * receiver is visible and its item carries a DrawExtend tag. A cell with its info on gets the
     * play icon, the bottom strip, the size at bottom-left and the duration at bottom-right; a
     * cover text then adds a full-cell fill and a centered label on top, hiding the cell beneath.
     */
    override fun onDraw(canvas: Canvas) {
        for (receiver in imageReceivers) {
            receiver.draw(canvas)

            if (receiver.visible) {
                val parentObject = receiver.parentObject
                if (parentObject is LinkedMessageObject) {
                    val tag = parentObject.tag
                    if (tag is DrawExtend) {
                        if (tag.isInfoVisible) {
                            // Height of the bottom strip behind the size and duration labels.
                            val r = AutoSizeEtx.dp(20f)
                            run {
                                val drawable = playIcon
                                if (drawable != null) {
                                    // Centers the icon at its intrinsic size; for example a 300px
                                    // cell with a 96px icon leaves an inset of 102px on each side.
                                    val ax = (receiver.imageX + (receiver.imageWidth - drawable.intrinsicWidth) / 2).toInt()
                                    val ay = (receiver.imageY + (receiver.imageHeight - drawable.intrinsicHeight) / 2).toInt()
                                    drawable.setBounds(ax, ay, ax + drawable.intrinsicWidth, ay + drawable.intrinsicHeight)
                                    drawable.draw(canvas)
                                }
                            }

                            run {
                                val drawable = coverIcon
                                if (drawable != null) {
                                    val ax = receiver.imageX.toInt()
                                    // The strip spans the full cell width and sits flush with the
                                    // cell's bottom edge.
                                    val ay = (receiver.imageY + receiver.imageHeight - r).toInt()
                                    drawable.setBounds(ax, ay, ax + receiver.imageWidth.toInt(), ay + r)
                                    drawable.draw(canvas)
                                }
                            }

                            if (tag.sizeText != null) {
                                // The baseline is 2dp above the cell bottom, less the font's
                                // bottom descent, so descenders stay inside the strip; x is 4dp in
                                // from the cell's left edge.
                                canvas.drawText(
                                    tag.sizeText!!,
                                    (receiver.imageX + dp(4f)).toInt().toFloat(),
                                    (receiver.imageY + receiver.imageHeight - dp(2f) - textPaint.fontMetrics.bottom).toInt()
                                        .toFloat(),
                                    textPaint
                                )
                            }

                            if (tag.durationText != null) {
                                // Right-aligned using the cached advance width from measureTexts;
                                // before measureTexts has run for this item the width is 0 and the
                                // text starts 4dp from the right edge.
                                canvas.drawText(
                                    tag.durationText!!,
                                    (receiver.imageX + receiver.imageWidth - dp(4f) - tag.durationWidth).toInt().toFloat(),
                                    (receiver.imageY + receiver.imageHeight - dp(2f) - textPaint.fontMetrics.bottom).toInt()
                                        .toFloat(),
                                    textPaint
                                )
                            }
                        }

                        if (tag.coverText != null) {
                            // The cover paint is used first as the fill color and then as the text
                            // color, so this order must be kept: the rect darkens the whole cell,
                            // then the text is drawn over it.
                            getOutCoverTextPain().color = coverBackgroundColor
                            canvas.drawRect(
                                receiver.imageX,
                                receiver.imageY,
                                receiver.imageX + receiver.imageWidth,
                                receiver.imageY + receiver.imageHeight,
                                getOutCoverTextPain()
                            )

                            getOutCoverTextPain().color = coverTextColor
                            // Centered horizontally by the cached bounds width; vertically it
                            // starts from the centered text box, moves up another half text
                            // height, and subtracts fontMetrics.top, which is negative, to turn
                            // that top position into a baseline.
                            canvas.drawText(
                                tag.coverText!!,
                                (receiver.imageX + (receiver.imageWidth - tag.coverTextWidth) / 2).toInt().toFloat(),
                                (receiver.imageY + (receiver.imageHeight - tag.coverTextHeight) / 2 - tag.coverTextHeight / 2 - getOutCoverTextPain().fontMetrics.top).toInt()
                                    .toFloat(),
                                getOutCoverTextPain()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Width and height come from the spec sizes, and the layout depends on how many receivers
     * exist: one item keeps its aspect ratio, two sit side by side, four form a two-by-two grid
     * and any other count fills rows of three. Every branch places receivers relative to the
     * view's top-left and refreshes their text metrics; the height spec is then applied to the
     * content height.
     */
    override fun onMeasure(i: Int, i2: Int) {
        var size = MeasureSpec.getSize(i)
        val mode = MeasureSpec.getMode(i)
        var size2 = MeasureSpec.getSize(i2)
        val mode2 = MeasureSpec.getMode(i2)
        var contentHeight = 0
        if (imageReceivers.size == 1) {
            // 单个媒体
            val receiver = imageReceivers[0]
            // Asks for the media size near 360px; a null result falls back to a square cell in the
            // else branch below.
            val point = getMediaSize(receiver, 360)
            val imageSize = IntArray(2)
            if (point != null) {
                // The ratio picks one of four boxes: very tall (up to 1:3) gets a fixed 60×80dp,
                // taller than that up to square gets a 180dp height, wide up to 3:1 gets a 180dp
                // width, and anything wider a fixed 250×80dp. Example: 400×800 gives r = 0.5, a
                // 180dp height and a 90dp width; 1200×600 gives r = 2, a 180dp width and a 90dp
                // height.
                val r = point.x * 1.0f / point.y
                if (r <= MIN_RATIO) {
                    imageSize[0] = dp(60f)
                    imageSize[1] = dp(80f)
                } else if (r <= SQUARE_RATIO) {
                    imageSize[1] = dp(180f)
                    imageSize[0] = (imageSize[1] * r).toInt()
                } else if (r <= MAX_RATIO) {
                    imageSize[0] = dp(180f)
                    imageSize[1] = (imageSize[0] / r).toInt()
                } else {
                    imageSize[0] = dp(250f)
                    imageSize[1] = dp(80f)
                }

                // Caps the leading side: wide images are held to MAX_WIDTH and tall or square ones
                // to MAX_HEIGHT, with the other side recomputed from r.
                if (r > SQUARE_RATIO) {
                    if (imageSize[0] > MAX_WIDTH) {
                        imageSize[0] = MAX_WIDTH
                        imageSize[1] = (imageSize[0] / r).toInt()
                    }
                } else {
                    if (imageSize[1] > MAX_HEIGHT) {
                        imageSize[1] = MAX_HEIGHT
                        imageSize[0] = (imageSize[1] * r).toInt()
                    }
                }

                // Fits the width spec while keeping the box's own ratio: AT_MOST only shrinks,
                // EXACTLY scales up or down to the given width, and UNSPECIFIED leaves the box as
                // it is. Example: a 180×90 box under AT_MOST 120 becomes 120×60.
                when (mode) {
                    MeasureSpec.AT_MOST -> if (imageSize[0] > size) {
                        val w = 1.0f * imageSize[0] / imageSize[1]
                        imageSize[0] = size
                        imageSize[1] = (imageSize[0] / w).toInt()
                    }

                    MeasureSpec.EXACTLY -> if (imageSize[0] != size) {
                        val w = 1.0f * imageSize[0] / imageSize[1]
                        imageSize[0] = size
                        imageSize[1] = (imageSize[0] / w).toInt()
                    }
                }

                // The view wraps the single image exactly, so the measured width can be smaller
                // than the spec allows.
                size = imageSize[0]
                contentHeight = imageSize[1]
            } else {
                // Without a known media size the item gets a square as large as a two-column cell:
                // half the width minus spacing, or ITEM_SIZE with a two-cell-wide view when the
                // width is unspecified; a negative result is clamped to zero.
                when (mode) {
                    MeasureSpec.AT_MOST, MeasureSpec.EXACTLY -> {
                        imageSize[0] = (size - SPACING) / 2
                        if (imageSize[0] < 0) {
                            imageSize[0] = 0
                        }
                    }

                    else -> {
                        imageSize[0] = ITEM_SIZE
                        size = imageSize[0] * 2 + SPACING
                    }
                }

                imageSize[1] = imageSize[0]

                contentHeight = imageSize[1]
            }

            // The single item is placed at the view origin, and both onDraw and hit testing use
            // these coordinates.
            receiver.setImageCoords(0f, 0f, imageSize[0].toFloat(), imageSize[1].toFloat())
            measureTexts(receiver)
        } else if (imageReceivers.size == 2) {
            // Two items share the width equally with SPACING between them; for example a 300px
            // width with a 4px gap gives 148px cells at x = 0 and x = 152.
            var itemSize: Int
            when (mode) {
                MeasureSpec.AT_MOST, MeasureSpec.EXACTLY -> {
                    itemSize = (size - SPACING) / 2
                    if (itemSize < 0) {
                        itemSize = 0
                    }
                }

                else -> {
                    itemSize = ITEM_SIZE
                    size = itemSize * 2 + SPACING
                }
            }

            val count = imageReceivers.size
            for (i4 in 0 until count) {
                val x = if (i4 == 0) 0f else (itemSize + SPACING).toFloat()
                val y = 0f
                val receiver = imageReceivers[i4]
                receiver.setImageCoords(x, y, itemSize.toFloat(), itemSize.toFloat())
                measureTexts(receiver)
            }
            contentHeight = itemSize
        } else if (imageReceivers.size == 4) {
            var itemSize = ITEM_SIZE
            when (mode) {
                MeasureSpec.AT_MOST -> if (TWO_ITEM_WIDTH > size) {
                    itemSize = (size - SPACING * 2) / 3
                    if (itemSize < 0) {
                        itemSize = 0
                    }
                } else {
                    size = TWO_ITEM_WIDTH
                }

                MeasureSpec.EXACTLY -> {
                    itemSize = (size - SPACING * 2) / 3
                    if (itemSize < 0) {
                        itemSize = 0
                    }
                }

                else -> size = THREE_ITEM_WIDTH
            }

            // Height is two cells plus one gap.
            contentHeight = itemSize * 2 + SPACING
            val count = imageReceivers.size
            for (i4 in 0 until count) {
                // Indices 0 and 2 form the left column and indices 0 and 1 the top row, so the
                // items fill the grid row by row.
                val x = if (i4 == 0 || i4 == 2) 0f else (itemSize + SPACING).toFloat()
                val y = if (i4 == 0 || i4 == 1) 0f else (itemSize + SPACING).toFloat()
                val receiver = imageReceivers[i4]
                receiver.setImageCoords(x, y, itemSize.toFloat(), itemSize.toFloat())
                measureTexts(receiver)
            }
        } else if (imageReceivers.size > 0) {
            // Three or five to nine items use three columns; under AT_MOST the cells shrink to a
            // third of the width minus two gaps only when the full three-cell width does not fit,
            // otherwise the width becomes THREE_ITEM_WIDTH.
            var itemSize = ITEM_SIZE
            when (mode) {
                MeasureSpec.AT_MOST -> if (THREE_ITEM_WIDTH > size) {
                    itemSize = (size - SPACING * 2) / 3
                    if (itemSize < 0) {
                        itemSize = 0
                    }
                } else {
                    size = THREE_ITEM_WIDTH
                }

                MeasureSpec.EXACTLY -> {
                    itemSize = (size - SPACING * 2) / 3
                    if (itemSize < 0) {
                        itemSize = 0
                    }
                }

                else -> size = THREE_ITEM_WIDTH
            }

            // Rows are counted from the last index: five items give maxY = (5 − 1) / 3 = 1, so two
            // rows and a height of SPACING + 2 × itemSize.
            val maxY = (imageReceivers.size - 1) / 3
            contentHeight = maxY * SPACING + (maxY + 1) * itemSize
            val count = imageReceivers.size
            for (i4 in 0 until count) {
                // Row-major placement: index 4 lands in row 1, column 1, at x = y = itemSize +
                // SPACING.
                val row = i4 / 3
                val column = i4 % 3
                val x = (column * SPACING + column * itemSize).toFloat()
                val y = (row * SPACING + row * itemSize).toFloat()
                val receiver = imageReceivers[i4]
                receiver.setImageCoords(x, y, itemSize.toFloat(), itemSize.toFloat())
                measureTexts(receiver)
            }
        } else {
            // With no receivers the width is zero and contentHeight stays 0.
            size = 0
        }

        // Height spec: AT_MOST clamps the content height to the limit, EXACTLY keeps the given
        // height, and UNSPECIFIED uses the content height.
        when (mode2) {
            MeasureSpec.AT_MOST -> size2 = min(size2, contentHeight)
            MeasureSpec.EXACTLY -> {}
            else -> size2 = contentHeight
        }
        setMeasuredDimension(size, size2)
    }

    /**
     * Touches are consumed only while the view is clickable, which follows whether a listener is
     * set. ACTION_DOWN hit-tests the receivers in order and keeps the first whose bounds hold the
     * point; returning false when nothing is hit leaves the gesture to the parent, so this view
     * gets no later events of it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isClickable) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val x = event.x
                    val y = event.y
                    for (receiver in imageReceivers) {
                        val parentObject = receiver.parentObject
                        if (parentObject is LinkedMessageObject) {
                            // Bounds are inclusive on all four edges, and the touch coordinates
                            // match the receiver coordinates because receivers were placed from
                            // this view's origin.
                            if (receiver.imageX <= x && receiver.imageY <= y && receiver.imageX + receiver.imageWidth >= x && receiver.imageY + receiver.imageHeight >= y) {
                                pressedMessage = parentObject
                                pressDownTime = event.downTime
                                break
                            }
                        }
                    }
                    return pressedMessage != null
                }

                // The click is sent only when a press, a listener and a bound object all exist;
                // the values are captured into locals now and the call is posted, so it runs after
                // this touch dispatch and is unaffected by later changes to the fields.
                MotionEvent.ACTION_UP -> {
                    val pressedMessage = pressedMessage
                    val messageObject = messageObject
                    val onMessageClickListener = onMessageClickListener
                    if (pressedMessage != null && onMessageClickListener != null && messageObject != null) {
                        val message = this
                        post { dispatchClick(onMessageClickListener, message, messageObject, pressedMessage) }
                    }
                    // Reset in every case so the next gesture starts clean.
                    this.pressedMessage = null
                    pressDownTime = Long.MAX_VALUE
                }

                // A cancelled gesture drops the press without sending a click.
                MotionEvent.ACTION_CANCEL -> {
                    pressedMessage = null
                    pressDownTime = Long.MAX_VALUE
                }
            }

            // Every other action, such as a move, is consumed while clickable, keeping the gesture
            // in this view.
            return true
        }
        // When not clickable, touches go back to the parent.
        return false
    }

    /**
     * Binds a message: a message with children shows its children, otherwise the message itself. A
     * fresh receiver list is built, reusing receivers from the old list in order before allocating
     * new ones; leftovers are detached at the end and a new layout is requested. Passing null
     * detaches and drops every receiver, and the view becomes GONE whenever nothing is shown.
     */
    fun setMessageObject(messageObject: LinkedMessageObject?) {
        var list: List<LinkedMessageObject>

        if (messageObject != null) {
            if (messageObject.children.isEmpty()) {
                list = listOf(messageObject)
            } else {
                list = messageObject.children
            }

            // The old list becomes a pool: poll takes receivers from its front, and receivers that
            // end up unused are added back so the final loop detaches them.
            val oldImageReceivers = imageReceivers
            imageReceivers = LinkedList()
            // The loop variable shadows the parameter, so inside the loop messageObject is the
            // current item, not the bound object.
            for (messageObject in list) {
                when (messageObject.type) {
                    // these message types are not shown here
                    0, 16, 12, 2, 14, 17, 9, 4, 19 -> continue
                    else -> {
                        // A reused receiver gets empty coordinates, so it carries no stale bounds
                        // until onMeasure places it.
                        var imageReceiver = oldImageReceivers.poll()
                        if (imageReceiver != null) {
                            imageReceiver.setImageCoords(0f, 0f, 0f, 0f)
                        } else {
                            imageReceiver = ImageReceiver()
                        }

                        // Longest side, in the same units as bitmapWidth and bitmapHeight, that
                        // the image keys below are built for.
                        val imageSize = 360
                        // Every bound receiver is made visible and has any color filter from a
                        // previous item cleared.
                        imageReceiver.setVisible(true, false)
                        imageReceiver.setColorFilter(null)

                        // Sticker path: the key and the autoplay repeat mode depend on whether the
                        // item is a dice, an animated emoji or a plain sticker; the image source
                        // then depends on which of video sticker, path thumb, local file and
                        // remote document is available.
                        if (messageObject.isAnyKindOfSticker) {
                            var w = 0
                            var h = 0
                            val stickerDocument = messageObject.document
                            if (stickerDocument != null) {
                                for (attribute in stickerDocument.attributes) {
                                    if (attribute is TLRPC.TL_documentAttributeImageSize) {
                                        w = attribute.w
                                        h = attribute.h
                                        break
                                    } else if (attribute is TLRPC.TL_documentAttributeVideo) {
                                        w = attribute.w
                                        h = attribute.h
                                        break
                                    }
                                }
                            }

                            // Without an image-size or video attribute the sticker is assumed to
                            // be 512×512.
                            if (w == 0 && h == 0) {
                                h = 512
                                w = 512
                            }

                            // The size is divided by density and then fit into the imageSize box
                            // by aspect ratio: 1024×512 at density 2 gives 512×256, ar 2, and so
                            // 360×180; a square gives 360×360. A zero height leaves ar at 0 and
                            // gives 0×360.
                            var bitmapWidth = (w / AndroidUtilities.density).toInt()
                            var bitmapHeight = (h / AndroidUtilities.density).toInt()
                            var ar = 0.0f
                            if (bitmapHeight != 0) {
                                ar = (bitmapWidth * 1.0f) / bitmapHeight
                            }
                            if (ar > 1.0f) {
                                bitmapWidth = imageSize
                                bitmapHeight = (imageSize / ar).toInt()
                            } else {
                                bitmapWidth = (imageSize * ar).toInt()
                                bitmapHeight = imageSize
                            }
                            // Color emoji among the animated emoji are tinted with the theme's
                            // animated-emoji text filter.
                            if (messageObject.isAnimatedAnimatedEmoji && MessageObject.isTextColorEmoji(messageObject.document)) {
                                imageReceiver.setColorFilter(Theme.chat_animatedEmojiTextColorFilter)
                            }

                            // A stripped thumb is the first choice of placeholder; only without
                            // one is a photo thumb closest to 40 looked up.
                            val mediaLocation: BitmapDrawable? = messageObject.strippedThumb
                            var photoObject: TLRPC.PhotoSize? = null
                            if (mediaLocation == null) {
                                photoObject = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 40)
                            }
                            val sticker: TLObject?
                            val animatedFileDrawable: SvgHelper.SvgDrawable?
                            val cacheSize: String
                            if (messageObject.isDice) {
                                // The dice key adds the dice emoji and the object's string form to
                                // the size.
                                cacheSize = String.format(
                                    Locale.US,
                                    "%d_%d_dice_%s_%s",
                                    bitmapWidth,
                                    bitmapHeight,
                                    messageObject.diceEmoji,
                                    messageObject.toString()
                                )
                                imageReceiver.setAutoRepeat(2)
                                val diceEmoji = messageObject.diceEmoji
                                val stickerSet = MediaDataController.getInstance(UserConfig.selectedAccount)
                                    .getStickerSetByEmojiOrName(diceEmoji)
                                // The first document of the set found for the dice emoji becomes
                                // the sticker source only when that set has documents and the dice
                                // has no value yet (diceValue ≤ 0); its thumb closest to 40 is
                                // used except for the one emoji compared here, which gets none.
                                // Otherwise no sticker source is set.
                                if (stickerSet != null && stickerSet.documents.size > 0 && messageObject.diceValue <= 0) {
                                    val diceDocument = stickerSet.documents[0]
                                    sticker = diceDocument
                                    photoObject = if ("\uD83C\uDFB0" != diceEmoji) {
                                        FileLoader.getClosestPhotoSizeWithSize(diceDocument.thumbs, 40)
                                    } else {
                                        null
                                    }
                                } else {
                                    sticker = null
                                }
                                animatedFileDrawable = null
                            } else if (messageObject.isAnimatedEmoji) {
                                // When the lite-mode check with this flag is off, a circular
                                // placeholder is shown, the animated emoji document is requested
                                // and repeat mode 3 is used, with no sticker source.
                                if (!LiteMode.isEnabled(4112)) {
                                    animatedFileDrawable = DocumentObject.getCircleThumb(
                                        0.4f,
                                        Theme.key_chat_serviceBackground,
                                        null,
                                        0.65f
                                    )
                                    // The emoji color string is appended to the format pattern
                                    // itself, after the stable id placeholder, so it ends up in
                                    // every such key.
                                    cacheSize = String.format(
                                        Locale.US,
                                        "%d_%d_nr_messageId=%d" + messageObject.emojiAnimatedStickerColor,
                                        bitmapWidth,
                                        bitmapHeight,
                                        messageObject.stableId
                                    )
                                    imageReceiver.setAutoRepeat(3)
                                    messageObject.loadAnimatedEmojiDocument()
                                    sticker = null
                                } else if (messageObject.emojiAnimatedSticker == null && messageObject.emojiAnimatedStickerId != null) {
                                    animatedFileDrawable = DocumentObject.getCircleThumb(
                                        0.4f,
                                        Theme.key_chat_serviceBackground,
                                        null,
                                        0.65f
                                    )
                                    cacheSize = String.format(
                                        Locale.US,
                                        "%d_%d_nr_messageId=%d" + messageObject.emojiAnimatedStickerColor,
                                        bitmapWidth,
                                        bitmapHeight,
                                        messageObject.stableId
                                    )
                                    imageReceiver.setAutoRepeat(1)
                                    messageObject.loadAnimatedEmojiDocument()
                                    sticker = null
                                } else {
                                    cacheSize = String.format(
                                        Locale.US,
                                        "%d_%d_nr_messageId=%d" + messageObject.emojiAnimatedStickerColor,
                                        bitmapWidth,
                                        bitmapHeight,
                                        messageObject.stableId
                                    )
                                    animatedFileDrawable = null
                                    // Sticker present: repeat mode 1 for an animated emoji and 2
                                    // otherwise, its input sticker set becomes the thumb's parent
                                    // object, and a known id turns on crossfading from the
                                    // previous image.
                                    if (MessageObject.isAnimatedEmoji(messageObject.emojiAnimatedSticker)) {
                                        imageReceiver.setAutoRepeat(1)
                                    } else {
                                        imageReceiver.setAutoRepeat(2)
                                    }
                                    sticker = MessageObject.getInputStickerSet(messageObject.emojiAnimatedSticker)
                                    if (messageObject.emojiAnimatedStickerId != null) {
                                        imageReceiver.setCrossfadeWithOldImage(true)
                                    }
                                }
                            } else {
                                // Plain stickers loop when looping is enabled globally or the type
                                // is 13 and not a video sticker; those use a key made of the size
                                // alone, while the rest get a per-message key that includes the
                                // stable id.
                                if (SharedConfig.loopStickers() || messageObject.type == 13 && !messageObject.isVideoSticker) {
                                    cacheSize = String.format(Locale.US, "%d_%d", bitmapWidth, bitmapHeight)
                                    imageReceiver.setAutoRepeat(1)
                                } else {
                                    cacheSize = String.format(
                                        Locale.US,
                                        "%d_%d_nr_messageId=%d",
                                        bitmapWidth,
                                        bitmapHeight,
                                        messageObject.stableId
                                    )
                                    imageReceiver.setAutoRepeat(2)
                                }
                                sticker = null
                                animatedFileDrawable = null
                            }

                            // Stickers are drawn with square corners.
                            imageReceiver.setRoundRadius(0)
                            val document = messageObject.document
                            // Source choice, first match wins: a video sticker plays the document
                            // with the path thumb as placeholder; a path thumb loads the document
                            // over that placeholder; an existing local attach file loads from its
                            // path; a document with a nonzero id loads remotely; anything else
                            // gets only the placeholder drawable.
                            if (document != null) {
                                if (messageObject.isVideoSticker) {
                                    // Video stickers have animated playback capped at one repeat.
                                    imageReceiver.animatedFileDrawableRepeatMaxCount = 1
                                    imageReceiver.setImage(
                                        ImageLocation.getForDocument(messageObject.document),
                                        "g",
                                        null,
                                        null,
                                        messageObject.pathThumb,
                                        messageObject.document.size,
                                        if (messageObject.type == 13) "webp" else null,
                                        messageObject,
                                        1
                                    )
                                } else if (messageObject.pathThumb != null) {
                                    imageReceiver.setImage(
                                        ImageLocation.getForDocument(messageObject.document),
                                        cacheSize,
                                        messageObject.pathThumb,
                                        messageObject.document.size,
                                        if (messageObject.type == 13) "webp" else null,
                                        messageObject,
                                        1
                                    )
                                } else if (messageObject.attachPathExists) {
                                    // The thumb location pairs the small photo thumb with the dice
                                    // or emoji sticker source as parent, keyed "b1", while the
                                    // circular placeholder or stripped thumb is drawn until it
                                    // loads.
                                    val emojiThumbLocation = ImageLocation.getForObject(photoObject, sticker)
                                    imageReceiver.setImage(
                                        ImageLocation.getForPath(messageObject.messageOwner.attachPath),
                                        cacheSize,
                                        emojiThumbLocation,
                                        "b1",
                                        animatedFileDrawable ?: mediaLocation,
                                        messageObject.document.size,
                                        if (messageObject.type == 13) "webp" else null,
                                        messageObject,
                                        1
                                    )
                                } else if (document.id != 0L) {
                                    val documentThumbLocation = ImageLocation.getForDocument(messageObject.document)
                                    val parentPhotoSize = ImageLocation.getForObject(photoObject, sticker)
                                    imageReceiver.setImage(
                                        documentThumbLocation,
                                        cacheSize,
                                        parentPhotoSize,
                                        "b1",
                                        animatedFileDrawable ?: mediaLocation,
                                        messageObject.document.size,
                                        if (messageObject.type == 13) "webp" else null,
                                        messageObject,
                                        1
                                    )
                                } else {
                                    imageReceiver.setImage(
                                        null,
                                        null,
                                        animatedFileDrawable,
                                        null,
                                        messageObject,
                                        0
                                    )
                                }
                            } else {
                                // Without any document only the placeholder drawable is set; it is
                                // null outside the two animated-emoji placeholder cases, leaving
                                // the cell empty.
                                imageReceiver.setImage(null, null, animatedFileDrawable, null, messageObject, 0)
                            }
                        } else {

                            // Media path: picks a main photo size and a small thumb, builds
                            // size-based keys the same way as the sticker path, then chooses
                            // sources by message type.
                            var w = 0
                            var h = 0
                            // Main size closest to AndroidUtilities.getPhotoSize(), taken from the
                            // same thumb list as the small one.
                            var photoSize: TLRPC.PhotoSize? =
                                FileLoader.getClosestPhotoSizeWithSize(
                                    messageObject.photoThumbs,
                                    AndroidUtilities.getPhotoSize()
                                )

                            val photoThumbsObject: TLObject? = messageObject.photoThumbsObject

                            val document = messageObject.document
                            if (document != null) {
                                for (attribute in document.attributes) {
                                    if (attribute is TLRPC.TL_documentAttributeImageSize) {
                                        w = attribute.w
                                        h = attribute.h
                                        break
                                    } else if (attribute is TLRPC.TL_documentAttributeVideo) {
                                        w = attribute.w
                                        h = attribute.h
                                        break
                                    }
                                }
                            }

                            // Without an image-size or video attribute the media is assumed to be
                            // 512×512 for the key sizes.
                            if (w == 0 && h == 0) {
                                w = 512
                                h = 512
                            }

                            // Fit into the 360 box exactly as for stickers; here it affects only
                            // the numbers that go into the keys.
                            var bitmapWidth = (w / AndroidUtilities.density).toInt()
                            var bitmapHeight = (h / AndroidUtilities.density).toInt()
                            var ar = 0.0f
                            if (bitmapHeight != 0) {
                                ar = (bitmapWidth * 1.0f) / bitmapHeight
                            }
                            if (ar > 1.0f) {
                                bitmapHeight = (imageSize / ar).toInt()
                                bitmapWidth = imageSize
                            } else {
                                bitmapHeight = imageSize
                                bitmapWidth = (imageSize * ar).toInt()
                            }

                            var small: TLRPC.PhotoSize? = null
                            // Only types 1, 20, 3, 8 and 5 get a small thumb closest to 40; every
                            // other type keeps it null.
                            when (messageObject.type) {
                                1, 20 -> small =
                                    FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 40)

                                3, 8, 5 -> small =
                                    FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 40)
                            }

                            // A stripped thumb, when present, replaces the small thumb as
                            // placeholder.
                            var mediaLocation: BitmapDrawable? = messageObject.strippedThumb
                            if (mediaLocation != null) {
                                small = null
                            }

                            // A main size of type "s" is not used as the main image.
                            if (photoSize != null && "s" == photoSize.type) {
                                photoSize = null
                            }

                            // When the main and small sizes are the same object, types other than
                            // 1 and 20 drop the main size, while types 1 and 20 keep it and drop
                            // both placeholders instead.
                            if (photoSize != null && photoSize == small) {
                                if (messageObject.type != 1 && messageObject.type != 20) {
                                    photoSize = null
                                } else {
                                    mediaLocation = null
                                    small = null
                                }
                            }

                            // With more than one thumb, or for types 3, 8 and 5, a blurred preview
                            // puts the "_b2" suffix on both keys, otherwise only the small key
                            // gets "_b". Example: a 360×180 photo with several thumbs and no blur
                            // gives "360_180" and "360_180_b".
                            var cacheSize = String.format(Locale.US, "%d_%d", bitmapWidth, bitmapHeight)
                            var cacheSize2 = cacheSize
                            val photoThumbs = messageObject.photoThumbs
                            if ((photoThumbs != null && photoThumbs.size > 1) || messageObject.type == 3 || messageObject.type == 8 || messageObject.type == 5) {
                                if (messageObject.needDrawBluredPreview()) {
                                    cacheSize += "_b2"
                                    cacheSize2 = cacheSize
                                } else {
                                    cacheSize2 = cacheSize + "_b"
                                }
                            }

                            when (messageObject.type) {
                                // Type 20 only ever shows the small thumb or the stripped
                                // placeholder, never a full image.
                                20 -> imageReceiver.setImage(
                                    null,
                                    null,
                                    ImageLocation.getForObject(small, photoThumbsObject),
                                    cacheSize2,
                                    mediaLocation,
                                    0L,
                                    null,
                                    messageObject,
                                    0
                                )

                                // Type 1: without a main size the receiver is blanked and returned
                                // to the pool, so the item is skipped and later detached. The full
                                // image is loaded when the media exists, when auto download
                                // applies and loading was not cancelled, or when the file is
                                // already loading; otherwise only the thumb is shown, and with no
                                // thumb at all the item is skipped the same way.
                                1 -> {
                                    if (photoSize == null) {
                                        imageReceiver.setImageBitmap(null as Bitmap?)
                                        oldImageReceivers.add(imageReceiver)
                                        continue
                                    }
                                    val fileName = FileLoader.getAttachFileName(photoSize)
                                    if (messageObject.mediaExists) {
                                        // Once the media exists, this view is removed as a
                                        // loading-file observer of the selected account's download
                                        // controller.
                                        DownloadController.getInstance(UserConfig.selectedAccount)
                                            .removeLoadingFileObserver(this)
                                        imageReceiver.setImage(
                                            ImageLocation.getForObject(photoSize, photoThumbsObject),
                                            cacheSize,
                                            ImageLocation.getForObject(small, photoThumbsObject),
                                            cacheSize2,
                                            mediaLocation,
                                            photoSize.size.toLong(),
                                            null,
                                            messageObject,
                                            0
                                        )
                                    } else if ((!messageObject.loadingCancelled && messageObject.canAutoDownload()) || FileLoader.getInstance(
                                            UserConfig.selectedAccount
                                        ).isLoadingFile(fileName)
                                    ) {
                                        imageReceiver.setImage(
                                            ImageLocation.getForObject(photoSize, photoThumbsObject),
                                            cacheSize,
                                            ImageLocation.getForObject(small, photoThumbsObject),
                                            cacheSize2,
                                            mediaLocation,
                                            photoSize.size.toLong(),
                                            null,
                                            messageObject,
                                            0
                                        )
                                    } else {
                                        if (small == null && mediaLocation == null) {
                                            imageReceiver.setImageBitmap(null as Bitmap?)
                                            oldImageReceivers.add(imageReceiver)
                                            continue
                                        }
                                        imageReceiver.setImage(
                                            null,
                                            null,
                                            ImageLocation.getForObject(small, photoThumbsObject),
                                            cacheSize2,
                                            mediaLocation,
                                            0L,
                                            null,
                                            messageObject,
                                            0
                                        )
                                    }
                                }

                                // Types 8 and 5: the file state below and canAutoDownload, which
                                // is only taken into account for GIF documents and type 5, choose
                                // among the branches that follow.
                                8, 5 -> {
                                    val fileName = FileLoader.getAttachFileName(messageObject.document)
                                    // 1: attach path exists, 2: media exists, 0: neither
                                    val fileExists: Int
                                    if (messageObject.attachPathExists) {
                                        DownloadController.getInstance(UserConfig.selectedAccount)
                                            .removeLoadingFileObserver(this)
                                        fileExists = 1
                                    } else if (messageObject.mediaExists) {
                                        fileExists = 2
                                    } else {
                                        fileExists = 0
                                    }

                                    val videoDocument = messageObject.document
                                    val canAutoDownload = if (MessageObject.isGifDocument(
                                            videoDocument,
                                            messageObject.hasValidGroupId()
                                        ) || messageObject.type == 5
                                    ) {
                                        messageObject.canAutoDownload()
                                    } else {
                                        false
                                    }

                                    val documentThumb =
                                        MessageObject.getDocumentVideoThumb(videoDocument)

                                    // Outer condition: the item is a GIF without edit info, or is
                                    // neither sending nor editing, and its file exists, is loading
                                    // or may auto-download. Inside, a file that is not at the
                                    // attach path, is not drawn blurred, and is either downloaded
                                    // or streamable with auto download plays the document under
                                    // the "g" key; a local attach file loads from its path unless
                                    // sending failed; otherwise the document loads with no key.
                                    if ((MessageObject.isGifDocument(
                                            videoDocument,
                                            messageObject.hasValidGroupId()
                                        ) && messageObject.videoEditedInfo == null || !messageObject.isSending && !messageObject.isEditing)
                                        && (fileExists != 0 || FileLoader.getInstance(
                                            UserConfig.selectedAccount
                                        ).isLoadingFile(fileName) || canAutoDownload)
                                    ) {
                                        if (fileExists != 1 && !messageObject.needDrawBluredPreview() && (fileExists != 0 || messageObject.canStreamVideo() && canAutoDownload)) {
                                            // When the file is absent, the document has its own
                                            // video thumb, and the main or small size is missing,
                                            // that video thumb is the first placeholder and
                                            // whichever size exists is the second, keyed by
                                            // cacheSize or cacheSize2 to match.
                                            if (fileExists == 0 && documentThumb != null && (photoSize == null || small == null)) {
                                                imageReceiver.setImage(
                                                    ImageLocation.getForDocument(videoDocument),
                                                    "g",
                                                    ImageLocation.getForDocument(
                                                        documentThumb,
                                                        videoDocument
                                                    ),
                                                    null,
                                                    ImageLocation.getForDocument(
                                                        photoSize ?: small,
                                                        videoDocument
                                                    ),
                                                    if (photoSize != null) cacheSize else cacheSize2,
                                                    mediaLocation,
                                                    videoDocument.size,
                                                    null,
                                                    messageObject,
                                                    0
                                                )
                                            } else {
                                                imageReceiver.setImage(
                                                    ImageLocation.getForDocument(videoDocument),
                                                    "g",
                                                    ImageLocation.getForObject(photoSize, photoThumbsObject),
                                                    cacheSize,
                                                    ImageLocation.getForObject(small, photoThumbsObject),
                                                    cacheSize2,
                                                    mediaLocation,
                                                    videoDocument.size,
                                                    null,
                                                    messageObject,
                                                    0
                                                )
                                            }
                                        } else if (fileExists == 1) {
                                            imageReceiver.setImage(
                                                ImageLocation.getForPath(if (messageObject.isSendError) null else messageObject.messageOwner.attachPath),
                                                null,
                                                ImageLocation.getForObject(photoSize, photoThumbsObject),
                                                cacheSize,
                                                ImageLocation.getForObject(small, photoThumbsObject),
                                                cacheSize2,
                                                mediaLocation,
                                                0L,
                                                null,
                                                messageObject,
                                                0
                                            )
                                        } else if (documentThumb != null && (photoSize == null || small == null)) {
                                            // Same choice of placeholders as in the playing
                                            // branch, but the document is set with no key.
                                            imageReceiver.setImage(
                                                ImageLocation.getForDocument(videoDocument),
                                                null,
                                                ImageLocation.getForDocument(
                                                    documentThumb,
                                                    videoDocument
                                                ),
                                                null,
                                                ImageLocation.getForDocument(
                                                    photoSize ?: small,
                                                    videoDocument
                                                ),
                                                if (photoSize != null) cacheSize else cacheSize2,
                                                mediaLocation,
                                                videoDocument.size,
                                                null,
                                                messageObject,
                                                0
                                            )
                                        } else {
                                            imageReceiver.setImage(
                                                ImageLocation.getForDocument(videoDocument),
                                                null,
                                                ImageLocation.getForObject(photoSize, photoThumbsObject),
                                                cacheSize,
                                                ImageLocation.getForObject(small, photoThumbsObject),
                                                cacheSize2,
                                                mediaLocation,
                                                videoDocument.size,
                                                null,
                                                messageObject,
                                                0
                                            )
                                        }
                                    } else if (messageObject.videoEditedInfo != null && messageObject.type == 5 && !messageObject.needDrawBluredPreview()) {
                                        // An edited type 5 item that is not drawn blurred loads
                                        // from the edit's original path, and playback is limited
                                        // to the edit's start and end times divided by 1000.
                                        val videoEditedInfo: VideoEditedInfo? = messageObject.videoEditedInfo
                                        imageReceiver.setImage(
                                            ImageLocation.getForPath(videoEditedInfo?.originalPath),
                                            cacheSize,
                                            ImageLocation.getForObject(small, photoThumbsObject),
                                            cacheSize2,
                                            mediaLocation,
                                            0L,
                                            null,
                                            messageObject,
                                            0
                                        )
                                        if (videoEditedInfo != null) {
                                            imageReceiver.setMediaStartEndTime(
                                                videoEditedInfo.startTime / 1000,
                                                videoEditedInfo.endTime / 1000
                                            )
                                        }
                                    } else {
                                        // Fallback for types 8 and 5: only the main photo size and
                                        // the small thumb, with no video source.
                                        imageReceiver.setImage(
                                            ImageLocation.getForObject(photoSize, photoThumbsObject),
                                            cacheSize,
                                            ImageLocation.getForObject(small, photoThumbsObject),
                                            cacheSize2,
                                            mediaLocation,
                                            0L,
                                            null,
                                            messageObject,
                                            0
                                        )
                                    }
                                }

                                else -> imageReceiver.setImage(
                                    ImageLocation.getForObject(photoSize, photoThumbsObject),
                                    cacheSize,
                                    ImageLocation.getForObject(small, photoThumbsObject),
                                    cacheSize2,
                                    mediaLocation,
                                    0L,
                                    null,
                                    messageObject,
                                    0
                                )
                            }
                        }

                        // Ties the receiver to this view as its parent; the final loops clear this
                        // for receivers no longer shown.
                        imageReceiver.setParentView(this)

                        // The DrawExtend lives on the item's tag and is created once, then reused
                        // across binds, so each field that onDraw reads has to be written again on
                        // every bind.
                        val msgTag = messageObject.tag
                        val drawExtend = if (msgTag is DrawExtend) {
                            msgTag
                        } else {
                            DrawExtend().apply {
                                messageObject.tag = this
                            }
                        }

                        // Video messages get size and duration labels and the info overlay; other
                        // items only have the overlay turned off.
                        if (MessageObject.isVideoMessage(messageObject.messageOwner)) {

                            drawExtend.sizeText = formatFileSize2(MessageObject.getMessageSize(messageObject.messageOwner))
                            // The duration passes through DurationFormatter.getDurationWithTime
                            // before the AndroidUtilities formatting.
                            drawExtend.durationText = formatDuration2(DurationFormatter.getDurationWithTime(messageObject.duration))
                            drawExtend.isInfoVisible = true
                        } else {
                            drawExtend.isInfoVisible = false
                        }

                        // onAttachedToWindow has already run for this view, so a receiver added
                        // while attached gets the call here.
                        if (isAttachedToWindow) {
                            imageReceiver.onAttachedToWindow()
                        }

                        imageReceivers.add(imageReceiver)

                        // Binding stops at MAX_VISIBLE_COUNT: when the list holds more, the ninth
                        // cell gets a "+N" cover with N = list.size − 9, so 12 items give "+3".
                        // The count uses the full list, including items of the skipped types.
                        if (imageReceivers.size == MAX_VISIBLE_COUNT && list.size > MAX_VISIBLE_COUNT) {
                            drawExtend.coverText = "+" + (list.size - MAX_VISIBLE_COUNT)
                            break
                        }

                        // Cleared for every other cell because the tag may still hold a cover from
                        // an earlier bind.
                        drawExtend.coverText = null
                    }
                }
            }

            // Receivers left in the pool are unhooked from this view and detached.
            for (receiver in oldImageReceivers) {
                receiver.setParentView(null)
                receiver.onDetachedFromWindow()
            }
            // The layout depends on the receiver count and media sizes, so a new measure is
            // requested.
            requestLayout()
        } else {
            // Null input: every receiver is unhooked, detached and dropped.
            for (receiver in imageReceivers) {
                receiver.setParentView(null)
                receiver.onDetachedFromWindow()
            }
            imageReceivers.clear()
        }
        // Stored after binding; ACTION_UP passes it to the listener.
        this.messageObject = messageObject
        // An empty result, from null input or only skipped types, hides the view entirely.
        visibility = if (imageReceivers.size > 0) VISIBLE else GONE
    }

    override fun onFailedDownload(s: String?, z: Boolean) {

    }

    override fun onSuccessDownload(s: String?) {

    }

    override fun onProgressDownload(s: String?, l: Long, l1: Long) {

    }

    override fun onProgressUpload(s: String?, l: Long, l1: Long, z: Boolean) {

    }

    /**
     * Per-item draw state kept on the item's tag: texts are set in setMessageObject, pixel sizes
     * in measureTexts, and onDraw reads both.
     */
    private class DrawExtend {
        /**
         * The "+N" label for the last visible cell; null on every other cell.
         */
        var coverText: String? = null
        var durationText: String? = null
        /**
         * Advance width of durationText in pixels, rounded up, used to right-align it.
         */
        var durationWidth = 0
        var durationTextHeight = 0
        var sizeText: String? = null
        var sizeTextHeight = 0
        /**
         * Tight-bounds size of the cover text, used to center it in the cell.
         */
        var coverTextWidth = 0
        var coverTextHeight = 0

        /**
         * True only for video messages; gates the play icon, the bottom strip, and the size and
         * duration labels.
         */
        var isInfoVisible = false
    }

    /**
     * Receives the view, then the object passed to setMessageObject, then the tapped item; it is
     * called from a runnable posted on ACTION_UP.
     */
    interface OnMessageClickListener {
        fun onMessageClick(view: TimelineMediaView, message: LinkedMessageObject, group: LinkedMessageObject)
    }

    companion object {
        /**
         * Most cells shown; further items are summed up by the cover text on the last cell.
         */
        private val MAX_VISIBLE_COUNT = 9

        /**
         * Gap between cells, horizontally and vertically.
         */
        private val SPACING = dp(2f)
        /**
         * Cell side used when the width spec is unspecified, and the starting size for the grid
         * layouts.
         */
        private val ITEM_SIZE = dp(108f)
        /**
         * Widths of two and three cells including their gaps.
         */
        private val TWO_ITEM_WIDTH = ITEM_SIZE * 2 + dp(2f)
        private val THREE_ITEM_WIDTH = ITEM_SIZE * 3 + dp(4f)

        /**
         * Caps on the leading side in the single-item layout.
         */
        private val MAX_WIDTH = dp(250f)
        private val MAX_HEIGHT = dp(180f)

        /**
         * Aspect-ratio thresholds, width over height, that choose the single-item box in
         * onMeasure.
         */
        private val MIN_RATIO = 1f / 3f
        private val SQUARE_RATIO = 1.0f
        private val MAX_RATIO = 3.0f

        /**
         * Invokes the listener captured at ACTION_UP from the posted runnable.
         */
        private fun dispatchClick(listener: OnMessageClickListener, view: TimelineMediaView, message: LinkedMessageObject, group: LinkedMessageObject) {
            listener.onMessageClick(view, message, group)
        }

        /**
         * 24dp fake-bold paint shared by the cover fill and the "+N" text; its color is set at
         * draw time.
         */
        private fun createCoverTextPaint(): TextPaint {
            return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = dpf2(24f)
                isFakeBoldText = true
            }
        }
    }
}
