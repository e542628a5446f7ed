/*
 * Empty abstract base class that declares no members of its own.
 */
package app.bot.session;

public abstract class SearchBase {

}
