/*
 * Contract for checking text against block and allow lists or a related-search rule, and for
 * applying a verdict to a session.
 */
package app.search2;

import org.jetbrains.annotations.NotNull;

public interface ContentFilter {
    boolean isBlockedText(@NotNull String text);

    boolean isAllowedText(@NotNull String text);

    boolean matchesRule(@NotNull String text, @NotNull RelatedSearchRequest rule);

    void applyVerdict(@NotNull SearchSession session, @NotNull MessageAuthorResolver verdict);
}
