/*
 * A round video message preview that loads a still or animated circular frame into an
 * ImageReceiver and draws a shadow behind it. Over the frame it draws a bottom-left pill holding
 * the duration text and either a dot or a playing animation, and a play icon centred above any
 * children. Assigning messageObject picks the image sources from the message's download state and
 * refreshes the pill layout. onMeasure sets the image coordinates that onDraw relies on, and
 * updateLayoutBounds must run whenever the text or playing state changes. Playback notification
 * observers are registered only while the view is attached.
 */
package com.lanmerex.explore.view.timeline

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt

import app.tabs.ForwardMessageObject

import com.lanmerex.common.AutoSizeEtx.dp
import com.lanmerex.common.AutoSizeEtx.dpf2
import com.lanmerex.explore.view.timeline.FloatShowView.FloatChild

import durations.toSeconds

import java.util.Locale

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DownloadController
import org.telegram.messenger.FileLoader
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
 * A FrameLayout that can float beside an anchor, listens for download callbacks and receives
 * playback notifications; it draws its own content in onDraw, so construction turns drawing on.
 */
class RoundVideoPreview @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) :
    SkinCompatFrameLayout(context, attributes, defStyleAttr), FloatChild, DownloadController.FileDownloadProgressListener,
    NotificationCenter.NotificationCenterDelegate {
    /**
     * Read once at construction, so the attach and detach observers always use this account, while
     * the messageObject setter reads UserConfig.selectedAccount each time it runs.
     */
    val currentAccount = UserConfig.selectedAccount

    /**
     * A non-null message configures imageReceiver and shows the view; null only hides it with GONE
     * and leaves the previously set image in the receiver.
     */
    var messageObject: ForwardMessageObject? = null
        set(value) {
            field = value
            if (value != null) {
                // The duration is cut to whole seconds before formatting; assigning showTimeText
                // recomputes the pill layout only when the formatted string changes.
                showTimeText = AndroidUtilities.formatDuration(value.duration.toSeconds.toInt(), false)
                imageReceiver.setForcePreview(value.needDrawBluredPreview())
                // Two sizes are picked from the same thumbnail list: one closest to the device
                // photo size for the main frame and one closest to 40 for a small placeholder.
                val currentPhotoObject = FileLoader.getClosestPhotoSizeWithSize(value.photoThumbs, AndroidUtilities.getPhotoSize())
                var currentPhotoObjectThumb: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(value.photoThumbs, 40)
                val document = value.document
                var strippedThumb: BitmapDrawable? = null
                strippedThumb = value.strippedThumb
                // a stripped thumb takes the place of the small thumbnail
                if (strippedThumb != null) {
                    currentPhotoObjectThumb = null
                }
                // Locale.US keeps the digits ASCII in every locale, so the filter string is always
                // "194_194" before any suffix.
                val strippedPreviewKey = String.format(Locale.US, "%d_%d", 194, 194)
                val key: String
                val thumbKey: String
                // Blurred previews use the "_b2" suffix for both keys; otherwise the thumb key
                // becomes "194_194b" and the main key stays bare.
                if (value.needDrawBluredPreview()) {
                    key = strippedPreviewKey + "_b2"
                    thumbKey = strippedPreviewKey + "_b2"
                } else {
                    key = strippedPreviewKey
                    thumbKey = strippedPreviewKey + "b"
                }
                val fileName = FileLoader.getAttachFileName(document)
                // 1: local attach path, 0: media not downloaded, 2: media exists
                val state: Int
                // A local attach path outranks mediaExists, and because the file is already local
                // the view stops observing downloads.
                if (value.attachPathExists) {
                    state = 1
                    DownloadController.getInstance(UserConfig.selectedAccount).removeLoadingFileObserver(this@RoundVideoPreview)
                } else {
                    if (!value.mediaExists) {
                        state = 0
                    } else {
                        state = 2
                    }
                }
                val autoDownload = value.isDownloadable()
                val thumbDocument = MessageObject.getDocumentVideoThumb(document)
                // && binds tighter than ||, so this reads as (GIF with no edit info, or neither
                // sending nor editing) and (media present, or currently loading, or
                // auto-downloadable).
                if ((MessageObject.isGifDocument(document, value.hasValidGroupId()) && value.videoEditedInfo == null ||
                            !value.isSending() && !value.isEditing) &&
                    (state != 0 || FileLoader.getInstance(UserConfig.selectedAccount).isLoadingFile(fileName) || autoDownload)
                ) {
                    // Animated loading with the "g" filter needs no local attach path and no blur,
                    // plus either media on disk or a streamable video that may auto-download.
                    // Example: state 0, canStreamVideo true and autoDownload true enter here.
                    if (state != 1 && !value.needDrawBluredPreview() && (state != 0 || value.canStreamVideo() && autoDownload)) {
                        // With nothing downloaded and one photo size missing, the document's video
                        // thumb becomes the middle source and whichever photo size exists becomes
                        // the small one. The key then follows that choice: key for the large size,
                        // thumbKey for the small one.
                        if (state == 0 && thumbDocument != null && (currentPhotoObject == null || currentPhotoObjectThumb == null)) {
                            imageReceiver.setImage(
                                ImageLocation.getForDocument(document),
                                "g",
                                ImageLocation.getForDocument(thumbDocument, document),
                                null,
                                ImageLocation.getForDocument(currentPhotoObject ?: currentPhotoObjectThumb, document),
                                if (currentPhotoObject != null) key else thumbKey,
                                strippedThumb,
                                document!!.size,
                                null,
                                value,
                                0
                            )
                        } else {
                            imageReceiver.setImage(
                                ImageLocation.getForDocument(document),
                                "g",
                                ImageLocation.getForObject(currentPhotoObject, value.photoThumbsObject),
                                key,
                                ImageLocation.getForObject(
                                    currentPhotoObjectThumb, value.photoThumbsObject
                                ),
                                thumbKey,
                                strippedThumb,
                                document!!.size,
                                null,
                                value,
                                0
                            )
                        }
                    } else if (state == 1) {
                        // For a local attach path the file is loaded from disk with size 0. After
                        // a send error the path is null, so only the thumbnails can appear.
                        imageReceiver.setImage(
                            ImageLocation.getForPath(if (value.isSendError) null else value.messageOwner.attachPath),
                            null,
                            ImageLocation.getForObject(currentPhotoObject, value.photoThumbsObject),
                            key,
                            ImageLocation.getForObject(
                                currentPhotoObjectThumb, value.photoThumbsObject
                            ),
                            thumbKey,
                            strippedThumb,
                            0,
                            null,
                            value,
                            0
                        )
                    } else if (thumbDocument != null && (currentPhotoObject == null || currentPhotoObjectThumb == null)) {
                        // Same sources as the video-thumb case above but with a null filter, so a
                        // static frame is loaded instead of an animation.
                        imageReceiver.setImage(
                            ImageLocation.getForDocument(document),
                            null,
                            ImageLocation.getForDocument(thumbDocument, document),
                            null,
                            ImageLocation.getForDocument(currentPhotoObject ?: currentPhotoObjectThumb, document),
                            if (currentPhotoObject != null) key else thumbKey,
                            strippedThumb,
                            document!!.size,
                            null,
                            value,
                            0
                        )
                    } else {
                        // Static frame from the document, with the two photo sizes as preview and
                        // placeholder.
                        imageReceiver.setImage(
                            ImageLocation.getForDocument(document),
                            null,
                            ImageLocation.getForObject(currentPhotoObject, value.photoThumbsObject),
                            key,
                            ImageLocation.getForObject(
                                currentPhotoObjectThumb, value.photoThumbsObject
                            ),
                            thumbKey,
                            strippedThumb,
                            document!!.size,
                            null,
                            value,
                            0
                        )
                    }
                } else if (value.videoEditedInfo != null && value.type == 5 && !value.needDrawBluredPreview()) {
                    // An edited video of type 5 that needs no blur loads from its original path,
                    // with the small size of the message's photo as its thumbnail.
                    imageReceiver.setImage(
                        ImageLocation.getForPath(value.videoEditedInfo?.originalPath),
                        key,
                        ImageLocation.getForObject(currentPhotoObjectThumb, value.photoThumbsObject),
                        thumbKey,
                        strippedThumb,
                        0,
                        null,
                        value,
                        0
                    )
                    value.videoEditedInfo?.let {
                        // Start and end times are divided by 1000 with integer division. Example:
                        // 2500999 becomes 2500.
                        imageReceiver.setMediaStartEndTime(it.startTime / 1000, it.endTime / 1000)
                    }
                } else {
                    // No video source is allowed here, so only the photo thumbnails are shown.
                    imageReceiver.setImage(
                        ImageLocation.getForObject(currentPhotoObject, value.photoThumbsObject),
                        key,
                        ImageLocation.getForObject(currentPhotoObjectThumb, value.photoThumbsObject),
                        thumbKey,
                        strippedThumb,
                        0,
                        null,
                        value,
                        0
                    )
                }

                // Called unconditionally because the showTimeText setter skips the recompute when
                // the text is unchanged, and the playing state may have changed since then.
                updateLayoutBounds()
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

    /**
     * Gates all five addView overloads; while false, every addView call is dropped silently.
     */
    var addViewsAllowed = false
    /**
     * Preferred diameter, used only for an UNSPECIFIED measure axis; a change triggers a new
     * layout.
     */
    var videoSize = dp(216F)
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }
    /**
     * onMeasure overwrites this on every pass, so an outside assignment lasts only until the next
     * measure.
     */
    var showShadow: Boolean = false

    private var cornerRadius = dp(2F)
    /**
     * Space reserved around the image for the shadow, used by both onMeasure and onDraw. Its
     * setter only invalidates, so the measured size catches up on the next layout pass.
     */
    var bgShadowPadding = dp(4F)
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }
    var topPadding: Int = dp(2f)
    var horizontalPadding = dp(4F)
    private var textEndPadding = dp(3F)
    var bottomPadding = dp(2F)
    var innerTopPadding = dp(2F)
    var iconEndSpacing = dp(3F)
    var innerBottomPadding = dp(2F)
    /**
     * Side of the square play icon, used for its first bounds and for centring it in onLayout.
     */
    var playIconSize = dp(36F)
    var dotRadius = dp(2F)
    var dotSpacing = dp(2F)
    var lineWidth = dpf2(2F)
    var minHeight = dp(6F)
    var textOffset = dpf2(4F)
    var marginStart = dpf2(6F)
    var iconPadding = 0
    /**
     * Assigned in the init block, which runs after the property initializers above it.
     */
    var imageReceiver: ImageReceiver
    var playing = false

    private var backgroundColor = Color.parseColor("#66000000")
    /**
     * Written only by showAnimator updates, always within 0 to 1.
     */
    var showProgress = 0f
    var dotColor = Color.WHITE
    var dimColor = Color.parseColor("#4DFFFFFF")
    var brightColor = Color.parseColor("#D8FFFFFF")
    var defaultIconColor = Color.WHITE
    /**
     * Animated playing indicator. Its isStarted state decides the pill's shape, and its bounds are
     * set in pill coordinates by updateLayoutBounds.
     */
    private val playingDrawable = RoundVideoPlayingDrawable(this, null)
    private val backgroundRect = RectF()
    private val textPaint = TextPaint().apply {
        color = Color.WHITE
        textSize = dpf2(12f)
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    /**
     * Starts at the origin and is centred in onLayout; applySkin reloads it and keeps its current
     * bounds.
     */
    private var playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play)?.apply {
        setBounds(0, 0, playIconSize, playIconSize)
    }
    private val showAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        // The listener calls a companion function with the view passed in, so the animator's
        // lambda holds the view only as a parameter.
        addUpdateListener { animator -> updateShowProgress(this@RoundVideoPreview, animator) }
    }
    var iconScale = 1f
    /**
     * Drives iconScale from 1 to 1.25 over 300 ms.
     */
    private val scaleAnimator = ValueAnimator.ofFloat(1f, 1.25f).apply {
        duration = 300
        addUpdateListener { animator -> updateIconScale(this@RoundVideoPreview, animator) }
    }

    private var showTimeText: String? = null
        set(value) {
            if (field == value) return
            field = value
            updateLayoutBounds()
        }
    /**
     * Width is the advance from measureText rounded up; height comes from the tight glyph bounds,
     * so it can be smaller than the font's line height.
     */
    var textWidth = 0
        private set
    var textHeight = 0
        private set
    private var cornerPadding = dp(12F)

    /**
     * Replaced in init by the system's scaled touch slop.
     */
    private var touchSlop: Int = 8

    private val lastTouchPoint = PointF(-1f, -1f)

    /**
     * Delegates to FloatChild's default implementation.
     */
    override fun shouldFloat(): Boolean {
        return super<FloatChild>.shouldFloat()
    }

    /**
     * Floats only if the space left of anchorX, after this view's horizontal margins and width, is
     * wider than the container. Example: anchorX 500, margins 20, width 200, container 250: 280 >
     * 250, so point.x = 480 − 250 = 230 and point.y aligns the bottoms. Otherwise it returns false
     * and leaves point untouched.
     */
    override fun placeFloat(contentContainer: View?, anchorX: Int, point: Point): Boolean {
        if (contentContainer == null) return false
        val params = layoutParams
        val margin = if (params is MarginLayoutParams) {
            (params.marginStart + params.marginEnd)
        } else {
            0
        }
        if (anchorX - margin - measuredWidth > contentContainer.measuredWidth) {
            point.x = anchorX - margin - contentContainer.measuredWidth
            point.y = measuredHeight - contentContainer.measuredHeight
            return true
        }

        return false
    }

    init {
        // The receiver may decode a single frame but never starts animating, so the preview stays
        // a still image.
        imageReceiver = ImageReceiver(this).apply {
            setAllowDecodeSingleFrame(true)
            setAllowStartAnimation(false)
        }
        // Without this, a ViewGroup skips onDraw and neither the image nor the pill would appear.
        setWillNotDraw(false)
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Changes only the paint; text metrics stay stale until updateLayoutBounds runs.
     */
    fun setTextSize(size: Float) {
        textPaint.textSize = size
    }

    /**
     * Recomputes the pill rectangle from the text and indicator sizes. Example, not playing, in
     * pixels: horizontalPadding 8 + textWidth 60 + textEndPadding 6 + iconPadding 0 + dot 8 +
     * iconEndSpacing 6 = 88 wide. The height is the larger of the text stack and the dot stack.
     */
    fun updateLayoutBounds() {
        val text = showTimeText
        if (text != null) {
            // rectTmp2 is a shared scratch rect, so its height is read right after filling it.
            textPaint.getTextBounds(text, 0, text.length, AndroidUtilities.rectTmp2)
            textWidth = ceil(textPaint.measureText(text).toDouble()).toFloat().toInt()
            textHeight = AndroidUtilities.rectTmp2.height()
        } else {
            textWidth = 0
            textHeight = 0
        }

        var bgWidth = horizontalPadding + textWidth + textEndPadding
        val textHeightTotal = textHeight + topPadding + bottomPadding

        val bgHeight: Int
        // onDraw reads this cached flag rather than the drawable, so the playing state shown is
        // the one taken at the last layout.
        playing = playingDrawable.isStarted
        if (playing) {
            bgHeight = max(textHeightTotal, innerTopPadding + playingDrawable.intrinsicHeight + innerBottomPadding)
            // The playing layout adds a second horizontalPadding before the drawable. Its bounds
            // are relative to the pill because onDraw draws it after translating the canvas.
            bgWidth += horizontalPadding
            val y = (bgHeight - playingDrawable.intrinsicHeight) / 2
            playingDrawable.setBounds(bgWidth, y, bgWidth + playingDrawable.intrinsicWidth, y + playingDrawable.intrinsicHeight)
            bgWidth += playingDrawable.intrinsicWidth + iconEndSpacing
        } else {
            bgHeight = max(textHeightTotal, innerTopPadding + dotRadius * 2 + innerBottomPadding)
            bgWidth += iconPadding + dotRadius * 2 + iconEndSpacing
        }

        backgroundRect.set(0f, 0f, bgWidth.toFloat(), bgHeight.toFloat())
        invalidate()
    }

    override fun addView(child: View?) {
        if (!addViewsAllowed) {
            return
        }
        super.addView(child)
    }

    /**
     * The play drawable is fetched again so a skinned resource takes effect, keeping the old
     * bounds so its position holds until the next layout. The text and dot colours then follow the
     * active theme's dark flag.
     */
    override fun applySkin() {
        super.applySkin()
        val oldBounds = playIcon?.bounds
        playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play)?.apply {
            if (oldBounds == null) {
                setBounds(0, 0, playIconSize, playIconSize)
            } else {
                bounds = oldBounds
            }
        }

        val isDark = Theme.getActiveTheme()?.isDark == true
        if (isDark) {
            textPaint.color = "#E9EEF4".toColorInt()
            dotColor = "#E9EEF4".toColorInt()
        } else {
            textPaint.color = Color.WHITE
            dotColor = Color.WHITE
        }
        invalidate()
    }

    override fun addView(child: View?, index: Int) {
        if (!addViewsAllowed) {
            return
        }
        super.addView(child, index)
    }

    override fun addView(child: View?, width: Int, height: Int) {
        if (!addViewsAllowed) {
            return
        }
        super.addView(child, width, height)
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        if (!addViewsAllowed) {
            return
        }
        super.addView(child, params)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (!addViewsAllowed) {
            return
        }
        super.addView(child, index, params)
    }

    // region download

    override fun onFailedDownload(fileName: String?, canceled: Boolean) {
        // nothing
    }

    override fun onSuccessDownload(fileName: String?) {
        // nothing
    }

    override fun onProgressDownload(fileName: String?, downloadedSize: Long, totalSize: Long) {
    }

    override fun onProgressUpload(fileName: String?, downloadedSize: Long, totalSize: Long, isEncrypted: Boolean) {
    }

    override fun getObserverTag(): Int {
        // Each call produces a new tag from the download controller.
        return DownloadController.getInstance(UserConfig.selectedAccount).generateObserverTag()
    }

    // endregion

    // region notify
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.messagePlayingProgressDidChanged || id == NotificationCenter.messagePlayingDidReset ||
            id == NotificationCenter.messagePlayingPlayStateChanged || id == NotificationCenter.didReceiveNewMessages
        ) {

        }
    }
    // endregion

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the play icon always sits above them and above everything
        // onDraw painted.
        super.dispatchDraw(canvas)

        playIcon?.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The receiver must be attached to load and draw; the observers added here match the
        // removals in onDetachedFromWindow one for one.
        imageReceiver.onAttachedToWindow()
        NotificationCenter.getInstance(currentAccount).apply {
            addObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingProgressDidChanged)
            addObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingDidReset)
            addObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingPlayStateChanged)
            addObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingDidStart)
            addObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingGoingToStop)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        imageReceiver.onDetachedFromWindow()
        NotificationCenter.getInstance(currentAccount).apply {
            removeObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingProgressDidChanged)
            removeObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingDidReset)
            removeObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingPlayStateChanged)
            removeObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingDidStart)
            removeObserver(this@RoundVideoPreview, NotificationCenter.messagePlayingGoingToStop)
        }
    }

    /**
     * Draw order is shadow, image, then pill, so the pill overlays the frame. The shadow uses the
     * image coordinates set in onMeasure.
     */
    override fun onDraw(canvas: Canvas) {
        if (showShadow) {
            val drawable = Theme.chat_roundVideoShadow
            drawable.alpha = 0xFF
            drawable.setBounds(
                (imageReceiver.imageX - bgShadowPadding).toInt(),
                (imageReceiver.imageY - bgShadowPadding).toInt(),
                (imageReceiver.imageX + imageReceiver.imageWidth + bgShadowPadding).toInt(),
                (imageReceiver.imageY + imageReceiver.imageHeight + bgShadowPadding).toInt()
            )
            drawable.draw(canvas)
        }

        imageReceiver.draw(canvas)
        run {
            canvas.save()
            var currentX = 0F
            // Only y is shifted, so the pill's bottom edge meets the view's bottom edge at x 0.
            val translateY = measuredHeight - backgroundRect.height()
            canvas.translate(currentX, translateY)

            backgroundPaint.color = backgroundColor
            canvas.drawRoundRect(backgroundRect, cornerRadius.toFloat(), cornerRadius.toFloat(), backgroundPaint)

            // 绘制文本
            showTimeText?.let {
                currentX += horizontalPadding
                // Centres the text's line box inside the pill, then subtracts the negative ascent
                // top to get the baseline. Example: height 20, top −11, bottom 3 gives 10 − 7 + 11
                // = 14.
                val y = backgroundRect.height() / 2 -
                        (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2 -
                        textPaint.fontMetrics.top

                canvas.drawText(it, currentX, y, textPaint)
                currentX += textWidth + textEndPadding
            }

            // 绘制图标
            if (playing) {
                playingDrawable.draw(canvas)
            } else {
                // 暂停状态绘制点
                backgroundPaint.color = dotColor
                // Moves to the dot's centre past the text; dotY works out to exactly half the pill
                // height.
                currentX += iconPadding + dotRadius
                val dotY = (backgroundRect.height() - dotRadius * 2) / 2 + dotRadius
                canvas.drawCircle(currentX, dotY, dotRadius.toFloat(), backgroundPaint)
            }

            canvas.restore()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // 计算图标位置
        playIcon?.apply {
            // Centres the icon in the measured view, overriding the bounds kept by applySkin.
            val iconLeft = (measuredWidth - playIconSize) / 2
            val iconTop = (measuredHeight - playIconSize) / 2
            setBounds(iconLeft, iconTop, iconLeft + playIconSize, iconTop + playIconSize)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        var width = widthSize
        var height = heightSize

        // Each axis uses the given size under AT_MOST or EXACTLY and otherwise videoSize plus
        // shadow padding on both sides; the smaller of the two keeps the image square.
        val size = min(
            if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
                widthSize
            } else {
                videoSize + bgShadowPadding * 2
            },
            if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) {
                heightSize
            } else {
                videoSize + bgShadowPadding * 2
            }
        )
        // Example: EXACTLY 300 by 300 with padding 8 gives size 300 and side 284, so the image
        // sits at (8, 8) with side 284 and radius 142.
        val side = size - bgShadowPadding * 2
        // When the padding leaves no room for the image, the shadow is dropped and the image fills
        // the whole square.
        if (side <= 0) {
            showShadow = false
            if (widthMode != MeasureSpec.EXACTLY) {
                width = size
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                height = size
            }
            val x = (width - size) / 2
            val y = (height - size) / 2
            imageReceiver.setImageCoords(x.toFloat(), y.toFloat(), size.toFloat(), size.toFloat())
        } else {
            showShadow = true
            if (widthMode != MeasureSpec.EXACTLY) {
                width = side + bgShadowPadding * 2
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                height = side + bgShadowPadding * 2
            }
            val x = (width - side) / 2
            val y = (height - side) / 2
            imageReceiver.setImageCoords(x.toFloat(), y.toFloat(), side.toFloat(), side.toFloat())
        }

        // Half the width makes the image a full circle.
        imageReceiver.setRoundRadius((imageReceiver.imageWidth / 2).toInt())
        setMeasuredDimension(width, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        isClickable
        // Returning false leaves every touch unconsumed, so the parent receives the gesture.
        return false
    }

    companion object {
        /**
         * Values outside 0 to 1 are ignored rather than clamped.
         */
        private fun updateShowProgress(view: RoundVideoPreview, animator: ValueAnimator) {
            (animator.animatedValue as? Float)?.also {
                if (it >= 0 && it <= 1) {
                    view.showProgress = it
                    view.invalidate()
                }
            }
        }

        /**
         * Only values from 1 to 1.25 are accepted, matching the animator's range.
         */
        private fun updateIconScale(view: RoundVideoPreview, animator: ValueAnimator) {
            (animator.animatedValue as? Float)?.also {
                if (it >= 1 && it <= 1.25) {
                    view.iconScale = it
                    view.invalidate()
                }
            }
        }
    }
}
