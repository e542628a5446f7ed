/*
 * Retrofit endpoints: the general explore call posts a JSON body, and the timeline call posts
 * none.
 */
package com.lanmerex.explore.server

import com.lanmerex.explore.bean.Explore
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

interface Port {

    @POST("/discovery/explore")
    suspend fun requestExplore(@Body params: JSONObject): Explore;

    @POST("/discovery/timeline_explore")
    suspend fun requestTimelineExplore(): Explore;
}
