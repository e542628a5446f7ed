/*
 * Declares one call: it sends an ExploreDetailTagRequest as the request body to
 * /discovery/category_filter and returns an ApiCall of ExploreDetailTagResponse.
 */
package app.explore.api;

import com.lanmerex.explore.bean.ExploreDetailTagRequest;
import com.lanmerex.explore.bean.ExploreDetailTagResponse;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExploreTagApi {

    @POST("/discovery/category_filter")
    Call<ExploreDetailTagResponse> fetchCategoryFilter(@Body ExploreDetailTagRequest request);
}
