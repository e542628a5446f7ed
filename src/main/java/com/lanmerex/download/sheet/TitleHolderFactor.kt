/*
 * Supplies a TitleHolder for each String title entry in the sheet grid, ignoring the view type
 * index i.
 */
package com.lanmerex.download.sheet

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperViewHolder

class TitleHolderFactor(c: Class<String>) : HolderFactor<String>(c) {
    override fun createHolder(parent: ViewGroup, i: Int): SuperViewHolder<*, String> {
        return TitleHolder(parent)
    }
}
