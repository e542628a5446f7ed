/*
 * Hook that takes one request's raw results plus a classifier continuation and returns the
 * filtered outcome as an Object.
 */
package app.search2;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface ResultFilter {
    Object filterResults(String query, String requestId, String botUsername, List<UnifiedSearchResultItem> raw, Continuation<? super List<UnifiedSearchResultItem>> textClassifier);
}
