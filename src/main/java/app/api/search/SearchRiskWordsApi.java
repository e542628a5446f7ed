/*
 * Single Retrofit suspend-style call that posts a GetSearchRiskWordsRequest under /discovery and
 * resumes with a SearchRiskWordsResponse.
 */
package app.api.search;

import com.lanmerex.api.contract.search.GetSearchRiskWordsRequest;
import com.lanmerex.api.contract.search.SearchRiskWordsResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;

import retrofit2.http.POST;

public interface SearchRiskWordsApi {
    @POST("/discovery/get_search_risk_words")
    Object getSearchRiskWords(@Body GetSearchRiskWordsRequest request, Continuation<? super SearchRiskWordsResponse> $completion);
}
