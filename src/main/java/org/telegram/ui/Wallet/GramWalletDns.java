/*
 * Resolves .ton domain names to wallet addresses by sending a DNS-records query as a
 * performApiRequest over the account's ConnectionsManager. normalizeDomain lowercases and
 * validates the name. resolve sends the query and handles the answer on the UI thread.
 * parseWalletAddress accepts the response only if it contains exactly one record for that domain
 * with a valid dns_wallet address. The callback receives null on any failure.
 */
package org.telegram.ui.Wallet;

import android.net.Uri;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_toncenter;

final class GramWalletDns {

    private GramWalletDns() {
    }

    public static String normalizeDomain(String domain) {
        // Null input or a name longer than 126 characters is rejected before any matching.
        if (domain == null || domain.length() > 126) {
            return null;
        }
        domain = domain.toLowerCase(Locale.ROOT);
        // One or more dot-separated labels must come before ".ton": "Shop.TON" becomes "shop.ton",
        // while "ton" or "shop.com" return null.
        if (domain.matches("[a-z0-9_-]+(?:\\.[a-z0-9_-]+)*\\.ton")) {
            return domain;
        }
        return null;
    }

    public static String parseWalletAddress(String domain, JSONObject response) throws JSONException {
        JSONArray records = response.optJSONArray("records");
        // No records, or more than one, is treated as no answer; the limit=2 in resolve is just
        // enough to detect a second record.
        if (records == null || records.length() != 1) {
            return null;
        }
        JSONObject record = records.getJSONObject(0);
        // The comparison is exact and case-sensitive, so the domain passed in must match the
        // server's spelling.
        if (!domain.equals(record.optString("domain"))) {
            return null;
        }
        String address = record.optString("dns_wallet", "");
        return WalletEngine2.isValidAddress(address) ? address : null;
    }

    public static int resolve(int account, String domain, Utilities.Callback<String> callback) {
        TL_toncenter.performApiRequest request = new TL_toncenter.performApiRequest();
        request.endpoint = "/api/v3/dns/records";
        request.query = "domain=" + Uri.encode(domain) + "&limit=2";
        // The returned request id lets callers cancel the lookup through ConnectionsManager.
        return ConnectionsManager.getInstance(account).sendRequestTyped(
                request,
                AndroidUtilities::runOnUIThread,
                (response, error) -> {
                    String address = null;
                    // A network error, a missing payload or malformed JSON all leave address null,
                    // so the callback always runs exactly once.
                    if (error == null && response != null && response.response != null) {
                        try {
                            address = parseWalletAddress(domain, new JSONObject(response.response.data));
                        } catch (JSONException e) {
                            FileLog.e(e);
                        }
                    }
                    callback.run(address);
                },
                MessagesController.getInstance(account).webFileDatacenterId,
                0
        );
    }
}
