/*
 * Supplies the selected account's bot auth info as a JSON string token. It reads CyvoRoManager's
 * per-account cache first and asks it to request auth on a miss. getToken picks the account from
 * AccountHelper, then wraps the cached info with toJson before serializing it.
 */
package app.nexus.botadmin;

import android.util.Log;

import com.lanmerex.TmExApp.api.bot.data.CyvoRoLocalInfo;

import app.cyvoro.AccountHelper;

import app.bridge.callback.TokenProvider;

import app.locale.CyvoRoManager;

import app.json.JsonHelper;

import org.json.JSONObject;

public final class CyvoRoInfoCache implements TokenProvider {
    public static final CyvoRoInfoCache INSTANCE = new CyvoRoInfoCache();

    @Override
    public String getToken() {
        Log.d("Nexus-CyvoRoInfoCache", "----getNexusCyvoRoInfoString---");

        AccountHelper accountHelper = AccountHelper.INSTANCE;
        // Without an activated account there is no selected account to look up, so no token is
        // produced.
        if (!accountHelper.isActivated()) {
            return null;
        }

        int accountId = accountHelper.getSelectedAccount();
        CyvoRoManager mgr = CyvoRoManager.instance;

        CyvoRoLocalInfo localInfo = mgr.getAuthInfo(accountId);
        if (localInfo == null) {
            Log.d("Nexus-CyvoRoInfoCache", "----getNexusCyvoRoInfoString not in local，get from server");
            // After the request the cache is read again. If it is still empty, toJson gets null
            // and getToken returns null.
            mgr.requestAuth(accountId);
            localInfo = mgr.getAuthInfo(accountId);
        }

        JSONObject json = toJson(localInfo);
        return json != null ? JsonHelper.toJsonString(json) : null;
    }

    public final boolean hasAuthInfo(int accountId) {
        return CyvoRoManager.instance.getAuthInfo(accountId) != null;
    }

    public final JSONObject toJson(CyvoRoLocalInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("data", info);
        } catch (org.json.JSONException e) {
            // Rethrows the JSONException unchecked, so toJson declares no checked exception.
            throw sneakyThrow(e);
        }
        return obj;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
