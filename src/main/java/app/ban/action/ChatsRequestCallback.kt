/*
 * Adapts a ConnectionsManager RequestDelegate to a suspended coroutine by resuming the
 * continuation with the response.
 */
package app.ban.action

import kotlinx.coroutines.CancellableContinuation
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class ChatsRequestCallback(
    private val continuation: CancellableContinuation<TLRPC.messages_Chats?>,
) : RequestDelegate {
    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        // An error or a non-messages_Chats response resumes with null instead of an exception, so
        // callers must treat null as failure.
        continuation.resumeWith(
            Result.success(if (error == null) response as? TLRPC.messages_Chats else null),
        )
    }
}
