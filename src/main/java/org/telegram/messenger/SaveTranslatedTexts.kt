/*
 * Stores translated strings as JSON in the manager's text table, keyed by a fixed prefix, the
 * target language and the webpage id.
 */
package org.telegram.messenger

import com.google.gson.Gson
import org.telegram.messenger.webpage.TextRecord
import java.util.LinkedHashMap

suspend fun saveTranslatedTexts(
    translatedTexts: LinkedHashMap<Int, String>,
    manager: ArticleTranslationManager,
    toLangValue: String,
    webpageId: Long
) {
    // The map's entries become pairs, kept in insertion order, before serialization.
    val translatedTextEntity = translatedTexts.toList()

    val record = TextRecord(
        manager.generateCacheKey("translated_texts_cache", toLangValue, webpageId),
        Gson().toJson(translatedTextEntity)
    )
    manager.database.textDao().insertOrUpdate(record)
}
