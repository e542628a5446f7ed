/*
 * Restricts the tab config so it can be set only through the builder-taking setAdapter, which
 * keeps the builder for later color changes. That method raises the enable flag around its call,
 * and the overridden config setters return early whenever the flag is down. updateSelectColor
 * rewrites the selected and unselected colors on both the builder and the tab bean, then makes a
 * ThemableFixRectAction re-apply them.
 */
package com.lanmerex.explore.view

import android.content.Context
import androidx.annotation.ColorInt
import com.cyvazo.tablib.bean.TabConfig
import com.cyvazo.tablib.view.adapter.TabFlowAdapter
import com.cyvazo.tablib.view.flow.TabVpFlowLayout

open class ThemableTabFlowLayout(context: Context) : TabVpFlowLayout(context) {

    private var enable: Boolean = false

    private var tabBuilder: TabConfig.Builder? = null

    private var tabConfig: TabConfig? = null

    fun setAdapter(
        builder: TabConfig.Builder?,
        adapter: TabFlowAdapter<*>
    ) {
        enable = true
        setAdapter(builder?.build(), adapter)
        // The builder is stored only after the adapter has been set.
        tabBuilder = builder
        enable = false
    }

    override fun setAdapter(adapter: TabFlowAdapter<*>) {
        super.setAdapter(adapter)
    }

    override fun setAdapter(config: TabConfig?, adapter: TabFlowAdapter<*>) {
        if (!enable) return
        super.setAdapter(config, adapter)
    }

    override fun setTabConfig(config: TabConfig?) {
        if (!enable) return
        super.setTabConfig(config)
        // Only the first config that gets through is remembered.
        if (tabConfig == null) tabConfig = config
    }

    fun updateSelectColor(
        @ColorInt selectColor: Int,
        @ColorInt unSelectColor: Int,
        @ColorInt selectStrokeColor: Int
    ) {
        val action = mAction
        if (action !is ThemableFixRectAction) return

        val builder = tabBuilder ?: return

        builder.setSelectedColor(selectColor)
        builder.setUnSelectColor(unSelectColor)

        val tabBean = mTabBean ?: return

        if (tabBean.tabColor != -2) {
            //如果需要设置背景颜色的话，调用这个刷新
            invalidate()
        }

        // A value of -2 is treated as no change, so that color keeps its current value.
        if (selectColor != -2) {
            tabBean.selectedColor = selectColor
        }
        if (unSelectColor != -2) {
            tabBean.unSelectedColor = unSelectColor
        }

        action.configAttrs(tabBean)
        // Re-selecting from lastIndex to the current index replays the selection so that the new
        // colors appear.
        action.chooseIndex(action.lastIndex, action.getCurrentIndex())
        invalidate()
    }

}
