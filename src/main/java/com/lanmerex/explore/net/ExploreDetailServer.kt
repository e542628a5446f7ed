/*
 * Wraps the two Retrofit interfaces in suspend functions. Each builds a request bean, runs the
 * Call synchronously inside apiCall, and returns the parsed body or null. Failures inside the HTTP
 * call in requestDetail and requestSearch are reported to Crashlytics. requestDetail and
 * requestDetailTag also catch anything escaping apiCall, log it with FileLog and return null,
 * while requestSearch lets such errors reach its caller.
 */
package com.lanmerex.explore.net

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.TmExApp.netconfig.CatchException
import com.lanmerex.explore.bean.ExploreDetailRequest
import com.lanmerex.explore.bean.ExploreDetailResponse
import com.lanmerex.explore.bean.ExploreDetailTagRequest
import com.lanmerex.explore.bean.ExploreDetailTagResponse
import com.lanmerex.explore.bean.ExploreSearchRequest
import com.lanmerex.explore.bean.SearchCategoryResponse
import org.telegram.messenger.FileLog

class ExploreDetailServer : BaseRepository() {

    /**
     * Internal rather than private, so other code in the module can issue these calls directly
     * without going through this wrapper.
     */
    internal val exploreDetailApi = getService(ExploreDetailApi::class.java)

    private val exploreFilterApi = getService(ExploreFilterApi::class.java)

    /**
     * Filter entries become one-element lists, so {"region":"asia"} is sent as
     * {"region":["asia"]}. Offset and limit default to the first 10 items.
     */
    suspend fun requestDetail(category: String, filter: Map<String, String>, offset: Int = 0, limit: Int = 10): ExploreDetailResponse? {
        return try {
            apiCall {
                // Each filter value is sent as a single-element list
               val map = mutableMapOf<String,List<String>>()
                filter.forEach {
                    map[it.key] = listOf(it.value)
                }
                val filterRequest = ExploreDetailRequest(category,map,offset,limit)
                try {
                    exploreDetailApi.requestExploreDetail(filterRequest).execute().body()
                }catch (e:Throwable){
                    FirebaseCrashlytics.getInstance().recordException(CatchException("exploreDetail-$e",e))
                   // Rethrown after recording, so the outer catch logs it and the function returns
                   // null.
                   throw e
                }
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            null
        }
    }

    suspend fun requestSearch(query: String, category: String, verified:Boolean,offset: Int, limit: Int): SearchCategoryResponse? {
        return apiCall {
            val exploreSearchRequest = ExploreSearchRequest(query,category,verified,offset,limit)
            try {
                exploreDetailApi.requestSearch(exploreSearchRequest).execute().body()
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(CatchException("exploreDetailSearch-$e",e))
                null
            }
        }
    }

    suspend fun requestDetailTag(category: String,language:String): ExploreDetailTagResponse? {
        return try {
            apiCall {
                val filterRequest = ExploreDetailTagRequest(language, category)
                exploreFilterApi.requestExploreDetailTags(filterRequest).execute().body()
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            null
        }
    }
}
