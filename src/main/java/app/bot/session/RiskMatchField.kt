/*
 * An internal name and value pair of strings, visible only within its module.
 */
package app.bot.session

internal data class RiskMatchField(
    val name: String,
    val value: String
)
