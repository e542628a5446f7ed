/*
 * Builds a settings row with a title, an optional description and a switch, all inflated into this
 * constraint layout through ViewBinding. The getters expose the child views directly, and the
 * setters pass straight through to them, so no state lives in this class beyond the binding.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.lanmerex.view.widget.SettingSwitchView

import org.telegram.messenger.databinding.ViewSwitchBinding

import skin.support.constraint.SkinCompatConstraintLayout

class SwitchView : SkinCompatConstraintLayout
{
	private val binding: ViewSwitchBinding

	constructor(context: Context) : super(context)
	{
		// The inflated views are added as children of this layout itself.
		binding = ViewSwitchBinding.inflate(LayoutInflater.from(getContext()), this)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		binding = ViewSwitchBinding.inflate(LayoutInflater.from(getContext()), this)
	}

	val switchDesc: TextView get() = binding.switchDesc

	val switchTitle: FakeBoldTextView get() = binding.switchTitle

	val switchSwitch: SettingSwitchView get() = binding.switchSwitch

	// Reads the live state of the switch rather than any stored copy.
	val isSwitchChecked: Boolean get() = binding.switchSwitch.isChecked()

	fun setTitleFakeBold(fakeBold: Boolean)
	{
		binding.switchTitle.setFakeBold(fakeBold)
	}

	fun setTitleAndDesc(title: CharSequence, desc: CharSequence?)
	{
		binding.switchTitle.text = title
		// Only null hides the description, so an empty string still leaves a visible but blank
		// line.
		if (desc == null)
		{
			binding.switchDesc.visibility = GONE
		} else
		{
			binding.switchDesc.visibility = VISIBLE
			binding.switchDesc.text = desc
		}
	}

	fun setCheckedAnimated(boolean: Boolean, animated: Boolean)
	{
		binding.switchSwitch.setChecked(boolean, animated)
	}

	// Same as setCheckedAnimated with animation turned off.
	fun setChecked(boolean: Boolean)
	{
		setCheckedAnimated(boolean, false)
	}


	fun setOnCheckedChangeListener(listener: SettingSwitchView.OnCheckedChangeListener)
	{
		binding.switchSwitch.setOnCheckedChangeListener(listener)
	}

	fun setTitleMaxLine(lines: Int)
	{
		// setLines fixes the title to exactly this many lines rather than capping it.
		binding.switchTitle.setLines(lines)
	}
}
