/*
 * Caches per-web-page maps of String to Int as JSON rows in a Room-backed table, one row for
 * original texts and one for translated texts for each target language and page. Saves serialize
 * the map with Gson and block the caller until the DAO insert-or-update returns. Loads run on an
 * IO coroutine scope and report through a callback, passing null when the row is missing or its
 * JSON is empty. One shared instance owns the scope, so shutdown cancels pending loads for every
 * caller.
 */
package org.telegram.messenger.webpage

import android.annotation.SuppressLint
import android.text.TextUtils

import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.channel.TimelineRoomDbProvider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class WebPageTranslateDataManager {
    /**
     * Resolved lazily, so the database is first touched by the first load or save rather than at
     * construction.
     */
    private val database: TimelineDatabase by lazy {
        TimelineRoomDbProvider.database
    }

    /**
     * SupervisorJob keeps one failing load, such as a Gson parse exception, from cancelling the
     * scope for other loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Key layout: prefix, then target language, then web page id
    private fun generateCacheKey(prefix: String, toLangValue: String, webpageId: Long): String {
        // Nothing separates language and id: "original_texts_", "en" and 42 give
        // "original_texts_en42".
        return prefix + toLangValue + webpageId
    }

    fun loadOriginalTexts(toLangValue: String, webpageId: Long, onResult: (LinkedHashMap<String, Int>?) -> Unit) {
        scope.launch(
            block = {
                val cacheKey = generateCacheKey(PREFIX_ORIGINAL_TEXTS, toLangValue, webpageId)
                val json = withContext(context = Dispatchers.IO) {
                    database.textDao().loadTexts(cacheKey)?.textsJson
                }
                val gson = Gson()
                if (!TextUtils.isEmpty(json)) {
                    // The TypeToken keeps the generic type, so Gson builds a LinkedHashMap with
                    // Int values.
                    val type = object : TypeToken<LinkedHashMap<String, Int>>() {}.type
                    // The callback runs on an IO worker thread, not the caller's thread.
                    onResult(gson.fromJson<LinkedHashMap<String, Int>>(json, type))
                } else {
                    // A missing row and an empty stored string both end here.
                    onResult(null)
                }
            }
        )
    }

    /**
     * Same flow as loadOriginalTexts, reading the translated-texts key instead.
     */
    fun loadTranslatedTexts(toLangValue: String, webpageId: Long, onResult: (LinkedHashMap<String, Int>?) -> Unit) {
        scope.launch(
            block = {
                val cacheKey = generateCacheKey(PREFIX_TRANSLATED_TEXTS, toLangValue, webpageId)
                val json = withContext(context = Dispatchers.IO) {
                    database.textDao().loadTexts(cacheKey)?.textsJson
                }
                val gson = Gson()
                if (!TextUtils.isEmpty(json)) {
                    val type = object : TypeToken<LinkedHashMap<String, Int>>() {}.type
                    onResult(gson.fromJson<LinkedHashMap<String, Int>>(json, type))
                } else {
                    onResult(null)
                }
            }
        )
    }

    fun saveOriginalTexts(toLangValue: String, webpageId: Long, originalTexts: LinkedHashMap<String, Int>) {
        val originalCacheKey = generateCacheKey(PREFIX_ORIGINAL_TEXTS, toLangValue, webpageId)
        val json = Gson().toJson(originalTexts)
        val originalTextRecord = TextRecord(cacheKey = originalCacheKey, textsJson = json)
        // runBlocking returns only after the write finishes, so a load started afterwards reads
        // this row.
        runBlocking { database.textDao().insertOrUpdate(originalTextRecord) }
    }

    fun saveTranslatedTexts(toLangValue: String, webpageId: Long, translatedTexts: LinkedHashMap<String, Int>) {
        val translatedCacheKey = generateCacheKey(PREFIX_TRANSLATED_TEXTS, toLangValue, webpageId)
        val json = Gson().toJson(translatedTexts)
        val translatedTextRecord = TextRecord(cacheKey = translatedCacheKey, textsJson = json)
        runBlocking { database.textDao().insertOrUpdate(translatedTextRecord) }
    }

    fun shutdown() {
        // A cancelled scope stays cancelled, so loads launched after this never run their block.
        scope.cancel()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var mInstance: WebPageTranslateDataManager? = null

        private const val PREFIX_ORIGINAL_TEXTS = "original_texts_"
        private const val PREFIX_TRANSLATED_TEXTS = "translated_texts_"

        @JvmStatic
        fun getInstance(): WebPageTranslateDataManager {
            // The outer check skips locking once created; the inner one stops two racing threads
            // from both constructing.
            if (mInstance == null) {
                synchronized(WebPageTranslateDataManager::class.java) {
                    if (mInstance == null) {
                        mInstance = WebPageTranslateDataManager()
                    }
                }
            }

            return mInstance!!
        }
    }
}
