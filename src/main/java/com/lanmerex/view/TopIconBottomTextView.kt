/*
 * Shows an icon above a title. The layout comes from a binding that is inflated, timed and
 * reported to the event tracker. The title text, the icon and the title color are then read from
 * XML attributes, and the root is added to this frame. The public setters later change the same
 * binding views.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.analytics2.EventTracker
import app.util2.UiHelper
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutIconTextViewBinding

class TopIconBottomTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?) :
	FrameLayout(context, attributeSet) {

	lateinit var layoutIconTextViewBinding : LayoutIconTextViewBinding
	
	init {
		initView(attributeSet)
	}

	fun initView(attributeSet: AttributeSet?) {
		val inflate = LayoutInflater.from(context)
		val inflateTime = System.currentTimeMillis()
		// The binding is inflated without a parent and attached below by addView with the frame's
		// default layout params.
		layoutIconTextViewBinding = LayoutIconTextViewBinding.inflate(inflate, null, false)
		val endTime = System.currentTimeMillis() - inflateTime
		EventTracker.instance.trackViewInflate(endTime, TopIconBottomTextView::class.java.simpleName)
		// applyAttributes needs the binding to be assigned first. The root is only added once it
		// is configured.
		applyAttributes(attributeSet)
		addView(layoutIconTextViewBinding.root)
	}

	fun applyAttributes(attributeSet: AttributeSet?) {
		val array = context.obtainStyledAttributes(attributeSet, R.styleable.TopIconBottomTextView)
		UiHelper.getStringFromArray(array, R.styleable.TopIconBottomTextView_title)?.let {
			layoutIconTextViewBinding.title.text = it
		}
		// getResourceId returns 0 when the icon attribute is missing. In that case the icon is
		// hidden with GONE, so it takes up no space above the title.
		val iconResId = array.getResourceId(R.styleable.TopIconBottomTextView_icon, 0)
		if (iconResId != 0){
			layoutIconTextViewBinding.icon.visibility = View.VISIBLE
			layoutIconTextViewBinding.icon.setBackgroundResource(iconResId)
		}else{
			layoutIconTextViewBinding.icon.visibility = View.GONE
		}
		// When no titleColor is given, the title uses the windowBackgroundWhiteBlackText color
		// resource.
		var titleColorResId = array.getResourceId(R.styleable.TopIconBottomTextView_titleColor, 0)
		if (titleColorResId==0) {
			titleColorResId = R.color.windowBackgroundWhiteBlackText
		}
		layoutIconTextViewBinding.title.setTextColorRes(titleColorResId)
		// Recycling hands the TypedArray back to the system. The array must not be read after this
		// line.
		array.recycle()
	}

	public fun setIcon(resId:Int) {
		layoutIconTextViewBinding.icon.setBackgroundResource(resId)
		// Making the icon visible undoes the GONE set in applyAttributes when the XML named no
		// icon.
		layoutIconTextViewBinding.icon.visibility = View.VISIBLE
	}

	public fun setTextMaxWidth(maxWidth:Int) {
		layoutIconTextViewBinding.title.setMaxWidth(maxWidth)
	}

	public fun setTitle(title:String) {
		layoutIconTextViewBinding.title.text = title
	}


}
