/*
 * A TextView that is bold by default and can be switched through the fbtv_bold attribute or
 * setBold; only the XML-inflation constructor exists.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import org.telegram.messenger.R

class BoldTextView: AppCompatTextView {

    constructor(context: Context, attr: AttributeSet?):super(context, attr)
    {
        applyAttributes(attr)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        val ar = context.obtainStyledAttributes(attrs, R.styleable.BoldTextView)
        val bold = ar.getBoolean(R.styleable.BoldTextView_fbtv_bold, true)
        ar.recycle()
        setBold(bold)
    }

    /**
     * Replaces the typeface with the default family in the chosen style, dropping any other family
     * set earlier.
     */
    fun setBold(bold: Boolean) {
        when {
            bold -> typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            else -> typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
