/*
 * Fills the profile row from the fragment: binding loads the user by the model's item id, applies
 * the stored accounts-shown flag and attaches a fresh ProfileItemCallback, and an update of type 3
 * replays that flag with animation.
 */
package com.lanmerex.setting

import com.lanmerex.TmExApp.adapter.BaseViewHolder

import profile.ProfileItemView

class ProfileItemHolder(private val profile: ProfileItemView, private val fragment: LanmerexSettingFragment) :
    BaseViewHolder(profile) {

    fun bindProfile(i: Int) {
        super<BaseViewHolder>.onBindData(i)
        val model = LanmerexSettingFragment.itemTreeModelOf(fragment)
        profile.setUser(fragment.messagesController.getUser(model.itemId))
        profile.showAccounts(model.isAccountsShown)
        // A new callback is created on every bind.
        profile.setOnAccountClickListener(ProfileItemCallback(fragment))
    }

    fun updateProfile(i: Int, i1: Int) {
        super<BaseViewHolder>.onUpdate(i, i1)
        // Other update types only reach the base onUpdate.
        if (i1 == 3) {
            val model = LanmerexSettingFragment.itemTreeModelOf(fragment)
            profile.showAccounts(model.isAccountsShown, animated = true)
        }
    }

    override fun onBindData(o: Any?) {
        bindProfile(o as Int)
    }

    override fun onUpdate(o: Any?, i: Int) {
        updateProfile(o as Int, i)
    }

}
