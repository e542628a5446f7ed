/*
 * Shows a bottom sheet that explains bundle management, with its title, tips and cancel text taken
 * from localized string resources. Cancel only dismisses the sheet. The open button presents a
 * BriveBexFragment for BundleType.USER on the host fragment and then dismisses the sheet. The
 * inflated binding becomes the sheet's custom view once its texts and listeners are in place.
 */
package com.lanmerex.contact

import android.content.Context
import android.view.LayoutInflater
import app.labels.ChatActions as BundleType
import com.lanmerex.label_manage.BriveBexFragment
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetManageBundleBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet

class SheetOfManagerBundle(private val fragment: BaseFragment, context: Context) : BottomSheet(context, false) {

    private val bind = SheetManageBundleBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        bind.sheetTitle.setText(LocaleController.getString("ManageBundle", R.string.ManageBundle))
        bind.sheetContent.setText(LocaleController.getString("ManageBundleTips", R.string.ManageBundleTips))
        bind.sheetCancel.setText(LocaleController.getString("text_cancel", R.string.text_cancel))

        bind.sheetCancel.setOnClickListener {
            dismiss()
        }

        bind.sheetOpenButton.setOnClickListener {
            fragment.presentFragment(BriveBexFragment(BundleType.USER))
            dismiss()
        }

        setCustomView(bind.root)
    }
}
