/*
 * Wraps a no-argument action; run() calls it and returns whatever it gives.
 */
package app.ban.action

class UnitRetryRunner(
    private val action: () -> Any?,
) {
    suspend fun run() = action()
}
