/*
 * Prepares the remove and edit buttons of a unit sheet binding, setting their localized labels and
 * touch feedback, then hands the binding to the listener for further wiring.
 */
package app.bundle.ui

import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.widget.DrawableFactory
import com.lanmerex.widget.TouchFeedback
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetUnitBinding

open class UnitButtonsBinder(private val listener: UnitActionListener) {
	
	fun bind(binding: SheetUnitBinding) {
		// The lambda rebuilds the remove button's rounded background; when it runs is decided by
		// TouchFeedback.
		TouchFeedback.register(binding.sheetButtonRemove) {
			applyRemoveBackground(binding)
		}
						
		binding.sheetButtonRemove.text = LocaleController.getString("RemoveBundle", R.string.RemoveBundle)
		binding.sheetButtonEdit.text = LocaleController.getString("EditBundle", R.string.EditBundle)
		TouchFeedback.applyTo(binding.sheetButtonEdit, 6f)
		
		// Called last, so the listener sees labels and feedback already applied.
		listener.onBound(binding)
	}
	
	companion object {
		private fun applyRemoveBackground(binding: SheetUnitBinding) {
			binding.sheetButtonRemove.background = DrawableFactory.createRounded(
				ContextCompat.getColor(binding.sheetButtonRemove.context, R.color.chat_inFileBackground),
				AutoSizeEtx.dpf2(8f),
			)
		}
	}
	
	interface UnitActionListener {
		fun onBound(binding: SheetUnitBinding)
	}
	
}
