/*
 * Holds one field as a plain name and text value pair.
 */
package app.search2

data class RiskMatchField(
    val name: String,
    val value: String
)
