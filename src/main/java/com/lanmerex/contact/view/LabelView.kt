/*
 * A horizontal skinnable row that inflates the label layout into itself and fills its background
 * from bg_disk_label. Subclasses reach the inflated views through binding.
 */
package com.lanmerex.contact.view

import android.content.Context
import android.view.LayoutInflater
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.ViewLabelBinding
import skin.support.widget.SkinCompatLinearLayout

open class LabelView(context: Context) : SkinCompatLinearLayout(context) {

	val binding: ViewLabelBinding = ViewLabelBinding.inflate(LayoutInflater.from(context), this)

	init {
		orientation = HORIZONTAL
		setBackgroundResource(R.color.bg_disk_label)
	}
}
