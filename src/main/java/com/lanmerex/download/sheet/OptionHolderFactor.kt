/*
 * Supplies an OptionHolder for every Option entry, whatever view type index i the adapter passes.
 */
package com.lanmerex.download.sheet

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperViewHolder

class OptionHolderFactor(c: Class<Option>) : HolderFactor<Option>(c) {
    override fun createHolder(parent: ViewGroup, i: Int): SuperViewHolder<*, Option> {
        return OptionHolder(parent)
    }
}
