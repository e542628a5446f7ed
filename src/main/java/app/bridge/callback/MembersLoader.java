/*
 * Starts a members load for a chat id and reports it through the given MembersCallback.
 */
package app.bridge.callback;

public interface MembersLoader {
    void loadMembers(long chatId, MembersCallback callback);
}
