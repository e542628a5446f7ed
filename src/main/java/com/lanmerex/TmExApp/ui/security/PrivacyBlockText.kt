/*
 * Builds one privacy option row by inflating privacy_item_layout into itself and keeping the
 * generated binding to its child views. Callers set the radio selection, an optional "Edit" tag,
 * an HTML description and the look of the title icon through the setters. The tag is only tied to
 * the checked state when showTagWhenChecked is true.
 */
package com.lanmerex.TmExApp.ui.security

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.PrivacyItemLayoutBinding

import skin.support.constraint.SkinCompatConstraintLayout

class PrivacyBlockText(context: Context, attrs: AttributeSet?) : SkinCompatConstraintLayout(context, attrs)
{

	/**
	 * Assigned once in init and holds the radio image, tag, description and icon views.
	 */
	@JvmField
	val binding: PrivacyItemLayoutBinding

	/**
	 * Must be set before setChecked is called; while it is false, the tag's visibility is never
	 * changed.
	 */
	@JvmField
	var showTagWhenChecked = false

	init
	{
		// Inflation has to come first, because bind looks up the child views that inflate just
		// added.
		inflate(context, R.layout.privacy_item_layout, this)
		binding = PrivacyItemLayoutBinding.bind(this)
		binding.privacyTagText.text = LocaleController.getString("Edit", R.string.Edit)
	}

	/**
	 * 设置标签为选中模式
	 *
	 * @param checked 是否选中
	 */
	fun setChecked(checked: Boolean)
	{
		binding.privacyRadioImage.isSelected = checked
		if (showTagWhenChecked)
		{
			// INVISIBLE rather than GONE keeps the tag's space, so the layout does not shift as
			// rows are checked.
			binding.privacyTagText.visibility = if (checked) View.VISIBLE else View.INVISIBLE
		}
	}

	/**
	 * 设置描述文本
	 */
	fun setDescribeText(htmlText: String)
	{
		// From API 24 the compact mode is passed and the input is trimmed too. On both paths the
		// result is trimmed to drop the trailing newlines that block tags leave.
		if (Build.VERSION.SDK_INT >= 24)
		{
			binding.privacyDescriptionText.text = Html.fromHtml(htmlText.trim(), Html.FROM_HTML_MODE_COMPACT).trim()
		}
		else
		{
			binding.privacyDescriptionText.text = Html.fromHtml(htmlText).trim()
		}
	}

	/**
	 * 设置图标
	 *
	 * @param icon 图标资源
	 */
	fun setTitleIcon(@DrawableRes icon: Int)
	{
		binding.privacyIconImage.setImageResource(icon)
	}

	fun setTitleIconBackground(drawable: Drawable)
	{
		binding.privacyIconImage.background = drawable
	}

	fun setTitleIconBackgroundRes(@DrawableRes drawable: Int)
	{
		// The resource is resolved against this view's context.
		binding.privacyIconImage.background = ContextCompat.getDrawable(context, drawable)
	}

	fun setTitleIconBackgroundTintColor(color: Int)
	{
		// The tint list tints the background set by the methods above, not the icon image itself.
		ViewCompat.setBackgroundTintList(binding.privacyIconImage, ColorStateList.valueOf(color))
	}

	fun setTitleIconBackgroundTintColorRes(@ColorRes colorRes: Int)
	{
		ViewCompat.setBackgroundTintList(binding.privacyIconImage, ContextCompat.getColorStateList(context, colorRes))
	}

	fun setTitleIconTint(color: Int)
	{
		// SRC_IN repaints every visible pixel of the icon in the given color and keeps its alpha.
		binding.privacyIconImage.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
	}

	fun setTitleIconTintRes(@ColorRes colorRes: Int)
	{
		binding.privacyIconImage.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN)
	}

}
