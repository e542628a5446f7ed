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
 *   hasMore}: a session passes a filter attr when its value (or one of its tags) is listed.
 * /discovery/search {query, category, verified, offset, limit} -> {sessions: [{category,
 *   sessionList}], next, hasMore}: words of the query all found in name, description, link or
 *   tags; an empty category searches every category.
 * /message/like {file} -> {fid, success}: one like per message (groupId, msgId); a new one gets a
 *   fid. /message/get_likes {fromId, limit} -> {files, hasMore, nextId}: newest first, from the
 *   like after fromId. /message/cancel_likes {fileIds} -> {success}.
 * Errors: -7201 bad request, -7202 no such category.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class DiscoveryEndpoints {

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
                if (passes(s, filter)) {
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

        server.route("/discovery/search", request -> {
            JSONObject body = request.json();
            JSONObject data = server.readData("discovery.json");
            String category = body.optString("category");
            if (!category.isEmpty()) {
                checkCategory(data, category);
            }
            String[] words = body.optString("query").toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<JSONObject> hits = new ArrayList<>();
            for (Object o : items(data.getJSONArray("sessions"))) {
                JSONObject s = (JSONObject) o;
                if ((category.isEmpty() || category.equals(s.optString("category")))
                        && (!body.optBoolean("verified") || s.optBoolean("verified"))
                        && matches(s, words)) {
                    hits.add(s);
                }
            }
            return page(hits, body, hits::size, (from, to) -> {
                JSONArray groups = new JSONArray();
                JSONObject byCategory = new JSONObject();
                for (JSONObject s : hits.subList(from, to)) {
                    String c = s.optString("category");
                    if (!byCategory.has(c)) {
                        JSONObject g = new JSONObject().put("category", c).put("sessionList", new JSONArray());
                        byCategory.put(c, g);
                        groups.put(g);
                    }
                    byCategory.getJSONObject(c).getJSONArray("sessionList").put(session(s));
                }
                return groups;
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

    private static boolean passes(JSONObject s, JSONObject filter) {
        if (filter == null) {
            return true;
        }
        for (java.util.Iterator<String> it = filter.keys(); it.hasNext(); ) {
            String attr = it.next();
            JSONArray wanted = filter.optJSONArray(attr);
            if (wanted == null || wanted.length() == 0) {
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

    private static boolean matches(JSONObject s, String[] words) {
        String text = (s.optString("name") + " " + s.optString("desc") + " " + s.optString("linkName") + " "
                + String.join(" ", valuesOf(s, "tag"))).toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (!w.isEmpty() && !text.contains(w)) {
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
}
