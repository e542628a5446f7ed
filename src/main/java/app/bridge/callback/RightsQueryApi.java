/*
 * Starts a rights query for a chat; the list or error arrives through a ListResultCallback.
 */
package app.bridge.callback;

public interface RightsQueryApi {
    void queryRights(long chatId, ListResultCallback callback);
}
