package org.telegram.ui.SearchExt;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;

/** The server request one search has running (0: none), so a newer search can cancel it. */
public class SearchHelpMini {
    public int requestId;

    public void cancel() {
        if (requestId != 0) {
            ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(requestId, true);
            requestId = 0;
        }
    }
}
