/*
 * Builds a settings card row from a view-binding layout: it inflates the layout, records how long
 * inflation took, gives the root a 12dp rounded background whose color depends on whether the
 * theme is dark, and fills the title, description and icon from XML attributes. Text colors also
 * follow the dark or light theme and are re-applied through applySkin.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.core.content.ContextCompat

import com.lanmerex.common.AutoSizeEtx

import app.analytics2.EventTracker
import app.ui2.SkinViewHelper
import app.util2.UiHelper

import app.ui2.SkinHelper

import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutLanmerexSettingBinding
import org.telegram.ui.ActionBar.Theme

import skin.support.widget.SkinCompatFrameLayout

class LanmerexSettingView(
    context: Context,
    attrs: AttributeSet?
) : SkinCompatFrameLayout(context, attrs) {
    /**
     * Assigned in initView during init, before any other member can read it.
     */
    private lateinit var layoutLanmerexSettingBinding: LayoutLanmerexSettingBinding
    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        SkinHelper.attachSkin(LayoutInflater.from(context), this)
        val inflater = LayoutInflater.from(context)
        // Measure how long the layout inflation takes
        val startTime = System.currentTimeMillis()
        // Inflated without a parent, so the XML root's layout params are not kept; addView below
        // gives it FrameLayout's default params.
        layoutLanmerexSettingBinding = LayoutLanmerexSettingBinding.inflate(inflater, null, false)
        val duration = System.currentTimeMillis() - startTime
        EventTracker.instance.trackViewInflate(duration, LanmerexSettingView::class.java.simpleName)
        // The block creates a new rounded background and picks its color from the theme's dark
        // state at the moment it runs.
        SkinViewHelper.attachSkinSupport(layoutLanmerexSettingBinding.root) {
            val background = GradientDrawable()
            background.cornerRadius = AutoSizeEtx.dpf2(12f)
            background.setColor(ContextCompat.getColor(context, if (Theme.isCurrentThemeDark()) R.color.bg_slide_menu_card_night else R.color.bg_slide_menu_card))
            layoutLanmerexSettingBinding.root.background = background
        }
        // Attributes are applied to the binding before the root is added to this view.
        applyAttributes(attrs)
        addView(layoutLanmerexSettingBinding.root)
        updateTextColors()
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LanmerexSettingView)
        // Title and description keep the layout's own text when the attribute is missing.
        UiHelper.getStringFromArray(a, R.styleable.LanmerexSettingView_title)?.let { title ->
            layoutLanmerexSettingBinding.title.text = title
        }
        UiHelper.getStringFromArray(a, R.styleable.LanmerexSettingView_desc)?.let { desc ->
            layoutLanmerexSettingBinding.desc.text = desc
        }
        // A resource id of 0 means no icon attribute was given, so the icon view is hidden.
        val icon = a.getResourceId(R.styleable.LanmerexSettingView_icon, 0)
        if (icon != 0) {
            layoutLanmerexSettingBinding.icon.visibility = VISIBLE
            layoutLanmerexSettingBinding.icon.setBackgroundResource(icon)
        } else {
            layoutLanmerexSettingBinding.icon.visibility = GONE
        }
        // TypedArray must be recycled after use; no attribute is read from it past this point.
        a.recycle()
    }

    /**
     * Picks the day or night variant of each text color each time it is called, so it is run again
     * on skin changes.
     */
    fun updateTextColors() {
        val titleColor = if (Theme.isCurrentThemeDark()) {
            R.color.text_1D1E25_night
        } else {
            R.color.text_1D1E25
        }

        val descColor = if (Theme.isCurrentThemeDark()) {
            R.color.text_939393_night
        } else {
            R.color.text_939393
        }

        layoutLanmerexSettingBinding.title.setTextColor(resources.getColor(titleColor))
        layoutLanmerexSettingBinding.desc.setTextColor(resources.getColor(descColor))
    }

    override fun applySkin() {
        super.applySkin()
        updateTextColors()
    }
}
