/*
 * Produces a JSON string for the selected account's CyvoRoLocalInfo when asked through
 * NameProvider.getDisplayName. AccountHelper supplies the activation check and account id, and
 * BotConfigHolder supplies the cached info. If that cache has nothing, the class asks
 * BotConfigHolder to request the info and reads the cache once more before wrapping whatever it
 * finds.
 */
package app.cyvoro;

import android.util.Log;

import com.lanmerex.TmExApp.api.bot.data.CyvoRoLocalInfo;

import app.account.AccountHelper;

import app.bridge.callback.NameProvider;

import app.json.JsonHelper;

import app.theme.BotConfigHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes the selected account's bot auth info as {"data": info}.
 */
public final class CyvoRoInfoCache implements NameProvider {
    public static final CyvoRoInfoCache INSTANCE = new CyvoRoInfoCache();

    private CyvoRoInfoCache() {
    }

    @Override
    public String getDisplayName() {
        Log.d("Nexus-CyvoRoInfoCache", "----getNexusCyvoRoInfoString---");
        AccountHelper accountHelper = AccountHelper.INSTANCE;
        // An inactive client yields null before any cache lookup or request happens.
        if (!accountHelper.isAccountActivated()) {
            return null;
        } else {
            int accountId = accountHelper.getSelectedAccountId();
            BotConfigHolder holder = BotConfigHolder.INSTANCE;
            CyvoRoLocalInfo info = holder.getLocalCyvoRoInfo(accountId);
            if (info == null) {
                Log.d("Nexus-CyvoRoInfoCache", "----getNexusCyvoRoInfoString not in local，get from server");
                // The re-read below finds the info only if this request has already filled the
                // cache; otherwise info stays null and the method returns null.
                holder.requestCyvoRoInfo(accountId);
                info = holder.getLocalCyvoRoInfo(accountId);
            }
            JSONObject json = this.toJsonObject(info);
            return json != null ? JsonHelper.toJsonString(json) : null;
        }
    }

    public final boolean hasLocalCyvoRoInfo(int accountId) {
        return BotConfigHolder.INSTANCE.getLocalCyvoRoInfo(accountId) != null;
    }

    public final JSONObject toJsonObject(CyvoRoLocalInfo info) {
        try {
            // A null info gives a null object rather than an empty one, which getDisplayName then
            // turns into a null string.
            JSONObject json = info != null ? new JSONObject() : null;
            if (json != null) {
                json.put("data", info);
            }

            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
