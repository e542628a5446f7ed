/*
 * Shows a rounded card asking whether to stop a slow load or wait longer, and forwards the choice
 * to a listener. The constructor runs initView, which inflates the layout, reports how long
 * inflation took, styles the card and its buttons, fills localized default texts and wires both
 * clicks to dialogListener. The setters then let a caller replace any text afterwards, and
 * setViewIconVisible hides or shows the icon while moving the title to suit.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.lanmerex.common.AutoSizeEtx

import app.analytics2.EventTracker

import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper

import login.LoginConfirmListener

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.StopLoadingViewBinding

class StopLoadingView : FrameLayout
{
	// Assigned only inside initView, which the constructor calls, so every setter below depends on
	// construction having gone through that path.
	private lateinit var binding: StopLoadingViewBinding

	// When null, taps on either button are ignored; confirm calls onConfirm and cancel calls
	// onCancel.
	var dialogListener: LoginConfirmListener? = null

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		initView(attrs)
	}

	private fun initView(attrs: AttributeSet?)
	{
		// Start timestamp in milliseconds; the elapsed time after inflation is what gets reported.
		val count = System.currentTimeMillis()

		val factory = LayoutInflater.from(context)
		// Inflated without a parent and attached by addView further down.
		binding = StopLoadingViewBinding.inflate(factory, null, false)

		val duration = System.currentTimeMillis() - count
		EventTracker.trackViewInflate(duration, StopLoadingView::class.java.simpleName)

		val background = GradientDrawable()
		background.setColor(ContextCompat.getColor(context, R.color.windowBackgroundWhite))
		background.cornerRadius = AutoSizeEtx.dpf2(12f)
		binding.stopLoadingContentRoot.background = background
		addView(binding.root)
		SkinViewHelper.applyRippleBackground(binding.confirm)
		// The lambda builds a fresh 8dp rounded drawable from the current chat_inFileBackground
		// color each time it runs.
		SkinViewHelper.attachSkinSupport(binding.cancel) {
			binding.cancel.background = DrawableFactory.createRoundedDrawable(
				ContextCompat.getColor(binding.cancel.context, R.color.chat_inFileBackground),
				AutoSizeEtx.dpf2(8f)
			)
		}

		binding.stopLoadingTitle.text = LocaleController.getString("StopLoadingTitle", R.string.StopLoadingTitle)
		binding.stopLoadingDesc.text = LocaleController.getString("StopLoading", R.string.StopLoading)
		// The cancel button reads "Stop" and the confirm button reads "WaitMore", so confirming
		// means keep waiting.
		binding.cancel.text = LocaleController.getString("Stop", R.string.Stop)
		binding.confirm.text = LocaleController.getString("WaitMore", R.string.WaitMore)

		binding.confirm.setOnClickListener {
			dialogListener?.onConfirm()
		}

		binding.cancel.setOnClickListener {
			dialogListener?.onCancel()
		}
	}

	fun setCancelText(text: String)
	{
		binding.cancel.text = text
	}

	fun setConfirmText(text: String)
	{
		binding.confirm.text = text
	}

	fun setDescText(text: String)
	{
		binding.stopLoadingDesc.text = text
	}

	fun setTitleText(text: String)
	{
		binding.stopLoadingTitle.text = text
	}

	fun setViewIconVisible(show: Boolean)
	{
		// The title's top margin is 42dp when the icon shows and 24dp when it is hidden.
		var margin = AutoSizeEtx.dp(42f)
		if (show)
		{
			binding.viewIcon.visibility = View.VISIBLE
		} else
		{
			binding.viewIcon.visibility = View.GONE
			margin = AutoSizeEtx.dp(24f)
		}
		(binding.stopLoadingTitle.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
			it.topMargin = margin
			binding.stopLoadingTitle.layoutParams = it
		}
	}
}
