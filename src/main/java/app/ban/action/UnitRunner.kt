/*
 * Holds a no-argument action; run() calls it and returns its result.
 */
package app.ban.action

class UnitRunner(
    private val action: () -> Any?,
) {
    suspend fun run() = action()
}
