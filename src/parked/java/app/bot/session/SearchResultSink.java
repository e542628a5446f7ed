package app.bot.session;

import java.util.List;

import o0OOooOO.OooOO0o_2;

/**
 * Each send or show call takes three callbacks: success, error and done, in that order.
 */
public interface SearchResultSink {

    void sendResult(String query, String username, String botUsername, List history, OooOO0o_2 onSuccess, OooOO0o_2 onError, OooOO0o_2 onDone);

    void showError(String query, String username, String botUsername, OooOO0o_2 onSuccess, OooOO0o_2 onError, OooOO0o_2 onDone);

    void showSuccess(String query, String username, String botUsername, OooOO0o_2 onSuccess, OooOO0o_2 onError, OooOO0o_2 onDone);

    void showMessage(String message);

    void clear();

}
