/*
 * Orders indexed entities so URL and text-URL entities sort before every other kind.
 */
package com.lanmerex.language.net

import java.util.Comparator
import org.telegram.tgnet.TLRPC

internal class UrlEntityFirstComparator : Comparator<IndexedValue<TLRPC.MessageEntity>> {
    override fun compare(left: IndexedValue<TLRPC.MessageEntity>, right: IndexedValue<TLRPC.MessageEntity>): Int {
        // Comparing right's flag against left's reverses Boolean false-before-true order, so URL
        // entities come first.
        return (right.value is TLRPC.TL_messageEntityTextUrl || right.value is TLRPC.TL_messageEntityUrl)
            .compareTo(left.value is TLRPC.TL_messageEntityTextUrl || left.value is TLRPC.TL_messageEntityUrl)
    }
}
