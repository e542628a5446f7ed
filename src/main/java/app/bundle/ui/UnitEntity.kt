package app.bundle.ui

import com.lanmerex.label_manage.Unit
import org.telegram.tgnet.TLRPC

/**
 * Wraps a Unit. The user and chat fields start null until they are assigned.
 */
class UnitEntity(val unit: Unit) {
	var user: TLRPC.User? = null
	
	var chat: TLRPC.Chat? = null
	
	// Positive ids belong to users.
	val isUser: Boolean
		get() = unit.id > 0L
}
