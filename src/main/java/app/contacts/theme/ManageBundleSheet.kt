/*
 * Shows a bottom sheet that explains bundle management and offers to open it. The inflated layout
 * gets its localized title, tip and cancel text, and both buttons are wired before the root is set
 * as the sheet's view. Cancel only dismisses the sheet. Open pushes a label-management screen for
 * the USER bundle type onto the host fragment and then dismisses the sheet.
 */
package app.contacts.theme

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.labels.ChatActions as BundleType
import com.lanmerex.label_manage.BriveBexFragment
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetManageBundleBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet

class ManageBundleSheet(@JvmField val fragment: BaseFragment, context: Context) : BottomSheet(context, false) {
    @JvmField
    val binding: SheetManageBundleBinding = SheetManageBundleBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        binding.sheetTitle.text = LocaleController.getString("ManageBundle", R.string.ManageBundle)
        binding.sheetContent.text = LocaleController.getString("ManageBundleTips", R.string.ManageBundleTips)
        binding.sheetCancel.text = LocaleController.getString("text_cancel", R.string.text_cancel)
        binding.sheetCancel.setOnClickListener(this::onCancelClick)
        binding.sheetOpenButton.setOnClickListener(this::onOpenClick)
        setCustomView(binding.root)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onOpenClick(view: View) {
        val labelFragment = BriveBexFragment(BundleType.USER)
        // Presenting goes through the fragment given to the constructor, not through the sheet, so
        // dismissing afterwards leaves the new screen in place.
        fragment.presentFragment(labelFragment)
        dismiss()
    }
}
