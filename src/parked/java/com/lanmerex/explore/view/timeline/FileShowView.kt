/*
 * Shows a file message as a cover image on the left, with a name and a size line beside it.
 * Assigning messageObject fills both text views and starts the cover load through the
 * ImageReceiver, or hides the view when the message is not a file with a document. onMeasure and
 * onLayout place the two children built in init, and onDraw paints either the loaded image or the
 * FileIconDrawable in the same rect. checkEnableIn lets a container ask whether another view fits
 * to the right of this one.
 */
package com.lanmerex.explore.view.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.drawable.FileIconDrawable
import com.lanmerex.explore.view.timeline.FloatShowView.SupportTipCover

import java.util.Locale

import kotlin.math.max

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DownloadController
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.ImageReceiver
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC.PhotoSize

import skin.support.widget.SkinCompatViewGroup

class FileShowView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleRes: Int = 0
) : SkinCompatViewGroup(context, attributeSet, defStyleRes), SupportTipCover {

    var messageObject: MessageObject? = null
        set(value) {
            field = value
            val document = value?.getDocument()
            // Messages that are not files, or that have no document, collapse the view and skip
            // the rest of the binding.
            if (value?.type != MessageObject.TYPE_FILE || document == null) {
                visibility = GONE
                return
            }
            // Falls back to the localized AttachDocument string when the document name is null or
            // empty.
            val fileName: CharSequence = FileLoader.getDocumentFileName(document).let {
                if (it.isNullOrEmpty()) LocaleController.getString(
                    "AttachDocument",
                    R.string.AttachDocument
                ) else it
            }
            val size: CharSequence =
                "${AndroidUtilities.formatFileSize(document.size)} ${
                    FileLoader.getDocumentExtension(document)
                }"
            nameView.text = fileName
            desView.text = size
            var thumbLocation: PhotoSize? = null

            // Documents that have neither an image or mp4 mime type nor an embedded thumb get
            // their image cleared and are shown with text only.
            if ((document.mime_type == null || !document.mime_type.lowercase(Locale.getDefault())
                    .run {
                        startsWith("image/") || startsWith("video/mp4")
                    }) && !MessageObject.isDocumentHasThumb(
                    document
                )
            ) {
                imageReceive.setImageBitmap(null as Bitmap?)
                visibility = VISIBLE
                return
            }
            // messageObject already holds value at this point, so both lookups read the same thumb
            // list.
            var thumb: PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(messageObject!!.photoThumbs, 320)
            var thumbSmall: PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(value.photoThumbs, 40)
            // Bit 1 of the auto-download mask enables photos
            val filter: Boolean =
                DownloadController.getInstance(UserConfig.selectedAccount).autodownloadMask and
                        1 != 0
            // When that bit is clear, the large thumb is dropped, which sends the code into the
            // else branch below.
            if (!filter) {
                thumb = null
            }
            val strippedThumb: BitmapDrawable?
            if (thumb != null && thumb != thumbSmall) {
                if (value.strippedThumb != null) {
                    strippedThumb = value.strippedThumb
                    thumbSmall = null
                } else {
                    strippedThumb = null
                }
                thumbLocation = thumb
            } else {
                strippedThumb = null
                imageReceive.setNeedsQualityThumb(true)
                imageReceive.setShouldGenerateQualityThumb(true)
            }
            imageReceive.setImage(
                ImageLocation.getForObject(
                    thumbLocation,
                    value.photoThumbsObject
                ),
                "86_86",
                ImageLocation.getForObject(
                    thumbSmall,
                    value.photoThumbsObject
                ),
                "86_86_b",
                strippedThumb,
                0,
                null,
                messageObject,
                1
            )
            visibility = VISIBLE
        }

    /**
     * Vertical gap between the name and the description, added in both measure and layout.
     */
    private var textMargin = 0

    private val imageReceive = ImageReceiver(this)

    private val nameView = TextView(getContext())

    private val desView = TextView(getContext())

    private var textLeftMargin = AutoSizeEtx.dp(8f)

    /**
     * Caps the measured width; the setter relayouts only on a real change.
     */
    var maxWidth = AutoSizeEtx.dp(234f)
        set(value) {
            if (maxWidth == value) return
            field = value
            requestLayout()
        }

    private var radii = AutoSizeEtx.dp(4f)

    private var iconDrawable: Drawable = FileIconDrawable()

    /**
     * Edge length of the square cover, also reserved as width when the text is measured.
     */
    var coverSize = AutoSizeEtx.dp(56f)
        set(value) {
            if (coverSize == value) return
            field = value
            requestLayout()
        }

    /**
     * Every addView overload checks this flag. It is true only while init adds the name and
     * description views, so later callers cannot add children.
     */
    private var enableAddView = false

    init {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
        nameView.setTextColor(ContextCompat.getColor(context, R.color.text_1D1E25))
        nameView.maxLines = 2
        nameView.ellipsize = TextUtils.TruncateAt.END
        desView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
        desView.setTextColor(ContextCompat.getColor(context, R.color.text_939393))
        desView.maxLines = 1
        desView.ellipsize = TextUtils.TruncateAt.END
        enableAddView = true
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(desView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        enableAddView = false
        setBackgroundResource(R.drawable.bg_timeline_file)
        setPadding(AutoSizeEtx.dp(10f), AutoSizeEtx.dp(10f), AutoSizeEtx.dp(12f), AutoSizeEtx.dp(8f))
        imageReceive.setRoundRadius(radii)
    }

    /**
     * Uses the default implementation from SupportTipCover.
     */
    override fun isWarpContent() = super<SupportTipCover>.isWarpContent()

    fun configName(): TextView = nameView

    fun configDes(): TextView = desView

    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The offered size capped by the property: 300 offered with maxWidth 234 gives 234.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(maxWidth)

        val modeW = MeasureSpec.getMode(widthMeasureSpec)

        val maxHeight = MeasureSpec.getSize(heightMeasureSpec)

        val modeH = MeasureSpec.getMode(heightMeasureSpec)


        val extraW = coverSize + textLeftMargin

        val nextWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, modeW)
        // Each text view is offered that width minus padding, cover and text margin, and the full
        // height minus vertical padding.
        measureChild(nameView, nextWidthMeasureSpec, extraW, heightMeasureSpec)
        measureChild(desView, nextWidthMeasureSpec, extraW, heightMeasureSpec)

        var height = paddingTop + paddingBottom
        var width = paddingLeft + paddingRight + textLeftMargin
        width += coverSize

        // Take padding of 10 and 12 horizontally and 10 and 8 vertically, cover 56, margin 8, a
        // 120×40 name and an 80×30 size line. That gives width 10+12+8+56+120 = 206 and height 18
        // + max(56, 70) = 88.
        height += coverSize.coerceAtLeast(textMargin + nameView.measuredHeight + desView.measuredHeight)

        width += max(nameView.measuredWidth, desView.measuredWidth)

        if (modeH == MeasureSpec.EXACTLY) {
            height = maxHeight
        } else if (modeH == MeasureSpec.AT_MOST) {
            height = height.coerceAtMost(maxHeight)
        }

        if (modeW == MeasureSpec.EXACTLY) {
            width = maxWidth
        } else if (modeW == MeasureSpec.AT_MOST) {
            width = width.coerceAtMost(maxWidth)
        }

        // In UNSPECIFIED width mode nothing above clamps the width, so this cap keeps it within
        // the property.
        setMeasuredDimension(width.coerceAtMost(this.maxWidth), height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = (measuredWidth - paddingLeft - paddingRight).coerceAtLeast(0)
        val height = (measuredHeight - paddingTop - paddingBottom).coerceAtLeast(0)

        // Reuses the shared scratch rect; the local name shadows the field, which is reached
        // through this.
        val imageReceive = AndroidUtilities.rectTmp
        imageReceive.left = paddingLeft.toFloat()
        imageReceive.right = imageReceive.left + width.coerceAtMost(coverSize)
        // The cover is centred vertically only when the content height exceeds it: content 70 with
        // cover 56 puts it 7 below paddingTop. A smaller content height shrinks the cover instead.
        imageReceive.top = (paddingTop + if (height > coverSize) ((height - coverSize) / 2) else 0).toFloat()
        imageReceive.bottom = imageReceive.top + height.coerceAtMost(coverSize)
        this.imageReceive.setImageCoords(imageReceive)

        // The fallback icon gets the same rect as the image, so either one fills the same place.
        iconDrawable.setBounds(
            imageReceive.left.toInt(),
            imageReceive.top.toInt(),
            imageReceive.right.toInt(),
            imageReceive.bottom.toInt()
        )

        val textLeft = (imageReceive.right + textLeftMargin).toInt()
        var top = paddingTop

        nameView.layout(
            textLeft,
            top,
            textLeft + nameView.measuredWidth,
            top + nameView.measuredHeight
        )

        // Description sits at the bottom, but never above the end of the name
        top += (nameView.measuredHeight + textMargin)

        // With measured height 88, bottom padding 8 and a description 30 high, the target is 50.
        // If the name ends at 50 or earlier, the description moves down to 50.
        if ((measuredHeight - paddingBottom) - desView.measuredHeight >= top) {
            top = (measuredHeight - paddingBottom) - desView.measuredHeight
        }

        desView.layout(
            textLeft,
            top,
            textLeft + desView.measuredWidth,
            top + desView.measuredHeight
        )

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Falls back to the file icon whenever the receiver reports no image set.
        if (imageReceive.hasImageSet()) {
            imageReceive.draw(canvas)
        } else {
            iconDrawable.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        // Attachment changes are forwarded so the receiver follows the view's window state.
        super.onAttachedToWindow()
        imageReceive.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        imageReceive.onDetachedFromWindow()
    }

    override fun addView(child: View?) {
        if (!enableAddView) return
        super.addView(child)
    }

    override fun addView(child: View?, index: Int) {
        if (!enableAddView) return
        super.addView(child, index)
    }

    override fun addView(child: View?, width: Int, height: Int) {
        if (!enableAddView) return
        super.addView(child, width, height)
    }

    override fun addView(child: View?, params: LayoutParams?) {
        if (!enableAddView) return
        super.addView(child, params)
    }

    override fun addView(child: View?, index: Int, params: LayoutParams?) {
        if (!enableAddView) return
        super.addView(child, index, params)
    }

    /**
     * The space left is the offered width minus this view's horizontal margins and its measured
     * width, and the other view must be strictly narrower. With 320 offered, margins 16 and width
     * 206, 98 is left. A 60×20 view then fits at x 244 and y 68, so its bottom lines up with this
     * view's bottom.
     */
    override fun checkEnableIn(view: View, horizontal: Int, point: Point): Boolean {
        val extraSize = when (val params = layoutParams) {
            is MarginLayoutParams -> params.marginStart + params.marginEnd
            else -> 0
        }
        val maxWidth = horizontal - extraSize
        val emptyWidth = maxWidth - measuredWidth
        val enable = emptyWidth > view.measuredWidth
        if (enable) {
            point.x = maxWidth - view.measuredWidth
            point.y = measuredHeight - view.measuredHeight
        }
        return enable
    }


    /**
     * Child margins are not counted: widthUsed is added to the horizontal padding, and the height
     * loses only the vertical padding.
     */
    private fun measureChild(
        child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int
    ) {
        val lp = child.layoutParams
        val childWidthMeasureSpec = getChildMeasureSpec(
            parentWidthMeasureSpec, paddingLeft + paddingRight + widthUsed, lp.width
        )
        val childHeightMeasureSpec = getChildMeasureSpec(
            parentHeightMeasureSpec, paddingTop + paddingBottom, lp.height
        )
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    override fun applySkin() {
        // Reapplies the same text colours as init after a skin change.
        super.applySkin()
        nameView.setTextColor(ContextCompat.getColor(context, R.color.text_1D1E25))
        desView.setTextColor(ContextCompat.getColor(context, R.color.text_939393))
    }

}
