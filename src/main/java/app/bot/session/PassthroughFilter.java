/*
 * Stateless RequestHandler singleton that ignores the query, both usernames and the continuation,
 * and returns the very fields list it was given.
 */
package app.bot.session;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class PassthroughFilter implements RequestHandler {

    public static final PassthroughFilter INSTANCE = new PassthroughFilter();

    private PassthroughFilter() {
    }

    @Override
    public Object handle(String query, String username, String botUsername, List fields, Continuation continuation) {
        return fields;
    }
}
