/*
 * Extends a primary comparator with the original list index as tie-breaker, so entries that tie
 * keep their input order, e.g. index 1 before index 3.
 */
package com.lanmerex.language.net

import java.util.Comparator
import org.telegram.tgnet.TLRPC

internal class ThenComparator(
    private val primary: Comparator<IndexedValue<TLRPC.MessageEntity>>
) : Comparator<IndexedValue<TLRPC.MessageEntity>> {
    override fun compare(left: IndexedValue<TLRPC.MessageEntity>, right: IndexedValue<TLRPC.MessageEntity>): Int {
        val result = primary.compare(left, right)
        return if (result != 0) result else left.index.compareTo(right.index)
    }
}
