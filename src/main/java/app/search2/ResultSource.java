/*
 * Produces a raw result list for a query, request and bot from given results.
 */
package app.search2;

import java.util.List;

public interface ResultSource {
    List<UnifiedSearchResultItem> fetchResults(String query, String requestId, String botUsername, List<UnifiedSearchResultItem> results);
}
