/*
 * Wraps a read-only list of unknown element type; items need casts.
 */
package app.session

class ItemListHolder(val items: List<*>) : bannerdata.BannerContent {
    /** The banners among the items (a banner row of a list holds Banner items). */
    override fun getBanners(): List<com.lanmerex.config.data.Banner> = items.filterIsInstance<com.lanmerex.config.data.Banner>()
}
