/*
 * Sets up the remove and edit buttons of a unit sheet, then hands the binding to a caller-supplied
 * callback for further handling.
 */
package app.contacts.theme

import androidx.core.content.ContextCompat
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetUnitBinding

open class UnitActionBinder(@JvmField val callback: UnitActionCallback) {
    fun bind(sheetBinding: SheetUnitBinding) {
        // The remove button's background is built inside a lambda passed to skin support rather
        // than being assigned directly here.
        SkinViewHelper.attachSkinSupport(sheetBinding.sheetButtonRemove) {
            setRemoveBackground(sheetBinding)
        }
        sheetBinding.sheetButtonRemove.text = LocaleController.getString("RemoveBundle", R.string.RemoveBundle)
        sheetBinding.sheetButtonEdit.text = LocaleController.getString("EditBundle", R.string.EditBundle)
        SkinViewHelper.applyRippleBackground(sheetBinding.sheetButtonEdit, 6f)
        // The callback runs last, after the texts and backgrounds are set, so anything it changes
        // on these views goes on top of the defaults.
        callback.onUnitAction(sheetBinding)
    }

    interface UnitActionCallback {
        fun onUnitAction(binding: SheetUnitBinding)
    }

    companion object {
        /**
         * Builds a rounded drawable from the chat_inFileBackground color with an 8dp corner
         * radius, converted by dpf2.
         */
        private fun setRemoveBackground(sheetBinding: SheetUnitBinding) {
            val view = sheetBinding.sheetButtonRemove
            val context = view.context
            val color = ContextCompat.getColor(context, R.color.chat_inFileBackground)

            val drawable = DrawableFactory.createRoundedDrawable(color, AutoSizeEtx.dpf2(8f))
            view.background = drawable
        }
    }
}
