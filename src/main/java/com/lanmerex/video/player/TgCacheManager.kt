/*
 * Starts and cancels file downloads of a MessageObject's document through the FileLoader of the
 * account selected at call time, serving as the player's cache backend.
 */
package com.lanmerex.video.player

import com.lanmerex.player.ICacheManager
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig

class TgCacheManager : ICacheManager {

    private fun getCurrentAccount(): Int {
        return UserConfig.selectedAccount
    }

    override fun cacheVideo(cacheBean: Any, highPriority: Boolean) {
        val messageObject = cacheBean as MessageObject
        val fileLoader = FileLoader.getInstance(getCurrentAccount())
        // High-priority requests pass priority 3 to loadFile and others pass 2.
        val priority = if (highPriority) 3 else 2
        fileLoader.loadFile(
            messageObject.document, messageObject, priority, 0
        )
    }

    /**
     * Cancels the load by the message's document on the currently selected account.
     */
    override fun stopCache(cacheBean: Any) {
        val messageObject = cacheBean as MessageObject
        FileLoader.getInstance(getCurrentAccount()).cancelLoadFile(messageObject.document)
    }
}
