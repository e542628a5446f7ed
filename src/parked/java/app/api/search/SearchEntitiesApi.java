package app.api.search;

import com.lanmerex.api.contract.search.SearchEntitiesRequest;

import kotlin.coroutines.Continuation;

import o0OOoO0O.OooOo0_2;

import o0OoOo0o.OooO00o_2;

import o0OoOo0o.OooOOOO_2;

public interface SearchEntitiesApi {
    /**
     * The result type is bounded by the Continuation as OooOo0_2; the Object return is not the
     * result.
     */
    @OooOOOO_2("/discovery/search_entities")
    Object searchEntities(@OooO00o_2 SearchEntitiesRequest request, Continuation<? super OooOo0_2> $completion);
}
