/*
 * Presents a fixed list of Banner values as a bannerdata.BannerContent, returning the same list it
 * was built with.
 */
package com.lanmerex.explore.bean

import com.lanmerex.config.data.Banner

class BannerDataWarp(val list: List<Banner>) : bannerdata.BannerContent {
    override fun getBanners(): List<Banner> = list
}
