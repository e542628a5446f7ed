/*
 * Maps a custom emoji entity to the result of comparing its offset with a fixed key; a null key
 * makes every result positive.
 */
package com.lanmerex.language.net

import org.telegram.tgnet.TLRPC

internal class OffsetKeySelector(
    private val key: Int?
) : (TLRPC.TL_messageEntityCustomEmoji) -> Int {
    override fun invoke(entity: TLRPC.TL_messageEntityCustomEmoji): Int {
        return compareValues(entity.offset, key)
    }
}
