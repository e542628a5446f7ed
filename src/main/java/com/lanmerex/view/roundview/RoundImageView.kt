/*
 * An image view whose content is clipped to a rounded rectangle (radius in pixels); a radius of
 * half its smaller side or more makes it a circle.
 */
package com.lanmerex.view.roundview

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import org.telegram.messenger.AndroidUtilities

class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var cornerRadius: Float = AndroidUtilities.dp(8f).toFloat()
        set(value) {
            field = value
            invalidateOutline()
        }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
        clipToOutline = true
    }
}
