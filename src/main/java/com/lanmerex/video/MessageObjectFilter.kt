/*
 * Accepts only MessageObject items, so the video holder factory handles messages alone.
 */
package com.lanmerex.video

import com.lanmerex.TmExApp.adapter.HolderFactory
import org.telegram.messenger.MessageObject

class MessageObjectFilter : HolderFactory.HolderMatcher {
    override fun matches(input: Any?): Boolean {
        return input is MessageObject
    }
}
