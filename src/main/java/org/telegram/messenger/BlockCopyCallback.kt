/*
 * A singleton callback that accepts a page block and does nothing with it.
 */
package org.telegram.messenger

import org.telegram.tgnet.tl.TL_iv

object BlockCopyCallback : (TL_iv.PageBlock) -> Unit {
    override fun invoke(p1: TL_iv.PageBlock) {}
}
