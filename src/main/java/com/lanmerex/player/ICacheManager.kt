/*
 * Downloads a video ahead of playback and cancels that download (TgCacheManager: a message's
 * document through FileLoader).
 */
package com.lanmerex.player

interface ICacheManager {
    fun cacheVideo(cacheBean: Any, highPriority: Boolean = false)

    fun stopCache(cacheBean: Any)
}
