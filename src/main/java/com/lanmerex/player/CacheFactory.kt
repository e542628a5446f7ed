/*
 * Creates a new ICacheManager by reflection from a settable class, TgCacheManager unless
 * setCacheManager chose another, needing a public no-argument constructor; instantiation or access
 * failures are printed and yield null.
 */
package com.lanmerex.player

import com.lanmerex.video.player.TgCacheManager

object CacheFactory {
    private var sICacheManager: Class<out ICacheManager>? = null

    fun getCacheManager(): ICacheManager? {
        if (sICacheManager == null) {
            sICacheManager = TgCacheManager::class.java
        }
        try {
            return sICacheManager!!.newInstance()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    fun setCacheManager(cacheManager: Class<out ICacheManager>) {
        sICacheManager = cacheManager
    }
}
