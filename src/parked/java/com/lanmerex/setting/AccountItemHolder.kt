/*
 * Binds a banner row: the untyped bind hook casts its payload to Int, runs the base bind, then
 * loads the banners from the fragment's item tree model.
 */
package com.lanmerex.setting

import com.lanmerex.widget.Clock2

import banner.BannerView

class AccountItemHolder(private val banner: BannerView, private val fragment: LanmerexSettingFragment) :
    Clock2(banner) {

    fun bindAccounts(i: Int) {
        super<Clock2>.onBindData(i)
        banner.setData(LanmerexSettingFragment.itemTreeModelOf(fragment).getBanners())
    }

    override fun onBindData(o: Any?) {
        bindAccounts(o as Int)
    }

}
