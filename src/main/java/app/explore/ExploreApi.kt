/*
 * The backend's explore endpoints as ExploreRemoteRepository calls them: the explore page's
 * categories (with the caller's language) and the timeline's own categories (no body).
 */
package app.explore

import com.lanmerex.explore.bean.Explore
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

interface ExploreApi {
    @POST("/discovery/explore")
    suspend fun getExplore(@Body args: JSONObject): Explore?

    @POST("/discovery/timeline_explore")
    suspend fun getTimelineExplore(): Explore?
}
