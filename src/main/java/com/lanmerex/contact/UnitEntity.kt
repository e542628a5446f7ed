/*
 * Pairs a Unit with its loaded user or chat; positive ids count as users.
 */
package com.lanmerex.contact

import com.lanmerex.label_manage.Unit
import org.telegram.tgnet.TLRPC

class UnitEntity(val unit: Unit) {
    var user: TLRPC.User? = null
    var chat: TLRPC.Chat? = null

    fun isUser() = unit.id > 0
}
