/*
 * A singleton callback that accepts a rich text and does nothing with it.
 */
package org.telegram.messenger

import org.telegram.tgnet.tl.TL_iv

object RichTextCopyCallback :(TL_iv.RichText)->Unit{
    override fun invoke(p1: TL_iv.RichText) {}
}
