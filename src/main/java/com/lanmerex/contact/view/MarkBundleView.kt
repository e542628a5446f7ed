/*
 * A skinnable row header for a group of items that shows the group's name with its item count and
 * turns an arrow to show whether the group is expanded.
 */
package com.lanmerex.contact.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import com.lanmerex.contact.MarkNode
import org.telegram.messenger.regular.databinding.ViewMarkBundleBinding
import skin.support.widget.SkinCompatLinearLayout

class MarkBundleView(context: Context) : SkinCompatLinearLayout(context) {

    private val binding = ViewMarkBundleBinding.inflate(LayoutInflater.from(context), this)

    @SuppressLint("SetTextI18n")
    fun setBundle(node: MarkNode?) {
        // A null node blanks the name so a reused row shows no stale title.
        if (node == null) {
            binding.bundleName.text = ""
        } else {
            binding.bundleName.text = node.bundle.name + "(${node.list.size})"
        }
    }

    fun setExpand(expand: Boolean) {
        if (expand) {
            // Both branches set the angle, so a recycled row never keeps an old rotation.
            binding.bundleArrow.rotation = 90f
        } else {
            binding.bundleArrow.rotation = 0f
        }
    }

    /** The labels page's row of a label (MarkBundleHolder): its name and how many chats it holds, e.g. "Work(3)". */
    @SuppressLint("SetTextI18n")
    fun setBundle(item: app.bundle.ui.BundleItem?) {
        binding.bundleName.text = if (item == null) "" else item.bundle.name + "(${item.units.size})"
    }
}
