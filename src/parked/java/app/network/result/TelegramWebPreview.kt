/*
 * Holds the data parsed from one username's page; only username and kind are always present.
 */
package app.network.result

data class TelegramWebPreview(
    val username: String,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val displayCountRaw: String?,
    val kind: PreviewKind
)
