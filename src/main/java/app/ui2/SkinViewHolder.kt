/*
 * Lets a list view holder take part in skin changes by forwarding applySkin to a given
 * SkinSupportable or to an item view that is one.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import app.ui2.SkinHelper
import skin.widget.SkinSupportable

abstract class SkinViewHolder : BaseViewHolder, SkinSupportable {
	private val skinSupportable: SkinSupportable?

	constructor(itemView: View,  skinCompatSupportable: SkinSupportable) :  super(itemView) {
		skinSupportable  =  skinCompatSupportable
		bindSkin()
	}

	constructor(itemView: View) :  super(itemView) {
		skinSupportable = if (itemView is SkinSupportable) {
			object : SkinSupportable {
				override fun applySkin() {
					applySkinToView(itemView)
				}
			}
		} else null
		bindSkin()
	}

	/**
	 * Registers the holder with the inflater's skin helper only when there is something to forward
	 * to.
	 */
	private fun bindSkin() {
		if (skinSupportable != null) {
			SkinHelper.bindInflater(LayoutInflater.from(itemView.context), this)
		}
	}

	override fun applySkin() {
		skinSupportable?.applySkin()
	}

	companion object {
		private fun applySkinToView(view: View) {
			(view as SkinSupportable).applySkin()
		}
	}
}
