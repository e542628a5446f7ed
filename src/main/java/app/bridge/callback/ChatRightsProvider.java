/*
 * Looks up ChatRightsInfo for a dialog id, with the defaultGet flag passed through.
 */
package app.bridge.callback;

import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo;

public interface ChatRightsProvider {
    ChatRightsInfo getChatRights(long dialogID,boolean defaultGet);
}
