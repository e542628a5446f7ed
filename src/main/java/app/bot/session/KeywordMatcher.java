/*
 * Package-private contract for keyword checks on pager labels, links, keywords and political text.
 */
package app.bot.session;

interface KeywordMatcher {

    boolean matchesAction(String label, PagerAction action);

    boolean isAdLink(String link);

    boolean isBlockedKeyword(String keyword);

    boolean isPolitical(String text);
}
