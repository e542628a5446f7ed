/*
 * Orders message entities by ascending start offset, treating equal offsets as equal.
 */
package com.lanmerex.language.net

import java.util.Comparator
import org.telegram.tgnet.TLRPC

internal class EntityOffsetOrderComparator : Comparator<TLRPC.MessageEntity> {
    override fun compare(left: TLRPC.MessageEntity, right: TLRPC.MessageEntity): Int {
        return left.offset.compareTo(right.offset)
    }
}
