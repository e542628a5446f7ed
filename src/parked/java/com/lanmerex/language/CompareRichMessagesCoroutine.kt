/*
 * Compares two rich messages, either of which may be null, by handing both to
 * RichMessageSplitter.sameContent.
 */
package com.lanmerex.language

import org.telegram.tgnet.tl.TL_iv

private suspend fun compareRichMessages(
    left: TL_iv.RichMessage?,
    right: TL_iv.RichMessage?,
): Boolean {
    return RichMessageSplitter.sameContent(left, right)
}
