/*
 * Declares two discovery calls bound through POST; search takes an ExploreSearchRequest
 * marked Body with a Continuation bounded by SearchCategoryResponse.
 */
package app.search.api;

import com.lanmerex.label_manage.CommonResponse;
import com.lanmerex.explore.bean.ExploreSearchRequest;
import com.lanmerex.explore.bean.SearchCategoryResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;

import retrofit2.http.POST;

import retrofit2.Call;

import org.json.JSONObject;

public interface SearchApi {
    /**
     * Unlike search, this takes an untyped JSONObject payload and returns a Call of
     * CommonResponse directly, with no continuation parameter.
     */
    @POST("/discovery/session_update")
    Call<CommonResponse> sessionUpdate(@Body JSONObject payload);

    @POST("/discovery/search")
    Object search(@Body ExploreSearchRequest request, Continuation<? super SearchCategoryResponse> continuation);
}
