/*
 * Part of the backend stand-in (see BackendServer): the explore catalogue of public channels,
 * groups and bots, read from discovery.json in the seed folder, and the liked feed videos, kept per
 * account in likes.json in the server's own folder.
 *
 * /discovery/explore {transLang} -> {categories: {<name>: {sessions, filter}}}: each category with
 *   its first sessions and its filter options (attr -> values found in its sessions).
 * /discovery/timeline_explore -> the same for the categories marked "timeline".
 * /discovery/category_filter {language, category} -> {tabs: [{attr, name, options, multiple,
 *   displayAll}]}; the caller's language comes first among the language options.
 * /discovery/category {category, filter: {attr: [values]}, offset, limit} -> {sessions, next,
 *   hasMore}: a session passes a filter attr when its value (or one of its tags) is listed; the
 *   attr's displayAll value ("All topics") or an empty list filters nothing.
 * /discovery/search {query, category, verified, offset, limit} -> {sessions: [{category,
 *   sessionList}], next, hasMore}. A session matches when the query occurs, ignoring case, in its
 *   name, link name, description or a tag; verified true keeps verified ones only. Hits are ordered
 *   by member count, most first. Category "all" (or empty) answers a preview: up to three hits of
 *   each category (channel, group, bot, in that order); any other category answers that category's
 *   hits from offset, at most limit of them, with next = the offset after them.
 * /discovery/session_update {linkname, updateStat} -> {success}: counts the updates of a session in
 *   discovery_stats.json in the server's own folder; an unknown link name answers success false.
 * /message/like {file} -> {fid, success}: one like per message (groupId, msgId); a new one gets a
 *   fid. /message/get_likes {fromId, limit} -> {files, hasMore, nextId}: newest first, from the
 *   like after fromId. /message/cancel_likes {fileIds} -> {success}.
 * Errors: -7201 bad request, -7202 no such category; search: -8001 empty query, -8002 unknown category.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class DiscoveryEndpoints {

    static final List<String> CATEGORIES = Arrays.asList("channel", "group", "bot");
    static final int PREVIEW = 3;

    /** Sessions a category shows on the explore page. */
    static final int EXPLORE_SESSIONS = 6;

    private DiscoveryEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile likes = new StateFile(server, "likes.json");

        server.route("/discovery/explore", request -> explore(server.readData("discovery.json"), false));
        server.route("/discovery/timeline_explore", request -> explore(server.readData("discovery.json"), true));

        server.route("/discovery/category_filter", request -> {
            JSONObject body = request.json();
            JSONObject data = server.readData("discovery.json");
            String category = body.optString("category");
            checkCategory(data, category);
            List<JSONObject> sessions = ofCategory(data, category);
            JSONArray tabs = new JSONArray();
            for (Object o : items(data.getJSONArray("filters"))) {
                JSONObject f = (JSONObject) o;
                String attr = f.getString("attr");
                List<String> options = new ArrayList<>(values(sessions, attr));
                String lang = body.optString("language");
                if (attr.equals("language") && options.remove(lang)) {
                    options.add(0, lang);
                }
                if (options.isEmpty()) {
                    continue;
                }
                tabs.put(new JSONObject().put("attr", attr).put("name", f.optString("name", attr))
                        .put("options", new JSONArray(options)).put("multiple", f.optBoolean("multiple"))
                        .put("displayAll", f.optString("displayAll")));
            }
            return new JSONObject().put("tabs", tabs);
        });

        server.route("/discovery/category", request -> {
            JSONObject body = request.json();
            JSONObject data = server.readData("discovery.json");
            String category = body.optString("category");
            checkCategory(data, category);
            JSONObject filter = body.optJSONObject("filter");
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject s : ofCategory(data, category)) {
                if (passes(data, s, filter)) {
                    hits.add(s);
                }
            }
            return page(hits, body, hits::size, (from, to) -> {
                JSONArray out = new JSONArray();
                for (JSONObject s : hits.subList(from, to)) {
                    out.put(session(s));
                }
                return out;
            });
        });

        StateFile stats = new StateFile(server, "discovery_stats.json");

        server.route("/discovery/search", request -> {
            JSONObject body = request.json();
            String query = body.optString("query", "").trim();
            String category = body.optString("category", "all");
            if (category.isEmpty()) {
                category = "all";
            }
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

        server.route("/message/like", request -> {
            JSONObject file = request.json().optJSONObject("file");
            if (file == null) {
                throw new BackendServer.ApiError(-7201, "file is required");
            }
            return likes.update(request, account -> {
                JSONArray list = account.optJSONArray("likes");
                if (list == null) {
                    list = new JSONArray();
                    account.put("likes", list);
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject f = list.getJSONObject(i);
                    if (f.optLong("groupId") == file.optLong("groupId") && f.optInt("msgId") == file.optInt("msgId")) {
                        return new JSONObject().put("fid", f.getString("fid")).put("success", true);
                    }
                }
                int seq = account.optInt("seq") + 1;
                account.put("seq", seq);
                String fid = "like" + seq;
                file.put("fid", fid);
                file.put("ct", System.currentTimeMillis() / 1000);
                list.put(file);
                return new JSONObject().put("fid", fid).put("success", true);
            });
        });

        server.route("/message/get_likes", request -> {
            JSONObject body = request.json();
            int limit = body.optInt("limit", 20);
            String fromId = body.optString("fromId", "");
            return likes.update(request, account -> {
                JSONArray list = account.optJSONArray("likes");
                List<JSONObject> newest = new ArrayList<>();
                for (int i = list == null ? -1 : list.length() - 1; i >= 0; i--) {
                    newest.add(list.getJSONObject(i));
                }
                int start = 0;
                if (!fromId.isEmpty() && !"null".equals(fromId)) {
                    for (int i = 0; i < newest.size(); i++) {
                        if (fromId.equals(newest.get(i).optString("fid"))) {
                            start = i + 1;
                        }
                    }
                }
                int end = Math.min(newest.size(), start + Math.max(limit, 1));
                JSONArray files = new JSONArray();
                for (JSONObject f : newest.subList(start, end)) {
                    files.put(f);
                }
                boolean more = end < newest.size();
                return new JSONObject().put("files", files).put("hasMore", more)
                        .put("nextId", end > start ? newest.get(end - 1).optString("fid") : "");
            });
        });

        server.route("/message/cancel_likes", request -> {
            JSONArray ids = request.json().optJSONArray("fileIds");
            if (ids == null) {
                throw new BackendServer.ApiError(-7201, "fileIds is required");
            }
            Set<String> gone = new LinkedHashSet<>();
            for (Object id : items(ids)) {
                gone.add(String.valueOf(id));
            }
            return likes.update(request, account -> {
                JSONArray list = account.optJSONArray("likes");
                JSONArray kept = new JSONArray();
                for (int i = 0; list != null && i < list.length(); i++) {
                    if (!gone.contains(list.getJSONObject(i).optString("fid"))) {
                        kept.put(list.getJSONObject(i));
                    }
                }
                account.put("likes", kept);
                return new JSONObject().put("success", true);
            });
        });
    }

    private static List<Object> items(JSONArray array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.opt(i));
        }
        return out;
    }

    private interface Slice {
        JSONArray of(int from, int to) throws Exception;
    }

    private interface Count {
        int get();
    }

    private static JSONObject page(List<JSONObject> hits, JSONObject body, Count count, Slice slice) throws Exception {
        int offset = Math.max(0, body.optInt("offset"));
        int limit = body.optInt("limit", 20);
        if (limit <= 0) {
            throw new BackendServer.ApiError(-7201, "limit must be positive");
        }
        int from = Math.min(offset, count.get());
        int to = Math.min(count.get(), from + limit);
        return new JSONObject().put("sessions", slice.of(from, to)).put("next", to).put("hasMore", to < count.get());
    }

    private static JSONObject explore(JSONObject data, boolean timeline) throws Exception {
        JSONObject categories = new JSONObject();
        for (Object o : items(data.getJSONArray("categories"))) {
            JSONObject c = (JSONObject) o;
            if (timeline && !c.optBoolean("timeline")) {
                continue;
            }
            List<JSONObject> sessions = ofCategory(data, c.getString("name"));
            JSONArray shown = new JSONArray();
            for (JSONObject s : sessions.subList(0, Math.min(EXPLORE_SESSIONS, sessions.size()))) {
                shown.put(session(s));
            }
            JSONObject filter = new JSONObject();
            for (Object f : items(data.getJSONArray("filters"))) {
                String attr = ((JSONObject) f).getString("attr");
                Set<String> values = values(sessions, attr);
                if (!values.isEmpty()) {
                    filter.put(attr, new JSONArray(values));
                }
            }
            categories.put(c.getString("name"), new JSONObject().put("sessions", shown).put("filter", filter));
        }
        return new JSONObject().put("categories", categories);
    }

    private static void checkCategory(JSONObject data, String category) throws Exception {
        for (Object o : items(data.getJSONArray("categories"))) {
            if (((JSONObject) o).getString("name").equals(category)) {
                return;
            }
        }
        throw new BackendServer.ApiError(-7202, "no such category: " + category);
    }

    private static List<JSONObject> ofCategory(JSONObject data, String category) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : items(data.getJSONArray("sessions"))) {
            if (category.equals(((JSONObject) o).optString("category"))) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    /** The values of attr over the sessions, in first-seen order; "tag" reads each session's tags. */
    private static Set<String> values(List<JSONObject> sessions, String attr) {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject s : sessions) {
            out.addAll(valuesOf(s, attr));
        }
        return out;
    }

    private static List<String> valuesOf(JSONObject s, String attr) {
        List<String> out = new ArrayList<>();
        JSONArray many = s.optJSONArray(attr.equals("tag") ? "tags" : attr);
        if (many != null) {
            for (Object v : items(many)) {
                out.add(String.valueOf(v));
            }
        } else if (s.has(attr)) {
            out.add(s.optString(attr));
        }
        return out;
    }

    private static boolean passes(JSONObject data, JSONObject s, JSONObject filter) throws JSONException {
        if (filter == null) {
            return true;
        }
        for (java.util.Iterator<String> it = filter.keys(); it.hasNext(); ) {
            String attr = it.next();
            JSONArray wanted = filter.optJSONArray(attr);
            if (wanted == null || wanted.length() == 0 || isDisplayAll(data, attr, wanted)) {
                continue;
            }
            List<String> have = valuesOf(s, attr);
            boolean any = false;
            for (Object w : items(wanted)) {
                any |= have.contains(String.valueOf(w));
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** A session as the app reads it (SessionSt). */
    private static JSONObject session(JSONObject s) throws Exception {
        return new JSONObject()
                .put("localId", s.getString("localId"))
                .put("name", s.optString("name"))
                .put("nameTrans", "")
                .put("imgAvatar", new JSONObject().put("url", s.optString("img")))
                .put("memberCnt", s.optInt("memberCnt"))
                .put("desc", s.optString("desc"))
                .put("descTrans", "")
                .put("tags", new JSONArray(valuesOf(s, "tag")))
                .put("tagsTrans", new JSONArray())
                .put("linkName", s.optString("linkName"))
                .put("verified", s.optBoolean("verified"))
                .put("category", s.optString("category"));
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

    /** True when wanted holds the "all" value of attr's filter (its displayAll), which filters nothing. */
    private static boolean isDisplayAll(JSONObject data, String attr, JSONArray wanted) throws JSONException {
        for (Object o : items(data.getJSONArray("filters"))) {
            JSONObject f = (JSONObject) o;
            String all = f.optString("displayAll");
            if (f.getString("attr").equals(attr) && !all.isEmpty()) {
                for (Object w : items(wanted)) {
                    if (all.equals(String.valueOf(w))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
