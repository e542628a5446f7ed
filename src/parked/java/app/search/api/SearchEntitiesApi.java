/*
 * Declares one call bound through OooOOOO_2 to /discovery/search_entities, taking a
 * SearchEntitiesRequest marked OooO00o_2 and an OooO0o0_2 continuation bounded by OooOOo_2.
 */
package app.search.api;

import com.lanmerex.api.contract.search.SearchEntitiesRequest;

import o0OoO0OO.OooOOo_2;

import o0OoO0oO.OooO0o0_2;

import o0o0Oo0o.OooO00o_2;

import o0o0Oo0o.OooOOOO_2;

public interface SearchEntitiesApi {
    @OooOOOO_2("/discovery/search_entities")
    Object searchEntities(@OooO00o_2 SearchEntitiesRequest request, OooO0o0_2<? super OooOOo_2> continuation);
}
