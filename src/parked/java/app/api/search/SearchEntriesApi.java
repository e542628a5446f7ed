package app.api.search;

import com.lanmerex.api.contract.search.AddSearchEntryRequest;
import com.lanmerex.api.contract.search.GetSearchEntriesRequest;
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest;
import com.lanmerex.api.contract.search.SearchEntriesResponse;
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest;

import kotlin.coroutines.Continuation;

import o0OoOo0o.OooO00o_2;

import o0OoOo0o.OooOOOO_2;

/**
 * All four operations answer with the same SearchEntriesResponse type through the Continuation, so
 * callers can handle get, update, add and remove results in one way.
 */
public interface SearchEntriesApi {
    @OooOOOO_2("/discovery/get_search_entries")
    Object getSearchEntries(@OooO00o_2 GetSearchEntriesRequest request, Continuation<? super SearchEntriesResponse> $completion);

    @OooOOOO_2("/discovery/update_search_entries")
    Object updateSearchEntries(@OooO00o_2 UpdateSearchEntriesRequest request, Continuation<? super SearchEntriesResponse> $completion);

    @OooOOOO_2("/discovery/add_search_entry")
    Object addSearchEntry(@OooO00o_2 AddSearchEntryRequest request, Continuation<? super SearchEntriesResponse> $completion);

    @OooOOOO_2("/discovery/remove_search_entries")
    Object removeSearchEntries(@OooO00o_2 RemoveSearchEntriesRequest request, Continuation<? super SearchEntriesResponse> $completion);
}
