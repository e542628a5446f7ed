/*
 * Builds a row with a label and a toggle switch. It times the inflation of its layout, reports
 * that time, and then styles the label from XML attributes. The toggle is disabled, so it never
 * changes when tapped; its state only changes through setCheck. Touches reach the child views only
 * while the cell is clickable.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import app.analytics2.EventTracker
import app.util2.UiHelper
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutTextSwitchButtonBinding
import skin.support.widget.SkinCompatFrameLayout

class TextSwitchButtonCell @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0):SkinCompatFrameLayout(context, attributeSet, defStyleAttr) {

	private var leftTextColor = 0
	
	lateinit var layoutTextSwitchButtonBinding: LayoutTextSwitchButtonBinding

	init {
		val sTime = System.currentTimeMillis()
		val inflater = LayoutInflater.from(context)
		// The layout is inflated with no parent, so its root gets no layout params from this
		// frame. addView below attaches it with the FrameLayout's default params.
		layoutTextSwitchButtonBinding = LayoutTextSwitchButtonBinding.inflate(inflater, null, false)
		// Wall-clock milliseconds spent only on the inflate call. For example, a start at 1000 and
		// an end at 1012 reports 12.
		val endTime = System.currentTimeMillis() - sTime

		EventTracker.instance.trackViewInflate(
			endTime,
			TextSwitchButtonCell::class.java.simpleName
		)
		addView(layoutTextSwitchButtonBinding.root)
		// This must run after the binding is assigned, because initAttributes writes into the
		// binding's views.
		initAttributes(attributeSet)
	}

	private fun initAttributes(attr :AttributeSet?){
		val array = context.obtainStyledAttributes(attr, R.styleable.TextSwitchButtonCell)
		UiHelper.getStringFromArray(array, R.styleable.TextSwitchButtonCell_tsb_leftText)?.let {
			layoutTextSwitchButtonBinding.leftText.text = it
		}
		// When tsb_leftTextColor is not set, the color falls back to the
		// windowBackgroundWhiteBlackText resource.
		leftTextColor = array.getColor(
			R.styleable.TextSwitchButtonCell_tsb_leftTextColor,
			ContextCompat.getColor(context,R.color.windowBackgroundWhiteBlackText)
		)
		array.recycle()
		layoutTextSwitchButtonBinding.leftText.setTextColor(leftTextColor)
		// Disabling the toggle stops it from flipping on a tap. setCheck is then the only way to
		// change its state.
		layoutTextSwitchButtonBinding.toggle.isEnabled = false
	}

	// Children only receive touches while the cell itself is clickable
	override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
		return !isClickable
	}

	fun setCheck(check: Boolean) {
		layoutTextSwitchButtonBinding.toggle.setChecked(check,false)
	}

	fun setLeftText(text: String) {
		layoutTextSwitchButtonBinding.leftText.text = text
	}

	fun setLeftTextColor(@ColorInt color: Int) {
		layoutTextSwitchButtonBinding.leftText.setTextColor(color)
	}

}
