package app.api.search;

import com.lanmerex.api.contract.search.GetSearchRiskWordsRequest;
import com.lanmerex.api.contract.search.SearchRiskWordsResponse;

import kotlin.coroutines.Continuation;

import o0OoOo0o.OooO00o_2;

import o0OoOo0o.OooOOOO_2;

public interface SearchRiskWordsApi {
    /**
     * Suspend-style call; the SearchRiskWordsResponse arrives through the Continuation, not the
     * Object return.
     */
    @OooOOOO_2("/discovery/get_search_risk_words")
    Object getSearchRiskWords(@OooO00o_2 GetSearchRiskWordsRequest request, Continuation<? super SearchRiskWordsResponse> $completion);
}
