package org.telegram.messenger

import org.telegram.tgnet.tl.TL_iv

/**
 * Can be passed wherever a (RichText) -> Unit callback is expected; calls do nothing.
 */
object RichTextCopyHandler : (TL_iv.RichText) -> Unit {
    override fun invoke(text: TL_iv.RichText) {
        // Copied rich texts need no extra handling.
    }
}
