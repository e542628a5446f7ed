/*
 * Puts a unit sheet into a MultiTypeAdapter: items of the given binder class get a sheet_unit row
 * (SheetUnitHolder), which the item, a UnitActionBinder, fills on every bind.
 */
package com.lanmerex.main

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import org.telegram.messenger.regular.databinding.SheetUnitBinding

class UnitBinder(dataClass: Class<*>) : ItemBinder(dataClass) {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val binding = SheetUnitBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SheetUnitHolder(binding, binding.root)
    }
}
