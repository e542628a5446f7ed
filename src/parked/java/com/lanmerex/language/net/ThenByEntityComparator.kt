/*
 * Breaks ties left by a primary comparator by placing entities that
 * RemoteTranslateServer.isTextUrlEntity accepts ahead of the rest.
 */
package com.lanmerex.language.net

import java.util.Comparator
import org.telegram.tgnet.TLRPC

internal class ThenByEntityComparator(
    private val primary: Comparator<IndexedValue<TLRPC.MessageEntity>>
) : Comparator<IndexedValue<TLRPC.MessageEntity>> {
    override fun compare(left: IndexedValue<TLRPC.MessageEntity>, right: IndexedValue<TLRPC.MessageEntity>): Int {
        val result = primary.compare(left, right)
        return if (result != 0) result else {
            val leftIsUrl = RemoteTranslateServer.isTextUrlEntity(left.value)
            val rightIsUrl = RemoteTranslateServer.isTextUrlEntity(right.value)
            // Arguments are swapped because false sorts before true, so a URL on the left against
            // a non-URL gives a negative result.
            rightIsUrl.compareTo(leftIsUrl)
        }
    }
}
