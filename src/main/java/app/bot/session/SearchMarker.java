/*
 * Marker interface with no methods; types implement it only to be tagged.
 */
package app.bot.session;

public interface SearchMarker {
}
