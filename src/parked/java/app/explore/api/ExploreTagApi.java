/*
 * Declares one call: it sends an ExploreDetailTagRequest as the request body to
 * /discovery/category_filter and returns an ApiCall of ExploreDetailTagResponse.
 */
package app.explore.api;

import com.lanmerex.explore.bean.ExploreDetailTagRequest;
import com.lanmerex.explore.bean.ExploreDetailTagResponse;

import app.network.ApiCall;

import app.network.annotation.RequestBody2;
import app.network.annotation.RequestPath;

public interface ExploreTagApi {

    @RequestPath("/discovery/category_filter")
    ApiCall<ExploreDetailTagResponse> fetchCategoryFilter(@RequestBody2 ExploreDetailTagRequest request);
}
