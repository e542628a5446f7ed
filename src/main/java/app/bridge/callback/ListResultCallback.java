/*
 * Asynchronous rights-query result: a raw list for a chat id, or an error string.
 */
package app.bridge.callback;

import java.util.List;

public interface ListResultCallback {
    void onResult(Long chatId, List rightsList);

    void onError(String error);
}
