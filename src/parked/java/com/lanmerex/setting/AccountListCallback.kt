/*
 * Handles account list clicks: adding opens a login screen on a free account slot, and tapping an
 * account asks the launch activity to switch to it.
 */
package com.lanmerex.setting

import android.view.View

import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.setting.view.AccountListView

import app.analytics.ClickTracker
import tracking.ClickType2

import org.telegram.messenger.UserConfig
import org.telegram.ui.LoginActivity

class AccountListCallback(private val fragment: LanmerexSettingFragment) : AccountListView.AccountClickListener {

    override fun onAddClick(view: View) {
        ClickTracker.trackClick(ClickType2.ADD_ACCOUNT)
        var idx: Int? = null
        var add = 0
        // Scans slots 9 down to 0, so idx ends as the highest slot without an activated client;
        // with slots 0–2 active, idx is 9.
        for (i in 9 downTo 0) {
            val config = UserConfig.getInstance(i)
            if (!config.isClientActivated) {
                add++
                if (idx == null) {
                    idx = i
                }
            }
        }
        // When all ten slots are activated, add stays 0 and nothing opens.
        if (add > 0 && idx != null) {
            fragment.presentFragment(LoginActivity(idx))
        }
    }

    override fun onAccountClick(view: View, id: Int) {
        // Without a launch activity the tap does nothing.
        MainEntranceHelper.getILaunchActivity().takeIf { it != null }
            ?.switchToAccount(id, true)
    }
}
