/*
 * Shows a bottom sheet explaining bundle management with two choices: cancel just closes it, while
 * open presents a BriveBexFragment built with ChatActions.USER on the hosting fragment and then
 * closes the sheet.
 */
package app.bundle.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.labels.ChatActions
import com.lanmerex.label_manage.BriveBexFragment
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetManageBundleBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet

class ManageBundleSheet(
	private val fragment: BaseFragment,
	context: Context,
) : BottomSheet(context, false) {
	
	/**
	 * Inflated without a parent so that setCustomView can attach the root later in init.
	 */
	private val binding = SheetManageBundleBinding.inflate(LayoutInflater.from(context), null, false)
	
	init {
		binding.sheetTitle.text = LocaleController.getString("ManageBundle", R.string.ManageBundle)
		binding.sheetContent.text = LocaleController.getString("ManageBundleTips", R.string.ManageBundleTips)
		
		// Only the cancel button's label is set in code; the open button keeps whatever its layout
		// defines.
		binding.sheetCancel.text = LocaleController.getString("text_cancel", R.string.text_cancel)
		binding.sheetCancel.setOnClickListener {
			onCancelClick(it)
		}
		
		binding.sheetOpenButton.setOnClickListener {
			onOpenClick(it)
		}
		
		setCustomView(binding.root)
	}
	
	private fun onCancelClick(view: View) {
		dismiss()
	}
	
	private fun onOpenClick(view: View) {
		fragment.presentFragment(BriveBexFragment(ChatActions.USER))
		
		dismiss()
	}
}
