/*
 * Part of the backend stand-in (see BackendServer): the user profile that the app's per-account
 * settings (com.lanmerex.config.UserConfig) refresh from.
 *
 * /user/profile (no body) -> {remarkInfo {remarkInfoList}, bannedInfo {bannedList}, musicInfo {folders},
 *   translateInfo, aiInfo, logInfo}
 * Remarks and banned units come from labels.json (LabelEndpoints), the playlists from music.json
 * (MusicEndpoints); translateInfo {remains, correctRemains, correctLimits}, aiInfo and logInfo
 * {collectLogSt, collectLogEt, withTgLog} are what the server itself sets for the account, kept in
 * profile.json (a test or the operator writes them there). Sections the account has none of are left out.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile labels = new StateFile(server, "labels.json");
        StateFile profile = new StateFile(server, "profile.json");

        server.route("/user/profile", request -> {
            JSONObject data = new JSONObject();
            labels.update(request, account -> {
                JSONObject remarks = account.optJSONObject("remarks");
                if (remarks != null && remarks.length() > 0) {
                    JSONArray list = new JSONArray();
                    for (String id : remarks.keySet()) {
                        list.put(remarks.getJSONObject(id));
                    }
                    data.put("remarkInfo", new JSONObject().put("remarkInfoList", list));
                }
                JSONArray banned = account.optJSONArray("banned");
                if (banned != null && banned.length() > 0) {
                    data.put("bannedInfo", new JSONObject().put("bannedList", banned));
                }
                return null;
            });
            JSONArray folders = MusicEndpoints.playlists(server);
            if (folders.length() > 0) {
                data.put("musicInfo", new JSONObject().put("folders", folders));
            }
            profile.update(request, account -> {
                for (String key : new String[]{"translateInfo", "aiInfo", "logInfo"}) {
                    if (account.has(key)) {
                        data.put(key, account.get(key));
                    }
                }
                return null;
            });
            // The AI analysis quota (AiSummaryEndpoints) before the account's first analysis.
            JSONObject aiInfo = data.optJSONObject("aiInfo");
            if (aiInfo == null || !aiInfo.has("msgSummaryInfo")) {
                int limit = server.readData("ai.json").optInt("summaryQuota", 5);
                data.put("aiInfo", (aiInfo == null ? new JSONObject() : aiInfo).put("msgSummaryInfo",
                        new JSONObject().put("enable", true).put("remainCount", limit).put("limitCount", limit)));
            }
            return data;
        });
    }
}
