/*
 * Declares two discovery calls bound through OooOOOO_2; search takes an ExploreSearchRequest
 * marked OooO00o_2 with an OooO0o0_2 continuation bounded by SearchCategoryResponse.
 */
package app.search.api;

import com.lanmerex.explore.bean.CommonResponse;
import com.lanmerex.explore.bean.ExploreSearchRequest;
import com.lanmerex.explore.bean.SearchCategoryResponse;

import o0OoO0oO.OooO0o0_2;

import o0o0Oo0o.OooO00o_2;

import o0o0Oo0o.OooOOOO_2;

import o0o0Oo0O.OooO0O0_2;

import org.json.JSONObject;

public interface SearchApi {
    /**
     * Unlike search, this takes an untyped JSONObject payload and returns an OooO0O0_2 of
     * CommonResponse directly, with no continuation parameter.
     */
    @OooOOOO_2("/discovery/session_update")
    OooO0O0_2<CommonResponse> sessionUpdate(@OooO00o_2 JSONObject payload);

    @OooOOOO_2("/discovery/search")
    Object search(@OooO00o_2 ExploreSearchRequest request, OooO0o0_2<? super SearchCategoryResponse> continuation);
}
