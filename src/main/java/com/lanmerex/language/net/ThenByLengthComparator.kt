/*
 * Breaks ties left by a primary comparator by entity length, longest first.
 */
package com.lanmerex.language.net

import java.util.Comparator
import org.telegram.tgnet.TLRPC

internal class ThenByLengthComparator(
    private val primary: Comparator<IndexedValue<TLRPC.MessageEntity>>
) : Comparator<IndexedValue<TLRPC.MessageEntity>> {
    override fun compare(left: IndexedValue<TLRPC.MessageEntity>, right: IndexedValue<TLRPC.MessageEntity>): Int {
        val result = primary.compare(left, right)
        // Comparing right's length to left's gives descending order: lengths 5 and 2 put the
        // length-5 entity first.
        return if (result != 0) result else right.value.length.compareTo(left.value.length)
    }
}
