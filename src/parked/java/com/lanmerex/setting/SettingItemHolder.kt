/*
 * Shows one entry of the settings list and routes its taps. The bound Int data picks a title and
 * icon for the IconDescriptionItemView, and a click passes that same value, with the tapped view,
 * to the fragment's itemClick. As a StateListener it repaints its background with the theme's
 * white window color when state changes.
 */
package com.lanmerex.setting

import android.view.View

import com.lanmerex.view.IconDescriptionItemView
import com.lanmerex.widget.Clock2

import search.settings.model.StateListener

import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.Theme
import android.graphics.drawable.ColorDrawable

class SettingItemHolder(private val settingView: IconDescriptionItemView, private val fragment: LanmerexSettingFragment) :
    Clock2(settingView), StateListener {

    init {
        // Set once per holder; the handler reads data at click time, so it follows whatever was
        // bound last.
        itemView.setOnClickListener(this::onItemClick)
    }

    private fun onItemClick(view: View) {
        // Nullable cast: if data is null the click is ignored.
        val clickType = data as Int?
        clickType?.let {
            LanmerexSettingFragment.itemClick(fragment, it, view)
        }
    }

    fun bindType(i: Int) {
        super<Clock2>.onBindData(i)
        val types = ItemTreeModel.TYPES
        // Six types map to fixed titles and icons, all without a description and all with
        // animation on.
        when (i) {
            types.flaggedTypeOne -> {
                settingView.setContent(
                    title = LocaleController.getString("Download", R.string.Download),
                    description = null,
                    icon = R.drawable.ic_setting_save_files2,
                    animation = true
                )
            }

            types.flaggedTypeThree -> {
                settingView.setContent(
                    title = LocaleController.getString(R.string.SettingCache),
                    description = null,
                    icon = R.drawable.ic_setting_cache,
                    animation = true
                )
            }

            types.baseTypeThree -> {
                settingView.setContent(
                    title = LocaleController.getString(R.string.SettingFavorites),
                    description = null,
                    icon = R.drawable.ic_setting_collect2,
                    animation = true
                )
            }

            types.flaggedTypeFour -> {
                settingView.setContent(
                    title = LocaleController.getString(R.string.Settings),
                    description = null,
                    icon = R.drawable.ic_setting_general,
                    animation = true
                )
            }

            types.flaggedQuad -> {
                // Same arguments as the other branches, passed by position.
                settingView.setContent(LocaleController.getString(R.string.Support), null, R.drawable.ic_setting_support, true)
            }

            types.baseTypeTwo -> {
                settingView.setContent(
                    title = LocaleController.getString("UsefulTools", R.string.UsefulTools),
                    description = null,
                    icon = R.drawable.ic_useful_tool2,
                    animation = true
                )
            }

            else -> {
                // Any other type gets a null title and icon id 0.
                settingView.setContent(null, null, 0, true)
            }

        }
    }

    override fun onStateChanged() {
        // A new ColorDrawable is built on each change, so the color matches the theme at that
        // moment.
        settingView.background = ColorDrawable(Theme.getColor(Theme.key_windowBackgroundWhite))
    }

    override fun onBindData(o: Any?) {
        // Data that is not an Int throws a ClassCastException at this cast.
        bindType(o as Int)
    }

}
