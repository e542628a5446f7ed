/*
 * Pairs a bundle unit with the user or chat resolved for it later.
 */
package app.contacts.theme

import com.lanmerex.label_manage.Unit
import org.telegram.tgnet.TLRPC

/**
 * A unit of a bundle together with its resolved user or chat.
 */
class UnitEntry(@JvmField val unit: Unit) {
    @JvmField
    var user: TLRPC.User? = null

    @JvmField
    var chat: TLRPC.Chat? = null


    /**
     * Only positive ids count as stored.
     */
    fun isPersisted(): Boolean {
        return unit.id > 0L
    }
}
