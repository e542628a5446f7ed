/*
 * Binds one bundle row of the mark list to a MarkBundleView. onBindData draws the bundle and its
 * expanded state and wires both clicks, while onUpdate with index 1 refreshes only the expanded
 * state. A click hands the bundle to the fragment's selection, and a long click opens a
 * ManageBundleSheet unless a selection is already active.
 */
package com.lanmerex.contact.fragment

import android.view.View
import app.bundle.ui.BundleItem
import app.bundle.ui.ManageBundleSheet
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.contact.view.MarkBundleView

internal class MarkBundleHolder(

    private val bundleView: MarkBundleView,

    private val fragment: MarkFragment
) : BaseViewHolder(bundleView) {

    private fun onItemClick(fragment: MarkFragment, data: BundleItem, view: View) {
        fragment.selection.select(data)
    }

    private fun onItemLongClick(fragment: MarkFragment, view: View): Boolean {
        // Returning false leaves the long press unconsumed while a selection is active, so no
        // sheet opens.
        if (fragment.selection.isActive()) return false

        val provider = fragment.host?.get()
        // Without a host fragment, the press still counts as handled.
        val baseFragment = provider?.fragment ?: return true
        baseFragment.context?.let { ManageBundleSheet(baseFragment, it).show() }
        return true
    }

    override fun onUpdate(data: Any?, index: Int) {
        data as BundleItem
        super.onUpdate(data, index)
        // Only index 1 re-reads the expanded flag; any other index reaches just the base update.
        if (index == 1) {
            bundleView.setExpand(data.expanded)
        }
    }

    override fun onBindData(data: Any?) {
        data as BundleItem
        super.onBindData(data)
        bundleView.setBundle(data)
        bundleView.setExpand(data.expanded)
        bundleView.setOnClickListener { view ->
            onItemClick(fragment, data, view)
        }
        bundleView.setOnLongClickListener { view ->
            onItemLongClick(fragment, view)
        }
    }
}
