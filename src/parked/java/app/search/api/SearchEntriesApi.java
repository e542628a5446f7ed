/*
 * Declares four calls on search entries (add, get, remove and update), each bound through
 * OooOOOO_2 to its own /discovery path. Every method takes one request object marked OooO00o_2 and
 * an OooO0o0_2 continuation parameter, and declares Object as its return type. All four bound that
 * continuation by SearchEntriesResponse, so one response type serves every operation and callers
 * can share the code that handles it.
 */
package app.search.api;

import com.lanmerex.api.contract.search.AddSearchEntryRequest;
import com.lanmerex.api.contract.search.GetSearchEntriesRequest;
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest;
import com.lanmerex.api.contract.search.SearchEntriesResponse;
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest;

import o0OoO0oO.OooO0o0_2;

import o0o0Oo0o.OooO00o_2;

import o0o0Oo0o.OooOOOO_2;

public interface SearchEntriesApi {
    @OooOOOO_2("/discovery/add_search_entry")
    Object addSearchEntry(@OooO00o_2 AddSearchEntryRequest request, OooO0o0_2<? super SearchEntriesResponse> continuation);

    @OooOOOO_2("/discovery/get_search_entries")
    Object getSearchEntries(@OooO00o_2 GetSearchEntriesRequest request, OooO0o0_2<? super SearchEntriesResponse> continuation);

    @OooOOOO_2("/discovery/remove_search_entries")
    Object removeSearchEntries(@OooO00o_2 RemoveSearchEntriesRequest request, OooO0o0_2<? super SearchEntriesResponse> continuation);

    @OooOOOO_2("/discovery/update_search_entries")
    Object updateSearchEntries(@OooO00o_2 UpdateSearchEntriesRequest request, OooO0o0_2<? super SearchEntriesResponse> continuation);
}
