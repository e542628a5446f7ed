/*
 * Creates player managers from a configurable class, using TgPlayerManager until setPlayManager
 * sets another.
 */
package com.lanmerex.player

import com.lanmerex.video.player.TgPlayerManager

object PlayerFactory {
    private var sPlayerManager: Class<out IPlayerManager>? = null

    fun getPlayManager(): IPlayerManager? {
        //默认TGPlayerManager，外部可以通过 {@link #setPlayManager()} 设置
        if (sPlayerManager == null) {
            sPlayerManager = TgPlayerManager::class.java
        }
        try {
            // Each call builds a fresh instance through the no-argument constructor; on these
            // reflection errors the trace is printed and null is returned.
            return sPlayerManager!!.newInstance()
        } catch (e: java.lang.InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    fun setPlayManager(playManager: Class<out IPlayerManager>) {
        sPlayerManager = playManager
    }
}
