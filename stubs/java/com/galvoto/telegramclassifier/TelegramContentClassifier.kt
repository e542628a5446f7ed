/*
 * Stand-in for the native message/search-text classifier library (com.galvoto.telegramclassifier),
 * whose JNI library and fastText model can't be had on the JVM. It keeps the members the app calls:
 * createClassifier over an installed model file, the packed batch predictions (four floats per
 * text: label id, confidence, encoder version 3, profile id) and close(). Instead of the model it
 * scores a text by plain advertising cues (links, @mentions, promotion words): a score of 0.5 or
 * more is ADS with that score as confidence, anything else SAFE.
 */
package com.galvoto.telegramclassifier

import android.content.Context
import java.io.File
import java.util.Locale
import telegram.message.TelegramMessageContent
import telegram.message.TelegramSearchContent

/** The labels the model gives; `id` is the value in a packed row's first slot. */
enum class ContentLabel(val id: Int) {
    SAFE(0), ADS(1), POLITICS(2), CHILD(3), NSFW(4), VIOLENCE(5)
}

/** What a packed row was computed from; `id` is the value in its fourth slot. */
enum class ContentProfile(val id: Int) {
    FULL_MESSAGE(0), SEARCH_TEXT(1)
}

class TelegramContentClassifier private constructor() : AutoCloseable {
    @Volatile
    private var closed = false

    fun predictMessagesPacked(contents: Array<TelegramMessageContent>): FloatArray =
        predictMessagesPacked(contents, null)

    fun predictMessagesPacked(contents: Array<TelegramMessageContent>, onNativeTime: ((Long) -> Unit)?): FloatArray {
        if (contents.isEmpty()) return FloatArray(0)
        check(!closed) { "TelegramContentClassifier is closed" }
        val start = System.nanoTime()
        val packed = pack(contents.map { it.text + " " + it.entities.joinToString(" ") { e -> e.url } }, ContentProfile.FULL_MESSAGE)
        onNativeTime?.invoke(System.nanoTime() - start)
        return packed
    }

    fun predictSearchTextsPacked(contents: Array<TelegramSearchContent>): FloatArray {
        if (contents.isEmpty()) return FloatArray(0)
        check(!closed) { "TelegramContentClassifier is closed" }
        return pack(contents.map { it.text + " " + it.entities.joinToString(" ") { e -> e.url } }, ContentProfile.SEARCH_TEXT)
    }

    override fun close() {
        closed = true
    }

    private fun pack(texts: List<String>, profile: ContentProfile): FloatArray {
        val packed = FloatArray(texts.size * 4)
        texts.forEachIndexed { i, text ->
            val score = score(text)
            val ads = score >= 0.5f
            packed[i * 4] = (if (ads) ContentLabel.ADS else ContentLabel.SAFE).id.toFloat()
            packed[i * 4 + 1] = if (ads) score else 1f - score
            packed[i * 4 + 2] = ENCODER_VERSION.toFloat()
            packed[i * 4 + 3] = profile.id.toFloat()
        }
        return packed
    }

    private fun score(text: String): Float {
        val lower = text.lowercase(Locale.ROOT)
        var score = 0f
        score += LINK.findAll(text).count() * 0.3f
        score += MENTION.findAll(text).count() * 0.2f
        PROMO.forEach { if (lower.contains(it)) score += 0.3f }
        return minOf(1f, score)
    }

    companion object {
        const val ENCODER_VERSION = 3
        private val LINK = Regex("(https?://|t\\.me/|www\\.)\\S+", RegexOption.IGNORE_CASE)
        private val MENTION = Regex("(^|\\s)@[A-Za-z][A-Za-z0-9_]{3,}")
        private val PROMO = listOf("buy", "discount", "promo", "sale", "subscribe", "join now", "click", "free")

        /** Null when the installed model file is missing, as the native loader fails then. */
        fun createClassifier(context: Context, modelPath: String): TelegramContentClassifier? {
            if (!File(modelPath).isFile) return null
            return TelegramContentClassifier()
        }
    }
}
