package com.lanmerex.main

import android.widget.LinearLayout
import app.bundle.ui.UnitButtonsBinder
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import org.telegram.messenger.regular.databinding.SheetUnitBinding

class SheetUnitHolder(
    private val binding: SheetUnitBinding,
    layout: LinearLayout,
) : BaseViewHolder<UnitButtonsBinder>(layout) {
    override fun onBindData(data: UnitButtonsBinder) {
        super.onBindData(data)
        // The binder fills the binding's views on every bind; the holder adds nothing of its own.
        data.bind(binding)
    }
}
