/*
 * sendResult, showError and showSuccess each take a query, two usernames and success, error and
 * done callbacks as Kotlin Function1 values; only sendResult also receives history.
 */
package app.bot.session;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface SearchResultSink {

    void sendResult(String query, String username, String botUsername, List history, Function1 onSuccess, Function1 onError, Function1 onDone);

    void showError(String query, String username, String botUsername, Function1 onSuccess, Function1 onError, Function1 onDone);

    void showSuccess(String query, String username, String botUsername, Function1 onSuccess, Function1 onError, Function1 onDone);

    void showMessage(String message);

    void clear();

}
