/*
 * Builds the PlayerConfig for one message: where it plays (parent), whether it starts at once and
 * whether it loops. The feed screens hold one and hand its configs to their player controllers.
 */
package com.lanmerex.player

import android.view.ViewGroup
import org.telegram.messenger.MessageObject

interface IPlayConfigProvider {
    fun getPlayConfig(
        parent: ViewGroup? = null,
        extendObject: MessageObject,
        isAutoPlay: Boolean,
        needLooper: Boolean,
    ): PlayerConfig
}
