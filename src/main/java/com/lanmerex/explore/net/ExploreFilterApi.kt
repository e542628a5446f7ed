/*
 * Retrofit endpoint for a category's filter tags. The tag request is posted as the body, and the
 * caller executes the returned Call.
 */
package com.lanmerex.explore.net

import com.lanmerex.explore.bean.ExploreDetailTagRequest
import com.lanmerex.explore.bean.ExploreDetailTagResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ExploreFilterApi {

    @POST("/discovery/category_filter")
    fun requestExploreDetailTags(@Body request: ExploreDetailTagRequest): Call<ExploreDetailTagResponse>
}
