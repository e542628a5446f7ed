/*
 * Handler taking a query, two usernames and a fields list, with a Kotlin continuation for
 * suspension.
 */
package app.bot.session;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface RequestHandler {

    Object handle(String query, String username, String botUsername, List fields, Continuation continuation);
}
