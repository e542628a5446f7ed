/*
 * Part of the backend stand-in (see BackendServer): the account's kept list of search bots (the
 * search services), in search_entries.json in the server's own folder. Every answer is the whole
 * list, {data: {activeEntries, recoverableEntries, maxActiveCount, revision}}, entries {id, name,
 * botUsername, source}; each change raises revision by one.
 *
 * /discovery/get_search_entries {force} -> the list.
 * /discovery/add_search_entry {name, botUsername, id?} -> with an id: that recoverable entry comes
 *   back to the end of the active list; without: a new entry (source 1, added by the user) is
 *   appended. A bot already active, or a full active list (maxActiveCount), is refused.
 * /discovery/update_search_entries {ids} -> the active list in the order of ids (exactly the active ids).
 * /discovery/remove_search_entries {ids} -> those active entries move to the recoverable list.
 * Errors: -7301 bad request, -7302 bot already in the list, -7303 list full, -7304 unknown id.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

final class SearchEntryEndpoints {

    static final int MAX_ACTIVE = 20;

    private SearchEntryEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile entries = new StateFile(server, "search_entries.json");

        server.route("/discovery/get_search_entries", request -> entries.update(request, account -> new JSONObject().put("data", list(account))));

        server.route("/discovery/add_search_entry", request -> {
            JSONObject body = request.json();
            return entries.update(request, account -> {
                JSONArray active = array(account, "active");
                JSONArray recoverable = array(account, "recoverable");
                if (active.length() >= MAX_ACTIVE) {
                    throw new BackendServer.ApiError(-7303, "search list is full");
                }
                JSONObject entry;
                if (body.has("id") && !body.isNull("id")) {
                    int at = indexOf(recoverable, body.getLong("id"));
                    if (at < 0) {
                        throw new BackendServer.ApiError(-7304, "unknown id");
                    }
                    entry = recoverable.getJSONObject(at);
                    recoverable.remove(at);
                } else {
                    String bot = body.optString("botUsername", "");
                    if (bot.isEmpty()) {
                        throw new BackendServer.ApiError(-7301, "botUsername is required");
                    }
                    long id = account.optLong("seq") + 1;
                    account.put("seq", id);
                    entry = new JSONObject().put("id", id).put("name", body.optString("name", bot))
                            .put("botUsername", bot).put("source", 1);
                }
                for (int i = 0; i < active.length(); i++) {
                    if (active.getJSONObject(i).optString("botUsername").equalsIgnoreCase(entry.optString("botUsername"))) {
                        throw new BackendServer.ApiError(-7302, "bot already in the list");
                    }
                }
                active.put(entry);
                return changed(account);
            });
        });

        server.route("/discovery/update_search_entries", request -> {
            JSONArray ids = request.json().optJSONArray("ids");
            return entries.update(request, account -> {
                JSONArray active = array(account, "active");
                if (ids == null || ids.length() != active.length()) {
                    throw new BackendServer.ApiError(-7301, "ids must list the active entries");
                }
                JSONArray ordered = new JSONArray();
                Set<Long> seen = new HashSet<>();
                for (int i = 0; i < ids.length(); i++) {
                    int at = indexOf(active, ids.getLong(i));
                    if (at < 0 || !seen.add(ids.getLong(i))) {
                        throw new BackendServer.ApiError(-7304, "unknown id");
                    }
                    ordered.put(active.getJSONObject(at));
                }
                account.put("active", ordered);
                return changed(account);
            });
        });

        server.route("/discovery/remove_search_entries", request -> {
            JSONArray ids = request.json().optJSONArray("ids");
            if (ids == null) {
                throw new BackendServer.ApiError(-7301, "ids is required");
            }
            return entries.update(request, account -> {
                JSONArray active = array(account, "active");
                JSONArray recoverable = array(account, "recoverable");
                for (int i = 0; i < ids.length(); i++) {
                    int at = indexOf(active, ids.getLong(i));
                    if (at >= 0) {
                        recoverable.put(active.getJSONObject(at));
                        active.remove(at);
                    }
                }
                return changed(account);
            });
        });
    }

    private static JSONArray array(JSONObject account, String key) throws Exception {
        JSONArray list = account.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            account.put(key, list);
        }
        return list;
    }

    private static int indexOf(JSONArray list, long id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optLong("id") == id) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject changed(JSONObject account) throws Exception {
        account.put("revision", account.optLong("revision") + 1);
        return new JSONObject().put("data", list(account));
    }

    private static JSONObject list(JSONObject account) throws Exception {
        return new JSONObject()
                .put("activeEntries", array(account, "active"))
                .put("recoverableEntries", array(account, "recoverable"))
                .put("maxActiveCount", MAX_ACTIVE)
                .put("revision", account.optLong("revision"));
    }
}
