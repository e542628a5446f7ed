/*
 * ItemBinder for the given class. It returns a new FileCellHolder for every view type.
 */
package com.lanmerex.music.view

import android.view.ViewGroup
import app.music.select.FileCellHolder
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder

class FileInfoHolderFactory(clazz: Class<*>) : ItemBinder(clazz) {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is ignored, so every row bound by this binder uses the same holder type.
        return FileCellHolder(parent)
    }
}
