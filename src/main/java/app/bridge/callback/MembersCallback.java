/*
 * Carries the result of a members load: the chat id and list, or an error code.
 */
package app.bridge.callback;

import java.util.List;

public interface MembersCallback {
    void onMembersLoaded(Long chatId, List members);
    void onFailed(String errorCode);
}
