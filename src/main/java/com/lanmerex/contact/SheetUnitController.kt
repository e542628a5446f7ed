/*
 * Sets the remove and edit button labels of a unit sheet, then passes the same binding to the
 * supplied BindExtend so callers add their own wiring; because the labels are set first, bind can
 * override them.
 */
package com.lanmerex.contact

import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetUnitBinding

open class SheetUnitController(private val bindExtend: BindExtend) {

    interface BindExtend {
        fun bind(sheetUnitBinding: SheetUnitBinding)
    }

    fun controller(sheetUnitBinding: SheetUnitBinding) {
        sheetUnitBinding.sheetButtonRemove.setText(LocaleController.getString("RemoveBundle", R.string.RemoveBundle))
        sheetUnitBinding.sheetButtonEdit.setText(LocaleController.getString("EditBundle", R.string.EditBundle))

        bindExtend.bind(sheetUnitBinding)
    }
}
