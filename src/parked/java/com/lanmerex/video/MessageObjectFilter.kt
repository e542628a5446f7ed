/*
 * Accepts only MessageObject items, so the video holder factory handles messages alone.
 */
package com.lanmerex.video

import com.lanmerex.TmExApp.adapter.HolderFactory
import org.telegram.messenger.MessageObject

class MessageObjectFilter : HolderFactory.Filter {
    override fun accept(input: Any): Boolean {
        return input is MessageObject
    }
}
