/*
 * Keeps one instance per API interface, built lazily from a factory given at construction. Reading
 * a property first tries its weak reference. If that misses, because the object was never built or
 * has been collected, the property calls the factory, casts the result and stores a fresh weak
 * reference. Since factories return Any, a factory of the wrong type fails with ClassCastException
 * on the first read, not at construction.
 */
package app.di

import app.api.CommonBootstrap
import app.api.report.ReportUserApi
import app.api.search.SearchEntitiesApi
import app.api.search.SearchEntriesApi as SearchEntryApi
import app.search.api.SearchFallbackApi
import app.api.search.SearchRiskWordsApi
import app.transcribe.MsgTranscribeApi
import java.lang.ref.WeakReference

// Services are held weakly and created again from their factories once collected.
class ServiceHolder(
    private val commonBootstrapFactory: () -> Any,
    private val searchEntitiesApiFactory: () -> Any,
    private val searchEntryApiFactory: () -> Any,
    private val searchFallbackApiFactory: () -> Any,
    private val searchRiskWordsApiFactory: () -> Any,
    private val reportUserApiFactory: () -> Any,
    private val msgTranscribeApiFactory: () -> Any,
) {
    /**
     * Each cache stays null until its property is first read, and afterwards it is only replaced,
     * never reset to null.
     */
    private var searchEntitiesApiCache: WeakReference<SearchEntitiesApi>? = null
    private var commonBootstrapCache: WeakReference<CommonBootstrap>? = null
    private var searchEntryApiCache: WeakReference<SearchEntryApi>? = null
    private var searchFallbackApiCache: WeakReference<SearchFallbackApi>? = null
    private var searchRiskWordsApiCache: WeakReference<SearchRiskWordsApi>? = null
    private var reportUserApiCache: WeakReference<ReportUserApi>? = null
    private var msgTranscribeApiCache: WeakReference<MsgTranscribeApi>? = null

    /**
     * Example: the first read finds null, runs searchRiskWordsApiFactory and caches the result. A
     * second read, while a caller still holds it, returns the same object. Once the object is
     * collected, get() yields null and the factory runs again.
     */
    val searchRiskWordsApi: SearchRiskWordsApi
        get() = searchRiskWordsApiCache?.get() ?: (
            searchRiskWordsApiFactory() as SearchRiskWordsApi
            ).also {
            searchRiskWordsApiCache = WeakReference(it)
        }

    val searchFallbackApi: SearchFallbackApi
        get() = searchFallbackApiCache?.get() ?: (
            searchFallbackApiFactory() as SearchFallbackApi
            ).also {
            searchFallbackApiCache = WeakReference(it)
        }

    val commonBootstrap: CommonBootstrap
        get() = commonBootstrapCache?.get() ?: (
            commonBootstrapFactory() as CommonBootstrap
            ).also {
            commonBootstrapCache = WeakReference(it)
        }

    val searchEntitiesApi: SearchEntitiesApi
        get() = searchEntitiesApiCache?.get() ?: (
            searchEntitiesApiFactory() as SearchEntitiesApi
            ).also {
            searchEntitiesApiCache = WeakReference(it)
        }

    val reportUserApi: ReportUserApi
        get() = reportUserApiCache?.get() ?: (
            reportUserApiFactory() as ReportUserApi
            ).also {
            reportUserApiCache = WeakReference(it)
        }

    val searchEntryApi: SearchEntryApi
        get() = searchEntryApiCache?.get() ?: (
            searchEntryApiFactory() as SearchEntryApi
            ).also {
            searchEntryApiCache = WeakReference(it)
        }

    /**
     * The value returned is itself a strong reference, so the new instance can't be collected
     * before the caller receives it.
     */
    val msgTranscribeApi: MsgTranscribeApi
        get() = msgTranscribeApiCache?.get() ?: (
            msgTranscribeApiFactory() as MsgTranscribeApi
            ).also {
            msgTranscribeApiCache = WeakReference(it)
        }

    /** The search-entry service: the account's kept search bots (get, add, update, remove). */
    fun getEntryCache(): SearchEntryApi = searchEntryApi

    /** The bot-search service that a search session queries entities through. */
    fun getSessionCache(): SearchEntitiesApi = searchEntitiesApi

    /** The fallback search service, used when no search bot gives results. */
    fun getResultCache(): SearchFallbackApi = searchFallbackApi

    /** The search-entry service under the name the per-account session reads (AccountSession). */
    val entryConfig: SearchEntryApi
        get() = searchEntryApi

    /** The bot-search service the account's search-session manager reports entities through. */
    val botApi: SearchEntitiesApi
        get() = searchEntitiesApi

    private var searchApiCache: WeakReference<app.search.api.SearchApi>? = null

    /**
     * The discovery search (/discovery/search) that the fallback search runs over
     * (SearchSessionRepository); held weakly like the others and built again from ServiceLocator.
     */
    val searchApi: app.search.api.SearchApi
        get() = searchApiCache?.get() ?: (
            ServiceLocator.getService(app.search.api.SearchApi::class.java) as app.search.api.SearchApi
            ).also {
            searchApiCache = WeakReference(it)
        }
}
