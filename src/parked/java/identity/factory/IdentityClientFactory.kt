/*
 * Builds the restore-credential client by constructing a new TorvoToClientImpl from the
 * given context.
 */
package identity.factory

import android.content.Context

object IdentityClientFactory {

    @JvmStatic
    fun createClient(context: Context): TorvoToClient =
        app.torvoto.TorvoToClientImpl(context)

}
