/*
 * Keeps a sessions list in a volatile field, so reassignments are seen across threads.
 */
package app.lantetra.internal

import app.logging.TagLogger

class TestSessionManager {
    @Volatile
    @JvmField
    var sessions: List<*> = emptyList<Any>()

    companion object {
        @JvmField
        val LOG = TagLogger("fpnvsdk", "TestSessionManager")
    }
}
