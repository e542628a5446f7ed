package org.telegram.messenger

import org.telegram.tgnet.tl.TL_iv

/**
 * Can be passed wherever a (PageBlock) -> Unit callback is expected; calls do nothing.
 */
object PageBlockCopyHandler : (TL_iv.PageBlock) -> Unit {
    override fun invoke(block: TL_iv.PageBlock) {
        // Copied page blocks need no extra handling.
    }
}
