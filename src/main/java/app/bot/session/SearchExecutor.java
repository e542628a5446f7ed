/*
 * Runs a query with two usernames and prior history, returning results directly.
 */
package app.bot.session;

import java.util.List;

public interface SearchExecutor {

    List search(String query, String username, String botUsername, List history);
}
