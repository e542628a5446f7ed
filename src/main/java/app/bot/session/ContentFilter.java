/*
 * Package-private contract for rejecting text, URLs or button labels per search state, and
 * reporting a session's result.
 */
package app.bot.session;

interface ContentFilter {

    boolean isBlockedText(String text);

    boolean isBlockedUrl(String url);

    boolean isBlockedForState(String buttonText, SearchState state);

    void reportResult(SearchSession searchSession, SessionContext sessionContext);
}
