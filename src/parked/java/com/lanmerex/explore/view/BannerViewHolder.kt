/*
 * Binds a banner item to its BannerView; the view is also passed to the themable base holder as
 * its skin-support target, so theme changes reach it.
 */
package com.lanmerex.explore.view

import com.lanmerex.TmExApp.adapter.EmptyDomainContext
import com.lanmerex.explore.bean.BannerDataWarp
import com.lanmerex.explore.holder.ThemableSuperViewHolder
import skin.support.widget.SkinCompatSupportable

class BannerViewHolder(private val bannerView: BannerView, supportable: SkinCompatSupportable) :
    ThemableSuperViewHolder<EmptyDomainContext, BannerDataWarp>(
        bannerView,
        supportable
    ) {
    override fun onBindData(data: BannerDataWarp) {
        super.onBindData(data)
        // The base call runs first, then the whole banner wrapper is handed to the view to render.
        bannerView.setData(data)
    }

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
    }
}
