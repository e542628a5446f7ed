/*
 * Stateless singleton ResultFilter that returns the raw list unchanged, ignoring the query, ids
 * and classifier continuation, so no result is ever dropped.
 */
package app.search2;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class PassthroughSearchFilter implements ResultFilter {
    public static final PassthroughSearchFilter INSTANCE = new PassthroughSearchFilter();

    @Override
    public Object filterResults(String query, String requestId, String botUsername, List<UnifiedSearchResultItem> raw, Continuation<? super List<UnifiedSearchResultItem>> textClassifier) {
        return raw;
    }

    private PassthroughSearchFilter() {
    }
}
