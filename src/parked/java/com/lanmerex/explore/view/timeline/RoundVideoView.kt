/*
 * Displays a round video message as a circular image with a drop shadow, a duration badge in the
 * bottom-left corner and a centred play icon. Assigning messageObject picks the image, preview and
 * thumbnail sources for the shared ImageReceiver, and it also sets the badge text. The
 * showTimeText setter and measureDuration then size the badge rectangle, which onDraw paints after
 * the video. onMeasure fixes the circle's position and size, and onLayout centres the play
 * drawable. Playback notifications are registered on attach and removed on detach, so both calls
 * must stay paired.
 */
package com.lanmerex.explore.view.timeline

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt

import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx

import java.util.Locale

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DownloadController
import org.telegram.messenger.FileLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.ImageReceiver
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.RoundVideoPlayingDrawable

import skin.support.widget.SkinCompatFrameLayout

/**
 * Child views are dropped unless enableAddView is true. The view also takes part in tip placement
 * through checkEnableIn.
 */
class RoundVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SkinCompatFrameLayout(context, attrs, defStyleAttr), DownloadController.FileDownloadProgressListener,
    FloatShowView.SupportTipCover, NotificationCenter.NotificationCenterDelegate {
    /**
     * Captured once at construction, so the notification observers stay bound to this account even
     * if the selected account changes later.
     */
    private val currentAccount = UserConfig.selectedAccount

    /**
     * Corner radius of the duration badge background.
     */
    private var radii = AutoSizeEtx.dp(2F)

    private var timePaddingTop = AutoSizeEtx.dp(2F)

    private var timePaddingStart = AutoSizeEtx.dp(4F)

    private var timePaddingEnd = AutoSizeEtx.dp(3F)

    private var timePaddingBottom = AutoSizeEtx.dp(2F)

    private var timeIconPaddingTop = AutoSizeEtx.dp(2F)

    private var timeIconPaddingEnd = AutoSizeEtx.dp(3F)

    private var timeIconPaddingBottom = AutoSizeEtx.dp(2F)

    private var playBtnSize = AutoSizeEtx.dp(36F)

    /**
     * Setting a new text re-measures the badge. An equal value is ignored, so the layout is not
     * recomputed for the same string.
     */
    private var showTimeText: String? = null
        set(value) {
            if (field == value) return
            field = value
            measureDuration()
        }

    /**
     * Refreshed only inside measureDuration from the playing drawable's started state. onDraw
     * reads this cached value and does not query the drawable.
     */
    private var showPlayingTimeIcon: Boolean = false

    private var timeNormalIconRadius = AutoSizeEtx.dp(2F)

    /**
     * Zero, so in the idle state the dot sits directly after timePaddingEnd.
     */
    private var timeIconPaddingStart: Int = 0

    private var timeTextWidth = 0

    private var timeTextHeight = 0

    private var timeBgColor = "#66000000".toColorInt()

    private var normalIconColor = Color.WHITE

    /**
     * Single-frame decoding is allowed and animation start is blocked, so the receiver shows a
     * still frame rather than playing.
     */
    private val roundVideo = ImageReceiver(this).also {
        it.setAllowDecodeSingleFrame(true)
        it.setAllowStartAnimation(false)
    }

    private val roundVideoPlayingDrawable = RoundVideoPlayingDrawable(this, null)

    private val timeRect: RectF = RectF()

    private val timePaint: TextPaint = TextPaint().apply {
        color = Color.WHITE
        textSize = AutoSizeEtx.dpf2(12F)
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val progressBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        .also { it.style = Paint.Style.STROKE }

    /**
     * Bounds start at the origin. onLayout moves them to the centre, and applySkin keeps whatever
     * bounds were last set.
     */
    private var playDrawable: Drawable? = ContextCompat.getDrawable(getContext(), R.drawable.ic_play)?.also {
        it.setBounds(0, 0, playBtnSize, playBtnSize)
    }

    private var seekBarRate = 0f

    private var seekBarSliderScaleRate = 0f

    /**
     * The listener applies only Float values within 0..1 and redraws for each accepted value.
     */
    private val seekBarRateAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).also {
        it.duration = 300
        it.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float && value >= 0 && value <= 1) {
                seekBarRate = value
                invalidate()
            }
        }
    }

    /**
     * Only values within 1..1.25 are stored, matching the animator's range.
     */
    private val seekBarSliderScaleAnimator = ValueAnimator.ofFloat(1f, 1.25f).also {
        it.duration = 300
        it.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float && value >= 1 && value <= 1.25f) {
                seekBarSliderScaleRate = value
                invalidate()
            }
        }
    }

    /**
     * Margin between the video circle and the shadow drawable on each side. A change only redraws;
     * onMeasure reads it on the next layout pass.
     */
    var bgShadowPadding: Int = AutoSizeEtx.dp(4F)
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    /**
     * Preferred circle diameter, used only when a dimension is measured as UNSPECIFIED. A change
     * triggers a new layout.
     */
    var videoSize: Int = AutoSizeEtx.dp(216F)
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    /**
     * Chosen by onMeasure: true only when the circle left after padding has a positive diameter.
     */
    private var enableShadow: Boolean = false

    private var enableAddView: Boolean = false

    private val touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop

    /**
     * Any non-null value produces an image and makes the view VISIBLE, and null hides it with
     * GONE. The duration is rounded to whole seconds before formatting.
     */
    var messageObject: MessageObjectV2? = null
        set(value) {
            field = value
            val photo = if (messageObject != null) {
                showTimeText = AndroidUtilities.formatDuration(messageObject!!.duration.roundToInt(), false)
                roundVideo.setForcePreview(messageObject!!.needDrawBluredPreview())

                val photoSize = FileLoader.getClosestPhotoSizeWithSize(messageObject!!.photoThumbs, AndroidUtilities.getPhotoSize())
                val photoObject = messageObject!!.photoThumbsObject
                var thumb: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(messageObject!!.photoThumbs, 40)
                val document = messageObject!!.getDocument()
                // A stripped thumbnail replaces the small thumb location, so only one
                // low-resolution source is passed to setImage.
                var thumbDrawable: BitmapDrawable? = messageObject!!.strippedThumb
                if (thumbDrawable != null) {
                    thumb = null
                } else {
                    thumbDrawable = null
                }
                // Filters for 194 px: for example, the main filter is "194_194" and the thumb
                // filter "194_194b". With a blurred preview both become "194_194_b2".
                val size = 194
                var blurSize = String.format(Locale.US, "%d_%d", size, size)
                var size2 = blurSize + "b"
                if (messageObject!!.needDrawBluredPreview()) {
                    blurSize += "_b2"
                    size2 = blurSize
                }
                val filter = size2
                val blurImageFilter = blurSize
                val mediaName = FileLoader.getAttachFileName(document)
                // 1 means a local attach path exists, 0 means no media on disk, and 2 means the
                // media exists. Only state 1 detaches this view from download observation.
                val canDownload = if (messageObject!!.attachPathExists) {
                    DownloadController.getInstance(UserConfig.selectedAccount).removeLoadingFileObserver(this)
                    1
                } else if (!messageObject!!.mediaExists) 0 else 2
                val autoDownload = messageObject!!.canDownloadMedia()
                val qualityThumb: TLRPC.VideoSize? = MessageObject.getDocumentVideoThumb(document)

                // media is available, already loading or may be downloaded
                if ((MessageObject.isGifDocument(document, messageObject!!.hasValidGroupId()) && messageObject!!.videoEditedInfo == null || !messageObject!!.isSending() && !messageObject!!.isEditing()) && (canDownload != 0 || FileLoader.getInstance(UserConfig.selectedAccount).isLoadingFile(mediaName) || autoDownload)) {

                    // local file, blurred preview or media that cannot be streamed yet
                    if (canDownload == 1 || messageObject!!.needDrawBluredPreview() || !(canDownload != 0 || messageObject!!.canStreamVideo() && autoDownload)) {
                        // local attach path exists
                        if (canDownload == 1) {
                            // On a send error the path location is null, so only the preview and
                            // thumb locations are given.
                            roundVideo.setImage(ImageLocation.getForPath(if (messageObject!!.isSendError()) null else messageObject!!.messageOwner!!.attachPath), null, ImageLocation.getForObject(photoSize, photoObject), blurImageFilter, ImageLocation.getForObject(thumb, photoObject), filter, thumbDrawable, 0, null, messageObject, 0)
                        } else {
                            // A video thumbnail is preferred as the preview when one of the two
                            // photo sizes is missing. The photo location then falls back from
                            // photoSize to thumb, with the matching filter.
                            if (qualityThumb != null && (photoSize == null || thumb == null)) {
                                roundVideo.setImage(ImageLocation.getForDocument(document), null,
                                        // video thumb - qualityThumb
                                        ImageLocation.getForDocument(qualityThumb, document),
                                        // image thumb - photoSize || thumb
                                        null, ImageLocation.getForDocument(if (photoSize != null) photoSize else thumb, document),
                                        if (photoSize != null) blurImageFilter else filter,
                                        thumbDrawable,
                                        document!!.size, null, messageObject, 0)
                            } else {
                                roundVideo.setImage(ImageLocation.getForDocument(document), null, ImageLocation.getForObject(photoSize, photoObject), blurImageFilter, ImageLocation.getForObject(thumb, photoObject), filter, thumbDrawable, document!!.size, null, messageObject, 0)
                            }
                        }
                    } else {
                        if (canDownload == 0 && qualityThumb != null && (photoSize == null || thumb == null)) {
                            // Same source choice as the branch above, but the main image gets the
                            // "g" filter. This path is taken when the media is not local or
                            // blurred and can be streamed or already exists.
                            roundVideo.setImage(ImageLocation.getForDocument(document), "g",
                                    // video thumb - qualityThumb
                                    ImageLocation.getForDocument(qualityThumb, document),
                                    // image thumb - photoSize || thumb
                                    null, ImageLocation.getForDocument(if (photoSize != null) photoSize else thumb, document),
                                    if (photoSize != null) blurImageFilter else filter,
                                    thumbDrawable,
                                    document!!.size, null, messageObject, 0)
                        } else {
                            roundVideo.setImage(ImageLocation.getForDocument(document), "g", ImageLocation.getForObject(photoSize, photoObject), blurImageFilter, ImageLocation.getForObject(thumb, photoObject), filter, thumbDrawable, document!!.size, null, messageObject, 0)
                        }
                    }

                    // edited video: show the original file within the trimmed range
                } else if ( messageObject!!.videoEditedInfo != null && messageObject!!.type == 5
                        && !messageObject!!.needDrawBluredPreview()) {
                    // Loads the unsent original file from its local path. No document size is
                    // passed because nothing is downloaded.
                    roundVideo.setImage(ImageLocation.getForPath(if (messageObject!!.videoEditedInfo != null) messageObject!!.videoEditedInfo!!.originalPath else null), blurImageFilter, ImageLocation.getForObject(thumb, photoObject), filter, thumbDrawable, 0, null, messageObject,  0)
                    if (messageObject!!.videoEditedInfo != null) {
                        // set start end time
                        roundVideo.setMediaStartEndTime(messageObject!!.videoEditedInfo!!.startTime / 1000, messageObject!!.videoEditedInfo!!.endTime / 1000)
                    }

                    // thumbnails only
                } else {
                    // Fallback when the media is neither available nor edited: only the preview
                    // photo and thumb are loaded, with no video source.
                    roundVideo.setImage(ImageLocation.getForObject(photoSize, photoObject), blurImageFilter, ImageLocation.getForObject(thumb, photoObject), filter, thumbDrawable as Drawable?, 0, null, messageObject,  0)
                }
                true
            } else false
            // The badge is re-measured here as well, because the text setter skips equal values
            // and the playing state may have changed.
            if (photo) {
                measureDuration()
                visibility = VISIBLE
            } else {
                visibility = GONE
            }
        }

    init {
        AutoSizeEtx.dp(2F)
        AutoSizeEtx.dpf2(2F)
        AutoSizeEtx.dp(6F)
        AutoSizeEtx.dpf2(4F)
        AutoSizeEtx.dpf2(6F)
        timeBgColor = "#66000000".toColorInt()
        normalIconColor = Color.WHITE
        AutoSizeEtx.dp(12F)
        PointF(-1f, -1f)
        "#4DFFFFFF".toColorInt()
        "#D8FFFFFF".toColorInt()
        // FrameLayout skips onDraw by default. Without this call the video, shadow and badge would
        // not be drawn.
        setWillNotDraw(false)
    }

    fun configTimeTextSize(textSize: Float) {
        timePaint.textSize = textSize
    }

    /**
     * Attaches the image receiver and subscribes to five playback events. onDetachedFromWindow
     * undoes exactly the same set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        roundVideo.onAttachedToWindow()
        val instance = NotificationCenter.getInstance(currentAccount)
        instance.addObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
        instance.addObserver(this, NotificationCenter.messagePlayingDidReset)
        instance.addObserver(this, NotificationCenter.messagePlayingPlayStateChanged)
        instance.addObserver(this, NotificationCenter.messagePlayingDidStart)
        instance.addObserver(this, NotificationCenter.messagePlayingGoingToStop)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        roundVideo.onDetachedFromWindow()
        val instance = NotificationCenter.getInstance(currentAccount)
        instance.removeObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
        instance.removeObserver(this, NotificationCenter.messagePlayingDidReset)
        instance.removeObserver(this, NotificationCenter.messagePlayingPlayStateChanged)
        instance.removeObserver(this, NotificationCenter.messagePlayingDidStart)
        instance.removeObserver(this, NotificationCenter.messagePlayingGoingToStop)
    }

    override fun onDraw(canvas: Canvas) {
        // The shadow extends bgShadowPadding past the image rectangle on every side, which is why
        // onMeasure reserves that padding.
        if (enableShadow) {
            val shadowDrawable = Theme.chat_roundVideoShadow
            shadowDrawable.setAlpha(255)
            shadowDrawable.setBounds((roundVideo.imageX - bgShadowPadding).toInt(),
                (roundVideo.imageY - bgShadowPadding).toInt(),
                (roundVideo.imageX + roundVideo.imageWidth + bgShadowPadding).toInt(),
                (roundVideo.imageY + roundVideo.imageHeight + bgShadowPadding).toInt())
            shadowDrawable.draw(canvas)
        }
        roundVideo.draw(canvas)

        // draw duration text
        canvas.save()
        // Moves the origin so the badge's top-left lands at the view's left edge and its bottom
        // meets the view's bottom.
        canvas.translate(0f, measuredHeight - this.timeRect.height())
        paint.color = this.timeBgColor
        this.timeRect.also { canvas.drawRoundRect(it, radii.toFloat(), radii.toFloat(), this.paint) }
        var startIconDraw = 0F
        this.showTimeText?.also {
            startIconDraw = this.timePaddingStart.toFloat()
            // The baseline centres the font box vertically. For example, with a badge height of
            // 13, top -11 and bottom 3, the baseline is 6.5 - (7 - 11) = 10.5.
            canvas.drawText(it,
                startIconDraw,
                this.timeRect.height() / 2 - ((this.timePaint.fontMetrics.bottom - this.timePaint.fontMetrics.top) / 2 + this.timePaint.fontMetrics.top),
                this.timePaint)
            startIconDraw += this.timePaddingEnd + this.timeTextWidth
        }
        // The playing drawable's bounds were set in badge coordinates by measureDuration, so the
        // translation above puts it in place.
        if (showPlayingTimeIcon) {
            roundVideoPlayingDrawable.draw(canvas)
        } else {
            this.paint.color = normalIconColor
            // Gives the dot's centre x. For example: 4 start padding + 30 text + 3 end padding + 0
            // + radius 2 = 39, which leaves 3 px before a badge 44 px wide.
            startIconDraw += this.timeIconPaddingStart + this.timeNormalIconRadius
            val top = (timeRect.height() - timeNormalIconRadius * 2) / 2 + timeNormalIconRadius
            canvas.drawCircle(startIconDraw, top.toFloat(), this.timeNormalIconRadius.toFloat(), this.paint)
        }
        canvas.restore()
    }

    /**
     * Drawn after the children, so the play icon stays above any added child view.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        playDrawable?.draw(canvas)
    }

    /**
     * EXACTLY and AT_MOST use the given size, and UNSPECIFIED uses videoSize plus padding on both
     * sides. The circle is the smaller side minus the shadow padding, centred in the measured box.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val layoutWidth = if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
            widthSize
        } else {
            videoSize + bgShadowPadding * 2
        }
        val layoutHeight = if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) {
            heightSize
        } else {
            videoSize + bgShadowPadding * 2
        }
        // For example, padding 8 with EXACTLY 300×200 gives size 200 and diameter 184, placed at
        // dx 58, dy 8.
        val size = min(layoutWidth, layoutHeight)
        val videoSize = size - bgShadowPadding * 2
        var dx: Int
        var dy: Int
        val width: Int
        val height: Int
        // If the padding leaves no room, the shadow is dropped and the image fills the whole
        // square.
        if (videoSize <= 0) {
            enableShadow = false
            width = if (widthMode == MeasureSpec.EXACTLY) {
                widthSize
            } else {
                size
            }
            height = if (heightMode == MeasureSpec.EXACTLY) {
                heightSize
            } else {
                size
            }
            dx = (width - size) / 2
            dy = (height - size) / 2
            roundVideo.setImageCoords(dx.toFloat(), dy.toFloat(), size.toFloat(), size.toFloat())
        } else {
            enableShadow = true
            width = if (widthMode == MeasureSpec.EXACTLY) {
                widthSize
            } else {
                videoSize + bgShadowPadding * 2
            }
            height = if (heightMode == MeasureSpec.EXACTLY) {
                heightSize
            } else {
                videoSize + bgShadowPadding * 2
            }
            dx = (width - videoSize) / 2
            dy = (height - videoSize) / 2
            roundVideo.setImageCoords(dx.toFloat(), dy.toFloat(), videoSize.toFloat(), videoSize.toFloat())
        }
        // Half the width as the corner radius turns the square image into a circle.
        roundVideo.setRoundRadius((roundVideo.imageWidth / 2).toInt())
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        playDrawable?.also {
            // Centres the play icon on the view's measured size, not on the image rectangle.
            val left1 = (measuredWidth - playBtnSize) / 2
            val top1 = (measuredHeight - playBtnSize) / 2
            it.setBounds(left1, top1, left1 + playBtnSize, top1 + playBtnSize)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return false
        return false
    }

    override fun addView(child: View) {
        // Every addView overload has the same guard, so all of them reject children while
        // enableAddView is false.
        if (!enableAddView) return
        super.addView(child)
    }

    override fun addView(child: View, index: Int) {
        if (!enableAddView) return
        super.addView(child, index)
    }

    override fun addView(child: View, width: Int, height: Int) {
        if (!enableAddView) return
        super.addView(child, width, height)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        if (!enableAddView) return
        super.addView(child, params)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (!enableAddView) return
        super.addView(child, index, params)
    }

    /**
     * Badge width is start padding + text width + end padding, then either the playing drawable
     * plus its paddings or the dot. Height is the larger of the text block and the icon block.
     * With no text, both text sizes are zero.
     */
    private fun measureDuration() {
        showTimeText?.also {
            val textCharSequence = it.length
            val r = AndroidUtilities.rectTmp2
            timePaint.getTextBounds(it, 0, textCharSequence, r)
            // The width comes from measureText, rounded up, because getTextBounds returns ink
            // bounds that can be narrower than the advance width.
            timeTextWidth = Math.ceil(this.timePaint.measureText(it).toDouble()).toInt()
            timeTextHeight = r.height()
        } ?: also {
            timeTextWidth = 0
            timeTextHeight = 0
        }

        val timeMinWidth = timePaddingStart + timeTextWidth + timePaddingEnd
        val timeMinHeight = timePaddingTop + timeTextHeight + timePaddingBottom

        val width: Int
        val height: Int
        showPlayingTimeIcon = roundVideoPlayingDrawable.isStarted
        if (showPlayingTimeIcon) {
            // The icon starts one more timePaddingStart after the text block. For example, with a
            // minimum width of 37 and a start padding of 4, the icon x is 41.
            val iconStart = timeMinWidth + timePaddingStart
            height = max(timeMinHeight, timeIconPaddingTop + this.roundVideoPlayingDrawable.intrinsicHeight + timeIconPaddingBottom)
            val iconTop = (height - this.roundVideoPlayingDrawable.intrinsicHeight) / 2
            roundVideoPlayingDrawable.setBounds(iconStart,
                iconTop,
                iconStart + this.roundVideoPlayingDrawable.intrinsicWidth,
                iconTop + this.roundVideoPlayingDrawable.intrinsicHeight)
            width = iconStart + (this.roundVideoPlayingDrawable.intrinsicWidth + timeIconPaddingEnd)
        } else {
            // For example: text block 37 + 0 + two radii of 2 + end padding 3 = 44. The height is
            // max(2+9+2, 2+4+2) = 13.
            width = timeMinWidth + timeIconPaddingStart + timeNormalIconRadius + timeNormalIconRadius + timeIconPaddingEnd
            height = max(timeMinHeight, timeIconPaddingTop + timeNormalIconRadius * 2 + timeIconPaddingBottom)
        }
        timeRect.set(0f, 0f, width.toFloat(), height.toFloat())
        invalidate()
    }

    /**
     * The download callbacks only write log lines and do not change the view.
     */
    override fun onFailedDownload(fileName: String?, canceled: Boolean) {
        FileLog.e("Run: on failed download $fileName")
    }

    override fun onSuccessDownload(fileName: String?) {
        FileLog.e("Run: on success download $fileName")
    }

    override fun onProgressDownload(fileName: String?, uploadedSize: Long, totalSize: Long) {
        FileLog.e("Run: on progress download $fileName")
    }

    override fun onProgressUpload(fileName: String?, uploadedSize: Long, totalSize: Long, isEncrypted: Boolean) {
        FileLog.e("Run: on progress update $fileName")
    }

    /**
     * Asks the account's DownloadController for a tag on each call.
     */
    override fun getObserverTag(): Int {
        return DownloadController.getInstance(UserConfig.selectedAccount).generateObserverTag()
    }

    /**
     * The tip fits only if the container width, after this view's horizontal margins, leaves more
     * room than the tip's width. For example, maxWidth 400 with margins 16+16 gives 368; 368 - 224
     * = 144 > 100, so x = 268 and the tip is bottom-aligned with this view.
     */
    override fun checkEnableIn(tip: View, maxWidth: Int, out: Point): Boolean {
        val containerWidth = maxWidth - ((layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.marginStart + it.marginEnd
        } ?: 0)
        return if (containerWidth - measuredWidth > tip.measuredWidth) {
            out.x = containerWidth - tip.measuredWidth
            out.y = measuredHeight - tip.measuredHeight
            true
        } else false
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // playback notifications are observed but need no handling here
        if (id == NotificationCenter.messagePlayingProgressDidChanged || id == NotificationCenter.messagePlayingDidReset || id == NotificationCenter.messagePlayingPlayStateChanged || id == NotificationCenter.messagePlayingDidStart) {
        } else if (id == NotificationCenter.messagePlayingGoingToStop) {
        }
    }

    /**
     * Reloads the play icon for the new skin and keeps the old bounds so the centring from
     * onLayout survives. Only if no old drawable existed does it get the default bounds.
     */
    override fun applySkin() {
        super.applySkin()
        val oldPlayBounds = playDrawable?.bounds
        playDrawable = ContextCompat.getDrawable(context, org.telegram.group.R.drawable.ic_play)?.also {
            // 恢复老的 bounds
            oldPlayBounds?.also { rect ->
                it.bounds = rect
            } ?: also { _ ->
                it.setBounds(0, 0, playBtnSize, playBtnSize)
            }
        }
        // A dark active theme switches the badge text and dot to a light grey; any other case,
        // including no active theme, uses white.
        val activeTheme = Theme.getActiveTheme()
        when {
            activeTheme != null && activeTheme.isDark() -> {
                timePaint.color = "#E9EEF4".toColorInt()
                normalIconColor = "#E9EEF4".toColorInt()
            }
            else -> {
                timePaint.color = Color.WHITE
                normalIconColor = Color.WHITE
            }
        }
        invalidate()
    }
}
