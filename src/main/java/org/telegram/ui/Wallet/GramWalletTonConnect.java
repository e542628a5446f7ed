package org.telegram.ui.Wallet;

import android.text.TextUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_wallet;

import java.util.ArrayList;

/**
 * The apps connected to an account's wallet (TonConnect sessions), as the messenger's servers keep
 * them: loaded on first look, and ended one at a time. Each change posts walletUpdate.
 */
public class GramWalletTonConnect {

    private final int currentAccount;
    public final ArrayList<TL_wallet.tonConnectSession> sessions = new ArrayList<>();
    private boolean loaded;
    private boolean loading;

    GramWalletTonConnect(int account) {
        currentAccount = account;
    }

    /** Whether the list is still on its way; the first call starts loading it. */
    public boolean isLoadingSessions() {
        if (!loaded && !loading) {
            loading = true;
            ConnectionsManager.getInstance(currentAccount).sendRequestTyped(new TL_wallet.getTonConnectSessions(), AndroidUtilities::runOnUIThread, (res, err) -> {
                loading = false;
                if (res != null) {
                    loaded = true;
                    setSessions(res);
                }
            });
        }
        return loading;
    }

    /** Ends session; whenDone gets null once it is gone, else the error text. */
    public void disconnectSession(TL_wallet.tonConnectSession session, Utilities.Callback<String> whenDone) {
        TL_wallet.disconnectTonConnectSession req = new TL_wallet.disconnectTonConnectSession();
        req.id = session.id;
        ConnectionsManager.getInstance(currentAccount).sendRequestTyped(req, AndroidUtilities::runOnUIThread, (res, err) -> {
            if (res == null) {
                whenDone.run(err != null ? err.text : "TONCONNECT_DISCONNECT_FAILED");
                return;
            }
            setSessions(res);
            whenDone.run(null);
        });
    }

    private void setSessions(TL_wallet.tonConnectSessions res) {
        sessions.clear();
        sessions.addAll(res.sessions);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletUpdate);
    }

    /** The same connection: the same id, or the same app client when ids are not known yet. */
    public static boolean isMatchingSession(TL_wallet.tonConnectSession a, TL_wallet.tonConnectSession b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.id != 0 && b.id != 0) {
            return a.id == b.id;
        }
        return !TextUtils.isEmpty(a.dapp_client_id) && TextUtils.equals(a.dapp_client_id, b.dapp_client_id);
    }

    /** The same app, whatever its connection: the same app client, or the same manifest url. */
    public static boolean isSameSession(TL_wallet.tonConnectSession a, TL_wallet.tonConnectSession b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (!TextUtils.isEmpty(a.dapp_client_id) && TextUtils.equals(a.dapp_client_id, b.dapp_client_id)) {
            return true;
        }
        return a.manifest != null && b.manifest != null && !TextUtils.isEmpty(a.manifest.url) && TextUtils.equals(a.manifest.url, b.manifest.url);
    }
}
