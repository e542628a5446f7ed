package org.telegram.messenger

import com.google.gson.Gson
import org.telegram.messenger.webpage.TextRecord

suspend fun ArticleTranslationManager.saveTranslatedTexts(
    translatedTexts: LinkedHashMap<Int, String>,
    toLangValue: String,
    webpageId: Long
) {
    // Pairs follow the LinkedHashMap's insertion order, so the JSON array keeps entries in that
    // order.
    val translatedEntries = translatedTexts.toList()
    val cacheKey = generateCacheKey("translated_texts_cache", toLangValue, webpageId)
    val cachedData = Gson().toJson(translatedEntries)
    val textRecord = TextRecord(cacheKey, cachedData)
    val textDao = database.textDao()
    textDao.insertOrUpdate(textRecord)
}
