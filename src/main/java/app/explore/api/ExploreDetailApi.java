/*
 * Declares one call: it sends an ExploreDetailRequest as the request body to /discovery/category
 * and returns an ApiCall of ExploreDetailResponse.
 */
package app.explore.api;

import com.lanmerex.explore.bean.ExploreDetailRequest;
import com.lanmerex.explore.bean.ExploreDetailResponse;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExploreDetailApi {

    @POST("/discovery/category")
    Call<ExploreDetailResponse> fetchCategory(@Body ExploreDetailRequest request);

}
