/*
 * Part of the backend stand-in (see BackendServer): the search over public channels, groups and
 * bots of the Discover pages, over the sessions in discovery.json (seed data).
 *
 * /discovery/search {query, category, verified, offset, limit} -> {sessions: [{category,
 *   sessionList}], next, hasMore}. A session matches when the query occurs, ignoring case, in its
 *   name, link name, description or a tag; verified true keeps verified ones only. Hits are ordered
 *   by member count, most first. Category "all" answers a preview: up to three hits of each
 *   category (channel, group, bot, in that order) and never more; any other category answers that
 *   category's hits from offset, at most limit of them, with next = the offset after them.
 * /discovery/session_update {linkname, updateStat} -> {success}: counts the updates of a session in
 *   discovery_stats.json in the server's own folder; an unknown link name answers success false.
 * Errors: -8001 empty query, -8002 unknown category.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class DiscoveryEndpoints {

    static final List<String> CATEGORIES = Arrays.asList("channel", "group", "bot");
    static final int PREVIEW = 3;

    private DiscoveryEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile stats = new StateFile(server, "discovery_stats.json");

        server.route("/discovery/search", request -> {
            JSONObject body = request.json();
            String query = body.optString("query", "").trim();
            String category = body.optString("category", "all");
            boolean verified = body.optBoolean("verified");
            int offset = Math.max(0, body.optInt("offset"));
            int limit = body.optInt("limit", 20);
            if (limit <= 0) {
                limit = 20;
            }
            if (query.isEmpty()) {
                throw new BackendServer.ApiError(-8001, "query is required");
            }
            if (!"all".equals(category) && !CATEGORIES.contains(category)) {
                throw new BackendServer.ApiError(-8002, "unknown category: " + category);
            }
            JSONArray all = server.readData("discovery.json").getJSONArray("sessions");
            JSONArray groups = new JSONArray();
            int next = offset;
            boolean hasMore = false;
            if ("all".equals(category)) {
                for (String c : CATEGORIES) {
                    List<JSONObject> hits = hits(all, query, c, verified);
                    if (!hits.isEmpty()) {
                        groups.put(group(c, hits.subList(0, Math.min(PREVIEW, hits.size()))));
                    }
                }
            } else {
                List<JSONObject> hits = hits(all, query, category, verified);
                int end = Math.min(hits.size(), offset + limit);
                if (offset < end) {
                    groups.put(group(category, hits.subList(offset, end)));
                    next = end;
                }
                hasMore = end < hits.size();
            }
            return new JSONObject().put("sessions", groups).put("next", next).put("hasMore", hasMore);
        });

        server.route("/discovery/session_update", request -> {
            JSONObject body = request.json();
            String link = body.optString("linkname", "");
            JSONArray all = server.readData("discovery.json").getJSONArray("sessions");
            boolean known = false;
            for (int i = 0; i < all.length(); i++) {
                known |= link.equalsIgnoreCase(all.getJSONObject(i).optString("linkName"));
            }
            if (!known) {
                return new JSONObject().put("success", false);
            }
            return stats.update(request, account -> {
                JSONObject counts = account.optJSONObject("updates");
                if (counts == null) {
                    counts = new JSONObject();
                    account.put("updates", counts);
                }
                String key = link.toLowerCase(Locale.ROOT);
                counts.put(key, counts.optInt(key) + 1);
                account.put("lastUpdateStat", body.optInt("updateStat"));
                return new JSONObject().put("success", true);
            });
        });
    }

    private static List<JSONObject> hits(JSONArray all, String query, String category, boolean verifiedOnly) throws JSONException {
        String q = query.toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!category.equals(s.optString("category")) || (verifiedOnly && !s.optBoolean("verified"))) {
                continue;
            }
            boolean match = contains(s.optString("name"), q) || contains(s.optString("linkName"), q)
                    || contains(s.optString("desc"), q);
            JSONArray tags = s.optJSONArray("tags");
            for (int t = 0; !match && tags != null && t < tags.length(); t++) {
                match = contains(tags.optString(t), q);
            }
            if (match) {
                hits.add(s);
            }
        }
        hits.sort((a, b) -> Integer.compare(b.optInt("memberCnt"), a.optInt("memberCnt")));
        return hits;
    }

    private static boolean contains(String text, String lowerQuery) {
        return text.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }

    private static JSONObject group(String category, List<JSONObject> sessions) throws JSONException {
        return new JSONObject().put("category", category).put("sessionList", new JSONArray(sessions));
    }
}
