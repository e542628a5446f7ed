/*
 * An immutable record of one translation request's routing, fallback reason, provider and error
 * details. By default it has no error and is of the ordinary kind.
 */
package app.translate

data class TranslationRequestSnapshot(
    val connectLanmerex: Boolean?,
    val fallbackReason: String?,
    val provider: String,
    val errorType: String? = null,
    val errorCode: Int? = null,
    val kind: String = "ordinary"
)
