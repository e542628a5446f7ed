/*
 * Two discovery endpoints. search resumes its Continuation with a SearchCategoryResponse, while
 * sessionUpdate takes a raw JSONObject and directly returns an o0ooOOoo.OooO00o_2 of
 * CommonResponse instead of suspending.
 */
package app.api.search;

import com.lanmerex.explore.bean.CommonResponse;
import com.lanmerex.explore.bean.ExploreSearchRequest;
import com.lanmerex.explore.bean.SearchCategoryResponse;

import kotlin.coroutines.Continuation;

import o0OoOo0o.OooO00o_2;

import o0OoOo0o.OooOOOO_2;

import org.json.JSONObject;

public interface ExploreSearchApi {
    @OooOOOO_2("/discovery/search")
    Object search(@OooO00o_2 ExploreSearchRequest request, Continuation<? super SearchCategoryResponse> $completion);

    @OooOOOO_2("/discovery/session_update")
    o0ooOOoo.OooO00o_2<CommonResponse> sessionUpdate(@OooO00o_2 JSONObject body);
}
