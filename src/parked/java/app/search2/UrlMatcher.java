/*
 * Predicates that test a URL, a domain or a path, and a pattern against a SearchReplyAction
 * category.
 */
package app.search2;

import org.jetbrains.annotations.NotNull;

public interface UrlMatcher {
    boolean matchesUrl(@NotNull String url);

    boolean matchesDomain(@NotNull String domain);

    boolean matchesPattern(@NotNull String pattern, @NotNull SearchReplyAction category);

    boolean matchesPath(@NotNull String path);
}
