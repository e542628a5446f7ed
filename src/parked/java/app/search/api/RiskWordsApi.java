/*
 * Declares one call bound through OooOOOO_2 to /discovery/get_search_risk_words, taking a
 * GetSearchRiskWordsRequest marked OooO00o_2 and an OooO0o0_2 continuation bounded by
 * SearchRiskWordsResponse, with Object as the declared return.
 */
package app.search.api;

import com.lanmerex.api.contract.search.GetSearchRiskWordsRequest;
import com.lanmerex.api.contract.search.SearchRiskWordsResponse;

import o0OoO0oO.OooO0o0_2;

import o0o0Oo0o.OooO00o_2;

import o0o0Oo0o.OooOOOO_2;

public interface RiskWordsApi {
    @OooOOOO_2("/discovery/get_search_risk_words")
    Object getSearchRiskWords(@OooO00o_2 GetSearchRiskWordsRequest request, OooO0o0_2<? super SearchRiskWordsResponse> continuation);
}
