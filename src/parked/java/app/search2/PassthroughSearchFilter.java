/*
 * Stateless singleton ResultFilter that returns the raw list unchanged, ignoring the query, ids
 * and classifier continuation, so no result is ever dropped.
 */
package app.search2;

import java.util.List;

import coroutines.Continuation2;

public final class PassthroughSearchFilter implements ResultFilter {
    public static final PassthroughSearchFilter INSTANCE = new PassthroughSearchFilter();

    @Override
    public Object filterResults(String query, String requestId, String botUsername, List<UnifiedSearchResultItem> raw, Continuation2 textClassifier) {
        return raw;
    }

    private PassthroughSearchFilter() {
    }
}
