package app.api.search;

import com.lanmerex.api.contract.search.SearchEntitiesRequest;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import retrofit2.http.Body;

import retrofit2.http.POST;

public interface SearchEntitiesApi {
    /**
     * The result type is bounded by the Continuation as Unit; the Object return is not the
     * result.
     */
    @POST("/discovery/search_entities")
    Object searchEntities(@Body SearchEntitiesRequest request, Continuation<? super Unit> $completion);
}
