/*
 * Supplies the download pager with one page per tab of the parent DownloadActivity: the page count
 * is tabs.size, and each page is a DownloadFragment given the tab's type under "type". The
 * activity must be a non-null FragmentActivity, or the cast throws.
 */
package com.lanmerex.download

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class DownloadPagerAdapter(
    private val parent: DownloadActivity,
    activity: Activity?
) : FragmentStateAdapter(activity as FragmentActivity) {

    override fun createFragment(position: Int): Fragment {
        val args = Bundle().apply {
            putInt("type", parent.tabs[position].type)
        }
        return DownloadFragment(args, parent)
    }

    override fun getItemCount(): Int {
        return parent.tabs.size
    }
}
