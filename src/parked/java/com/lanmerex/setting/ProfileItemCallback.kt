/*
 * Reacts to taps on the profile row: user, detail and avatar taps all open the current account's
 * own profile, while the accounts toggle stores its shown state in the fragment's item tree model,
 * where ProfileItemHolder reads it when binding.
 */
package com.lanmerex.setting

import android.os.Bundle
import android.view.View

import app.analytics.ClickTracker
import tracking.ClickType2

import profile.ProfileItemView

import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ProfileActivity

class ProfileItemCallback(private val fragment: LanmerexSettingFragment) : ProfileItemView.ProfileItemListener {

    override fun onUserClick(view: View, user: TLRPC.User?) {
        // The user argument is not used for the target; the profile shown comes from the
        // fragment's account.
        openOwnProfile(view, user)
    }

    override fun onAccountsToggled(view: View, shown: Boolean) {
        val model = LanmerexSettingFragment.itemTreeModelOf(fragment)
        model.isAccountsShown = shown
    }

    override fun openOwnProfile(view: View, user: TLRPC.User?) {
        ClickTracker.trackClick(ClickType2.AVATAR)
        val bundle = Bundle()
        // The id is the client user of the fragment's account, not the user passed in.
        bundle.putLong("user_id", UserConfig.getInstance(LanmerexSettingFragment.accountOf(fragment)).clientUserId)
        bundle.putBoolean("my_profile", true)
        fragment.presentFragment(ProfileActivity(bundle, null))
    }

    override fun onUserDetailClick(view: View, user: TLRPC.User?) {
        openOwnProfile(view, user)
    }

    /**
     * Gives the profile view the fragment to present screens from.
     */
    override fun getHostFragment(): BaseFragment {
        return fragment
    }
}
