/*
 * Declares one call: it sends an ExploreDetailRequest as the request body to /discovery/category
 * and returns an ApiCall of ExploreDetailResponse.
 */
package app.explore.api;

import com.lanmerex.explore.bean.ExploreDetailRequest;
import com.lanmerex.explore.bean.ExploreDetailResponse;

import app.network.ApiCall;

import app.network.annotation.RequestBody2;
import app.network.annotation.RequestPath;

public interface ExploreDetailApi {

    @RequestPath("/discovery/category")
    ApiCall<ExploreDetailResponse> fetchCategory(@RequestBody2 ExploreDetailRequest request);

}
