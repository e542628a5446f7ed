/*
 * Keeps one catalog of share-theme backdrop options per account. The catalog is restored from that
 * account's main settings when the instance is built, and refreshed by a request that carries the
 * cached hash. Callers use get(account), call load(callback) to have the catalog checked against
 * the server, and read it with find or getList. Each successful response is written back as a hex
 * string, so the next start has a catalog before any request.
 */
package org.telegram.ui.QrShare;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

/**
 * Cache of the share theme backdrop catalog. Hash-based fetch persisted to SharedPreferences.
 */
public final class QrBackdrops {

    private static final String KEY = "qrBackdrops";

    /**
     * One lazily created instance per account index, so get accepts only accounts 0 to 9.
     */
    private static final QrBackdrops[] instances = new QrBackdrops[10];

    private final ArrayList<Runnable> callbacks = new ArrayList<>();
    private final int account;
    @Nullable private TLRPC.TL_shareThemeBackdrops backdrops;
    private boolean loading;
    private boolean refreshed;

    private QrBackdrops(int account) {
        this.account = account;
        SharedPreferences prefs = getPrefs();
        String cached = prefs.getString(KEY, null);
        if (!TextUtils.isEmpty(cached)) {
            try {
                SerializedData buffer = new SerializedData(Utilities.hexToBytes(cached));
                // The leading int32 is the constructor id handed to TLdeserialize. Any other
                // result type is ignored and any exception is only logged, so a damaged cache just
                // leaves backdrops null until load succeeds.
                TLRPC.ShareThemeBackdrops object = TLRPC.ShareThemeBackdrops.TLdeserialize(buffer, buffer.readInt32(false), false);
                if (object instanceof TLRPC.TL_shareThemeBackdrops) {
                    backdrops = (TLRPC.TL_shareThemeBackdrops) object;
                }
                buffer.cleanup();
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }

    public static QrBackdrops get(int account) {
        if (instances[account] == null) {
            instances[account] = new QrBackdrops(account);
        }
        return instances[account];
    }

    private SharedPreferences getPrefs() {
        return MessagesController.getMainSettings(account);
    }

    private void save() {
        try {
            SerializedData data = new SerializedData(backdrops.getObjectSize());
            backdrops.serializeToStream(data);
            getPrefs().edit().putString(KEY, Utilities.bytesToHex(data.toByteArray())).apply();
            data.cleanup();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Nullable
    public TLRPC.TL_shareThemeBackdropOption find(int id) {
        // Returns null both when nothing is cached and when no option has this id; otherwise it
        // returns the first match from a linear scan.
        if (backdrops == null) return null;
        for (TLRPC.TL_shareThemeBackdropOption backdrop : backdrops.backdrops) {
            if (backdrop.backdrop_id == id) {
                return backdrop;
            }
        }
        return null;
    }

    @Nullable
    public List<TLRPC.TL_shareThemeBackdropOption> getList() {
        return backdrops != null ? backdrops.backdrops : null;
    }

    public void load(@Nullable Runnable callback) {
        if (refreshed) {
            if (callback != null) callback.run();
            return;
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        if (loading) return;
        loading = true;
        final TLRPC.TL_messages_getShareThemeBackdrops req = new TLRPC.TL_messages_getShareThemeBackdrops();
        req.hash = backdrops != null ? backdrops.hash : 0;
        final QrBackdrops self = this;
        // The handler runs through AndroidUtilities::runOnUIThread, so the fields and callbacks
        // are touched on the UI thread.
        ConnectionsManager.getInstance(account).sendRequestTyped(req, AndroidUtilities::runOnUIThread, (response, error) -> {
            self.loading = false;
            if (response instanceof TLRPC.TL_shareThemeBackdrops) {
                self.backdrops = (TLRPC.TL_shareThemeBackdrops) response;
                self.save();
            }
            // A non-null response of another type keeps the cached catalog but still counts as
            // refreshed. A null response leaves refreshed false, so the next load sends a new
            // request.
            self.refreshed = !(response == null);
            // Callbacks run whether or not the request succeeded. The list is copied and cleared
            // first, so a callback that calls load again queues into the emptied list.
            final ArrayList<Runnable> toRun = new ArrayList<>(self.callbacks);
            self.callbacks.clear();
            for (int i = 0; i < toRun.size(); i++) {
                toRun.get(i).run();
            }
        });
    }
}
