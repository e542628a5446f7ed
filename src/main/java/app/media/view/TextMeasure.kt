/*
 * Gives the label's pixel height and width, each with 4dp of padding on both sides.
 */
package app.media.view

import android.text.SpannableStringBuilder
import android.text.TextPaint

import org.telegram.messenger.AndroidUtilities

fun SpannableStringBuilder.measureFontHeight(paint: TextPaint): Int {
	val metrics = paint.fontMetrics
	return (metrics.bottom - metrics.top).toInt() + AndroidUtilities.dpf2(4f)
		.toInt() * 2 // + 2 * padding
}

fun SpannableStringBuilder.measureTextWidth(paint: TextPaint): Int {
	val stringBuilder = StringBuilder()
	for (i in 0 until length) {
		// Copying the chars into a plain String measures the bare text, without its spans.
		stringBuilder.append(this[i])
	}
	return paint.measureText(stringBuilder.toString()).toInt() + AndroidUtilities.dpf2(4f)
		.toInt() * 2 // + 2 * padding
}
