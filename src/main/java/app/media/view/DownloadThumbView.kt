/*
 * Shows a square thumbnail for a download entry and paints overlays on it. The image is loaded
 * from a local file through Glide, or the ic_media_place drawable is shown instead. On top come a
 * rounded private label at the top right, a select icon at the bottom right while selected, and a
 * duration pill at the bottom left. Setting downloadInfo decides the label, the duration text and
 * the image source. onMeasure then stores the label and pill sizes in fields that onDraw reads, so
 * drawing relies on an earlier measure pass.
 */
package app.media.view

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ReplacementSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadInfo

import java.io.File

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.Theme

class DownloadThumbView : AppCompatImageView {
	private var labelWidth = 0
	private var labelHeight = 0
	private val labelPaint: TextPaint = TextPaint()
	
	private var showDuration = false
	/**
	 * Setting this rebuilds all per-item state; null clears the label and shows ic_media_place
	 * with CENTER_INSIDE.
	 */
	var downloadInfo: DownloadInfo? = null
		set(value) {
			field = value
			// This is reset first so a reused view never keeps a duration from an earlier item.
			// durationText is left as it is, but it is ignored while this flag is false.
			showDuration = false
			
			var label: SpannableStringBuilder? = null
			// Only the exact flag "secretFolder" builds the label; any other flag, or a null
			// value, leaves privateLabel null, and onMeasure then zeroes the label size.
			if (value?.privateFlag == "secretFolder") {
				val privateBackgroundColor = Theme.getColor(Theme.key_windowBackgroundGray)
				val privateTextColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader)
				val stringBuilder = SpannableStringBuilder()
				stringBuilder.append(LocaleController.getString(R.string.TypePrivate))
				stringBuilder.setSpan(
					RoundedBackgroundSpan(privateBackgroundColor, privateTextColor),
					0,
					stringBuilder.length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				)
				label = stringBuilder
			}
			privateLabel = label
			
			// Glide loads the file only when downloadState() returns 2 and filePath is non-null;
			// every other case falls through to the ic_media_place branch below.
			if (value != null && value.downloadState() == 2) {
				
				if (value.mediaType() == 2) {
					showDuration = true
					durationText = AndroidUtilities.formatDuration(value.duration.toInt(), false)
				}
				
				val file = value.filePath
				if (file != null) {
					Glide.with(this)
						.load(File(file))
						.listener(object : RequestListener<Drawable> {
							override fun onResourceReady(
								resource: Drawable?,
								model: Any?,
								target: Target<Drawable>?,
								dataSource: DataSource?,
								isFirstResource: Boolean,
							): Boolean {
								// This callback receives the loaded Drawable and switches to
								// CENTER_CROP so the picture fills the square.
								scaleType = ScaleType.CENTER_CROP
								return false
							}
							
							override fun onLoadFailed(
								e: GlideException?,
								model: Any?,
								target: Target<Drawable>?,
								isFirstResource: Boolean,
							): Boolean {
								// This callback receives a GlideException and switches to
								// CENTER_INSIDE.
								scaleType = ScaleType.CENTER_INSIDE
								return false
							}
						})
						.error(ContextCompat.getDrawable(context, R.drawable.ic_media_place))
						.into(this)
					
					// Returning here keeps the fallback below from replacing the request that was
					// just started.
					return
				}
			}
			
			
			scaleType = ScaleType.CENTER_INSIDE
			Glide.with(this)
				.load(ContextCompat.getDrawable(context, R.drawable.ic_media_place))
				.into(this)
			
		}
	
	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		
		labelPaint.isAntiAlias = true;
		labelPaint.textSize = AutoSizeEtx.dpf2(10f);
		
		// init() runs in the constructor body, after the property initializers, so durationPaint,
		// iconSize and durationIcon already exist when it uses them.
		init()
	}
	
	private fun init() {
		scaleType = ScaleType.CENTER_CROP
		durationPaint.setAntiAlias(true)
		durationPaint.setTextSize(AutoSizeEtx.dpf2(11f))
		durationPaint.setColor(ContextCompat.getColor(context, R.color.featuredStickers_buttonText))
		// Opaque black with alpha 127 gives a roughly half-transparent black pill behind the
		// duration.
		durationBackgroundPaint.color = (0xFF000000).toInt()
		durationBackgroundPaint.alpha = 127
		
		val ic = ContextCompat.getDrawable(context, R.drawable.ic_download_video_duration)
		if (ic != null) {
			// The icon's bounds sit at the origin; onDraw places it by translating the canvas.
			ic.setBounds(0, 0, iconSize, iconSize)
			durationIcon = ic
		}
		
		setBackgroundColor(
			ContextCompat.getColor(
				context, R.color.graySection
			)
		)
	}
	
	private fun drawLabel(canvas: Canvas, label: SpannableStringBuilder, x: Float, y: Float) {
		val layout = StaticLayout(
			label,
			labelPaint,
			Int.MAX_VALUE,
			Layout.Alignment.ALIGN_NORMAL,
			1f,
			0f,
			false
		)
		
		canvas.save()
		// Moving up by half the layout height makes y the vertical centre of the label; the
		// Int.MAX_VALUE width keeps the label from wrapping.
		canvas.translate(x, y - layout.height / 2f)
		layout.draw(canvas)
		canvas.restore()
	}
	
	private fun measureLabelHeight(label: SpannableStringBuilder): Int {
		return label.measureFontHeight(labelPaint)
	}
	
	private fun measureLabelWidth(label: SpannableStringBuilder): Int {
		return label.measureTextWidth(labelPaint)
	}
	
	
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		privateLabel?.let { label ->
			val save = canvas.save()
			// The right edge sits 6dp inside the view's right edge, using labelWidth from the last
			// onMeasure. The centre lies 6dp plus half of labelHeight below the top.
			val x = measuredWidth - labelWidth - AutoSizeEtx.dp(6f)
			val labelViewHeight = labelHeight / 2
			val y = AutoSizeEtx.dp(6f) + labelViewHeight
			
			drawLabel(canvas, label, x.toFloat(), y.toFloat())
			
			canvas.restoreToCount(save)
		}
		
		
		// selectIcon gets its bounds in onMeasure.
		if (isSelected) {
			selectIcon?.draw(canvas)
		}
		
		if (showDuration) {
			val save = canvas.save()
			// This moves to the pill's top-left corner, 6dp from the left and 5.6dp above the
			// bottom edge.
			canvas.translate(
				AutoSizeEtx.dpf2(6f),
				measuredHeight - AutoSizeEtx.dpf2(5.6f) - durationRect.height()
			)
			
			canvas.drawRoundRect(durationRect, cornerRadius, cornerRadius, durationBackgroundPaint)
			
			durationIcon?.let {
				canvas.translate(AutoSizeEtx.dpf2(1f), AutoSizeEtx.dpf2(1f))
				it.draw(canvas)
			}
			
			durationText?.let {
				// durationX is measured from the pill's edge. With an icon, the -1dp undoes the
				// earlier vertical 1dp inset, but the horizontal inset stays, so the text starts
				// at durationX plus 1dp.
				canvas.translate(
					durationX.toFloat(),
					if (durationIcon != null) AutoSizeEtx.dpf2(-1f) else 0f
				)
				// A baseline at half the pill height minus the mean of descent and ascent centres
				// the glyphs. For example, height 14 with ascent -10 and descent 3 gives 7 + 3.5 =
				// 10.5.
				canvas.drawText(
					it,
					0f,
					durationRect.height() / 2f - (durationPaint.descent() + durationPaint.ascent()) / 2,
					durationPaint
				)
			}
			
			canvas.restoreToCount(save)
		}
	}
	
	private val durationPaint: TextPaint = TextPaint()
	private val durationBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	
	private var iconSize = AutoSizeEtx.dp(12f)
	private val durationRect = RectF()
	
	private var cornerRadius = AutoSizeEtx.dpf2(2f);
	private var durationText: String? = null
	private var durationTextWidth = 0
	private var durationTextHeight = 0
	private var durationX = 0
	private var durationIcon: Drawable? = null
	
	private var privateLabel: SpannableStringBuilder? = null
	
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		
		val widthSize = MeasureSpec.getSize(widthMeasureSpec)
		val widthMode = MeasureSpec.getMode(widthMeasureSpec)
		val heightSize = MeasureSpec.getSize(heightMeasureSpec)
		val heightMode = MeasureSpec.getMode(heightMeasureSpec)
		
		var size = 0
		// The result is always one square side. EXACTLY 300 by 200 gives 200, while UNSPECIFIED
		// with sizes 300 and 0 gives 300, because a zero side is left out.
		size = if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
			if (widthSize == 0 && heightSize == 0) {
				0
			} else if (widthSize != 0 && heightSize != 0) {
				min(widthSize, heightSize)
			} else {
				max(widthSize, heightSize)
			}
		} else {
			min(widthSize, heightSize)
		}
		
		
		// The label size is measured again on every pass, so onDraw uses the label that was
		// current at measure time.
		val labelBuilder = privateLabel
		if (labelBuilder != null) {
			labelWidth = measureLabelWidth(labelBuilder)
			labelHeight = measureLabelHeight(labelBuilder)
		} else {
			labelWidth = 0
			labelHeight = 0
		}
		
		setMeasuredDimension(size, size)
		
		// This puts the select icon's bottom-right corner 5.6dp inside the bottom-right corner
		// of the square, on every pass, so a view selected after its layout draws it in place.
		selectIcon?.setBounds(
			size - AutoSizeEtx.dp(5.6f) - selectIconSize,
			size - AutoSizeEtx.dp(5.6f) - selectIconSize,
			size - AutoSizeEtx.dp(5.6f),
			size - AutoSizeEtx.dp(5.6f)
		)
		
		if (showDuration) {
			val text = durationText
			val icon = durationIcon
			if (text != null) {
				val rectTmp2: Rect = AndroidUtilities.rectTmp2
				durationPaint.getTextBounds(text, 0, text.length, rectTmp2)
				// The width uses measureText rounded up, while the height uses the tight glyph
				// bounds of this exact text.
				durationTextWidth = ceil(durationPaint.measureText(text)).toInt()
				
				durationTextHeight = rectTmp2.height()
			} else {
				durationTextWidth = 0
				durationTextHeight = 0
			}
			
			val height: Int
			var width: Int
			// Take each dp as one pixel, with iconSize 12 and text 30 wide by 9 tall. Then
			// durationX is 13, width is 13 + 3 + 30 = 46, and height is 2 + max(12, 9) = 14.
			if (icon != null) {
				durationX = iconSize + AutoSizeEtx.dp(1f)
				width = iconSize + AutoSizeEtx.dp(1f)
				if (text != null) {
					width += AutoSizeEtx.dp(3f) + durationTextWidth
				}
				
				height = AutoSizeEtx.dp(2f) + max(iconSize, durationTextHeight)
			} else if (text == null) {
				// With no icon and no text the rect is empty, and durationX keeps its previous
				// value.
				height = 0
				width = height
			} else {
				// For text alone there is 3dp of padding on each side and 1dp above and below.
				durationX = AutoSizeEtx.dp(3f)
				width = AutoSizeEtx.dp(6f) + durationTextWidth
				height = durationTextHeight + AutoSizeEtx.dp(2f)
			}
			durationRect.set(0F, 0F, width.toFloat(), height.toFloat())
		}
	}
	
	private var selectIconSize = AutoSizeEtx.dp(16f)
	private var selectIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_select)
	
	/**
	 * Draws the spanned text on a rounded rectangle of its own background colour, padded by 2dp.
	 */
	private class RoundedBackgroundSpan(
		private val backgroundColor: Int,
		private val textColor: Int,
	) : ReplacementSpan() {
		
		private val backgroundPaint = Paint().apply {
			isAntiAlias = true
			color = backgroundColor
		}
		
		private val horizontalPadding: Float = AndroidUtilities.dpf2(2f)
		private val backgroundRadius: Float = AndroidUtilities.dpf2(2f)
		
		override fun getSize(
			paint: Paint,
			text: CharSequence?,
			start: Int,
			end: Int,
			fm: Paint.FontMetricsInt?,
		): Int {
			// The reported width is the text width plus padding on both sides, truncated to an
			// int.
			return (paint.measureText(text, start, end) + 2 * horizontalPadding).toInt()
		}
		
		override fun draw(
			canvas: Canvas,
			text: CharSequence?,
			start: Int,
			end: Int,
			x: Float,
			top: Int,
			y: Int,
			bottom: Int,
			paint: Paint,
		) {
			// The paint's colour is saved because the same paint is passed in by the layout and
			// must be left unchanged after this span.
			val previousTextColor = paint.color
			val textWidth = paint.measureText(text, start, end)
			
			// Draw the background rounded rectangle
			val rectF = RectF(
				x,
				y + paint.fontMetrics.ascent - horizontalPadding,
				x + textWidth + 2 * horizontalPadding,
				y + paint.fontMetrics.descent + horizontalPadding
			)
			canvas.drawRoundRect(rectF, backgroundRadius, backgroundRadius, backgroundPaint)
			
			// Draw the text
			paint.color = textColor
			canvas.drawText(text!!, start, end, x + horizontalPadding, y.toFloat(), paint)
			
			// Restore the original text color
			paint.color = previousTextColor
		}
	}
}
