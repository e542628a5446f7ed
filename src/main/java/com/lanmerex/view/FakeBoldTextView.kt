/*
 * Draws its text with the paint's fake-bold flag and a 1.2 stroke width, reading the on/off choice
 * from XML. When the attribute is missing, and always with the context-only constructor, fake bold
 * is on.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import org.telegram.messenger.R
import skin.widget.OptionTextView

open class FakeBoldTextView : OptionTextView {
    constructor(context: Context):super(context){
        loadAttributes(null)
    }
    constructor(context: Context, attr: AttributeSet?):super(context, attr){
        loadAttributes(attr)
    }

    private fun loadAttributes(attr: AttributeSet?){
        val types = context.obtainStyledAttributes(attr, R.styleable.FakeBoldTextView)

        val fakeBold = types.getBoolean(R.styleable.FakeBoldTextView_fbtv_fake_bold, true)
        types.recycle()
        setFakeBold(fakeBold)
    }

    fun setFakeBold(fake: Boolean){
        paint.isFakeBoldText = fake
        // Turning fake bold off keeps the previous stroke width.
        if (fake){
            paint.strokeWidth = DEFAULT_STROKE_WIDTH
        }
    }

    companion object{
        const val DEFAULT_STROKE_WIDTH = 1.2f
    }
}
