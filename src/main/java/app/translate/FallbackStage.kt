package app.translate

/**
 * The step of sending at which a translation whose fallback outcome TranslationFallbackState
 * reports was started: BEFORE_SEND is the pre-send translation of a caption or rich message.
 */
enum class FallbackStage(private val id: String) : TranslationFallbackTrigger {
    BEFORE_SEND("before_send");

    override fun requestId(): String = id
}
