/*
 * Supplies the list adapter with a FileInfo holder factory that builds a DiskFileHolder for every
 * view type, whatever viewType is passed.
 */
package com.lanmerex.mydisk.pager

import android.view.ViewGroup

import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.holder.DiskFileHolder

class FileHolderFactory(c: Class<FileInfo>) : HolderFactor<FileInfo>(c) {
    override fun createHolder(parent: ViewGroup, viewType: Int): SuperViewHolder<*, FileInfo> {
        return DiskFileHolder(parent)
    }
}
