/*
 * Holds one sheet row and lets each bound UnitActionBinder fill the row's SheetUnitBinding itself,
 * after the base holder's binding step.
 */
package com.lanmerex.main

import android.widget.LinearLayout
import app.contacts.theme.UnitActionBinder
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import org.telegram.messenger.regular.databinding.SheetUnitBinding

class SheetUnitHolder(
    private val binding: SheetUnitBinding,
    layout: LinearLayout,
) : BaseViewHolder(layout) {
    override fun onBindData(data: Any?) {
        data as UnitActionBinder
        super.onBindData(data)
        data.bind(binding)
    }
}
