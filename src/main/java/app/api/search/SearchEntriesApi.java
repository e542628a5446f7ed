/*
 * Retrofit suspend-style endpoints for search entries under /discovery: fetching them, updating
 * them in bulk, adding one and removing several. Each posts its request object as the body and
 * resumes its Continuation with the same SearchEntriesResponse type, so callers can handle the
 * reply of every operation the same way.
 */
package app.api.search;

import com.lanmerex.api.contract.search.AddSearchEntryRequest;
import com.lanmerex.api.contract.search.GetSearchEntriesRequest;
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest;
import com.lanmerex.api.contract.search.SearchEntriesResponse;
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;

import retrofit2.http.POST;

public interface SearchEntriesApi {
    @POST("/discovery/get_search_entries")
    Object getSearchEntries(@Body GetSearchEntriesRequest request, Continuation<? super SearchEntriesResponse> $completion);

    @POST("/discovery/update_search_entries")
    Object updateSearchEntries(@Body UpdateSearchEntriesRequest request, Continuation<? super SearchEntriesResponse> $completion);

    @POST("/discovery/add_search_entry")
    Object addSearchEntry(@Body AddSearchEntryRequest request, Continuation<? super SearchEntriesResponse> $completion);

    @POST("/discovery/remove_search_entries")
    Object removeSearchEntries(@Body RemoveSearchEntriesRequest request, Continuation<? super SearchEntriesResponse> $completion);
}
