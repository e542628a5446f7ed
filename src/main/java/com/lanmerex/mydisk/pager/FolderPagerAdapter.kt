/*
 * The pages of FolderActivity's pager: one DiskFolderFragment per category tab, given the tab's id
 * under "type" and the activity's ServerBus key under "server_name", through which the page finds
 * the folder's FolderCallback. The activity must be a FragmentActivity, or the cast throws.
 */
package com.lanmerex.mydisk.pager

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FolderPagerAdapter(
    private val parent: FolderActivity,
    activity: Activity?
) : FragmentStateAdapter(activity as FragmentActivity) {

    override fun createFragment(position: Int): Fragment {
        val args = Bundle().apply {
            putInt("type", parent.tabs[position].type)
            putString("server_name", parent.accountId)
        }
        return DiskFolderFragment(args)
    }

    override fun getItemCount(): Int {
        return parent.tabs.size
    }
}
