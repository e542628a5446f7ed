/*
 * Declares two discovery calls bound through OooOOOO_2; search takes an ExploreSearchRequest
 * marked OooO00o_2 with an OooO0o0_2 continuation bounded by SearchCategoryResponse.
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
     * Unlike search, this takes an untyped JSONObject payload and returns an OooO0O0_2 of
     * CommonResponse directly, with no continuation parameter.
     */
    @POST("/discovery/session_update")
    Call<CommonResponse> sessionUpdate(@Body JSONObject payload);

    @POST("/discovery/search")
    Object search(@Body ExploreSearchRequest request, Continuation<? super SearchCategoryResponse> continuation);
}
