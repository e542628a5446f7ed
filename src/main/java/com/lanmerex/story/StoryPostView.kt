/*
 * Hosts an inflated story-post layout centered at a fixed 70 by 82 dp and keeps its title colour
 * matched to the light or dark theme. Construction inflates the layout, reports the inflation
 * time, attaches it, then colours the title; each skin change recolours it after a short delay.
 */
package com.lanmerex.story

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.lanmerex.common.AutoSizeEtx

import metrics.LoadTimeReporter

import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutStoryPostViewBinding
import org.telegram.ui.ActionBar.Theme

import skin.support.app.SkinCompatDelegate
import skin.support.widget.SkinCompatFrameLayout

class StoryPostView(context: Context) : SkinCompatFrameLayout(context) {
    private lateinit var layoutStoryPostViewBinding: LayoutStoryPostViewBinding

    init {
        init(null)
    }

    private fun init(set: AttributeSet?) {
        SkinCompatDelegate.inject(LayoutInflater.from(context), this)
        // Timing covers only the inflation, not attaching or colouring.
        val start = System.currentTimeMillis()
        val inflater = LayoutInflater.from(context).cloneInContext(context)
        // Inflated without a parent, so the params built below decide its size.
        layoutStoryPostViewBinding = LayoutStoryPostViewBinding.inflate(inflater, null, false)
        val cost = System.currentTimeMillis() - start
        LoadTimeReporter.reportTime(cost, StoryPostView::class.java.simpleName)

        val lp = FrameLayout.LayoutParams(AutoSizeEtx.dp(70f), AutoSizeEtx.dp(82f))
        lp.gravity = Gravity.CENTER
        addView(layoutStoryPostViewBinding.root, lp)
        // Needs the binding set above, since it reads the title from it.
        initUiColor()
    }

    override fun applySkin() {
        super.applySkin()
        // Re-apply the title colour shortly after the skin change has settled
        layoutStoryPostViewBinding.root.postDelayed(::initUiColor, 10L)
    }

    private fun initUiColor() {
        val colorId = if (Theme.isCurrentThemeDark()) R.color.text_1D1E25_night else R.color.text_1D1E25
        layoutStoryPostViewBinding.title.setTextColor(resources.getColor(colorId))
    }
}
