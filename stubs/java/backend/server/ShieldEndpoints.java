/*
 * Part of the backend stand-in (see BackendServer): the keyword shield's plans ("rules") with their
 * mask words and target chats, the shield switch of the user config and the ad filter, kept per
 * account in shield.json in the server's own folder.
 *
 * A plan: {ruleId, idx, status (1 on), recommend, updateT, maskwords, entityInfo {dialogFlag, entityIds}}.
 * /maskword/get_rules {fromId, limit} -> {enable, maskType, updateT, upgradeList, hasMore, nextId}
 * /maskword/create_rule -> {rule}: an empty plan that is on
 * /maskword/merge_rule {maskwords (or words), entityInfo (or entity)} -> {rule}: the words join the plan with the same
 *   targets, or a new plan
 * /maskword/update_rule {idx, ruleId, status}, /maskword/update_words {idx, ruleId, recommend,
 *   maskwords}, /maskword/update_entities {idx, ruleId, entityInfo} -> {rule}
 * /maskword/remove_rules {idxList} -> {ruleList}: the plans left
 * /user/update_config {maskwordConf {maskType, enable}} -> {success}
 * /maskword/get_adfilter, /maskword/update_adfilter {enabled, excludedPeers, includedPeers}
 *   -> {enabled, excludedPeers, includedPeers, updateT}
 * Words are trimmed, empty ones dropped and repeats kept once. Errors: -7101 bad request, -7102 no
 * such plan.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ShieldEndpoints {

    private ShieldEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile state = new StateFile(server, "shield.json");

        server.route("/maskword/get_rules", request -> {
            JSONObject body = request.json();
            long fromId = body.optLong("fromId", 0);
            int limit = body.optInt("limit", Integer.MAX_VALUE);
            return state.update(request, account -> {
                List<Object> rules = LabelEndpoints.items(rules(account));
                rules.sort((a, b) -> Integer.compare(((JSONObject) a).optInt("ruleId"), ((JSONObject) b).optInt("ruleId")));
                JSONArray page = new JSONArray();
                boolean more = false;
                for (Object o : rules) {
                    JSONObject r = (JSONObject) o;
                    if (r.getInt("ruleId") <= fromId) {
                        continue;
                    }
                    if (page.length() == limit) {
                        more = true;
                        break;
                    }
                    page.put(r);
                }
                JSONObject config = config(account);
                JSONObject data = new JSONObject()
                        .put("enable", config.optInt("enable", 0))
                        .put("maskType", config.optInt("maskType", 0))
                        .put("updateT", account.optLong("updateT", 0))
                        .put("upgradeList", page)
                        .put("hasMore", more);
                if (page.length() > 0) {
                    data.put("nextId", page.getJSONObject(page.length() - 1).getInt("ruleId"));
                }
                return data;
            });
        });

        server.route("/maskword/create_rule", request -> state.update(request, account ->
                new JSONObject().put("rule", newRule(account, new JSONArray(), new JSONObject()))));

        server.route("/maskword/merge_rule", request -> {
            JSONObject body = request.json();
            // ShieldManager.mergeWords sends words/entity, the older plan service maskwords/entityInfo.
            JSONArray words = body.has("words") ? body.optJSONArray("words") : body.optJSONArray("maskwords");
            JSONObject entity = entity(body.has("entity") ? body.opt("entity") : body.opt("entityInfo"));
            if (words == null) {
                throw new BackendServer.ApiError(-7101, "maskwords is required");
            }
            return state.update(request, account -> {
                for (Object o : LabelEndpoints.items(rules(account))) {
                    JSONObject r = (JSONObject) o;
                    if (sameTargets(r.getJSONObject("entityInfo"), entity)) {
                        JSONArray all = new JSONArray();
                        for (Object w : LabelEndpoints.items(r.getJSONArray("maskwords"))) {
                            all.put(w);
                        }
                        for (Object w : LabelEndpoints.items(words)) {
                            all.put(w);
                        }
                        r.put("maskwords", cleanWords(all));
                        touch(account, r);
                        return new JSONObject().put("rule", r);
                    }
                }
                return new JSONObject().put("rule", newRule(account, words, entity));
            });
        });

        server.route("/maskword/update_rule", request -> {
            JSONObject body = request.json();
            if (!body.has("status")) {
                throw new BackendServer.ApiError(-7101, "status is required");
            }
            return state.update(request, account -> {
                JSONObject r = findRule(account, body);
                r.put("status", body.getInt("status"));
                touch(account, r);
                return new JSONObject().put("rule", r);
            });
        });

        server.route("/maskword/update_words", request -> {
            JSONObject body = request.json();
            return state.update(request, account -> {
                JSONObject r = findRule(account, body);
                if (body.has("maskwords")) {
                    r.put("maskwords", cleanWords(body.optJSONArray("maskwords")));
                }
                if (body.has("recommend")) {
                    r.put("recommend", body.getInt("recommend"));
                }
                touch(account, r);
                return new JSONObject().put("rule", r);
            });
        });

        server.route("/maskword/update_entities", request -> {
            JSONObject body = request.json();
            return state.update(request, account -> {
                JSONObject r = findRule(account, body);
                r.put("entityInfo", entity(body.opt("entityInfo")));
                touch(account, r);
                return new JSONObject().put("rule", r);
            });
        });

        server.route("/maskword/remove_rules", request -> {
            JSONArray idxList = request.json().optJSONArray("idxList");
            if (idxList == null) {
                throw new BackendServer.ApiError(-7101, "idxList is required");
            }
            return state.update(request, account -> {
                JSONArray rules = rules(account);
                for (int i = rules.length() - 1; i >= 0; i--) {
                    int idx = rules.getJSONObject(i).getInt("idx");
                    for (int k = 0; k < idxList.length(); k++) {
                        if (idxList.optInt(k, Integer.MIN_VALUE) == idx) {
                            rules.remove(i);
                            break;
                        }
                    }
                }
                account.put("updateT", System.currentTimeMillis());
                return new JSONObject().put("ruleList", rules);
            });
        });

        server.route("/user/update_config", request -> {
            JSONObject conf = request.json().optJSONObject("maskwordConf");
            return state.update(request, account -> {
                if (conf != null) {
                    JSONObject config = config(account);
                    if (conf.has("enable")) {
                        config.put("enable", conf.getInt("enable"));
                    }
                    if (conf.has("maskType")) {
                        config.put("maskType", conf.getInt("maskType"));
                    }
                    account.put("updateT", System.currentTimeMillis());
                }
                return new JSONObject().put("success", true);
            });
        });

        server.route("/maskword/get_adfilter", request -> state.update(request, ShieldEndpoints::adFilter));

        server.route("/maskword/update_adfilter", request -> {
            JSONObject body = request.json();
            return state.update(request, account -> {
                JSONObject filter = adFilter(account);
                for (String key : new String[]{"enabled", "excludedPeers", "includedPeers"}) {
                    if (body.has(key) && !body.isNull(key)) {
                        filter.put(key, body.get(key));
                    }
                }
                filter.put("updateT", System.currentTimeMillis());
                return filter;
            });
        });
    }

    private static JSONArray rules(JSONObject account) throws Exception {
        JSONArray a = account.optJSONArray("rules");
        if (a == null) {
            a = new JSONArray();
            account.put("rules", a);
        }
        return a;
    }

    private static JSONObject config(JSONObject account) throws Exception {
        JSONObject c = account.optJSONObject("config");
        if (c == null) {
            c = new JSONObject();
            account.put("config", c);
        }
        return c;
    }

    private static JSONObject adFilter(JSONObject account) throws Exception {
        JSONObject f = account.optJSONObject("adfilter");
        if (f == null) {
            f = new JSONObject().put("enabled", false).put("excludedPeers", new JSONArray())
                    .put("includedPeers", new JSONArray()).put("updateT", 0);
            account.put("adfilter", f);
        }
        return f;
    }

    private static JSONObject newRule(JSONObject account, JSONArray words, JSONObject entity) throws Exception {
        int ruleId = account.optInt("nextRuleId", 1);
        account.put("nextRuleId", ruleId + 1);
        int idx = 0;
        for (Object o : LabelEndpoints.items(rules(account))) {
            idx = Math.max(idx, ((JSONObject) o).getInt("idx") + 1);
        }
        JSONObject rule = new JSONObject().put("ruleId", ruleId).put("idx", idx).put("status", 1)
                .put("recommend", 0).put("maskwords", cleanWords(words)).put("entityInfo", entity);
        touch(account, rule);
        rules(account).put(rule);
        return rule;
    }

    /** The plan named by idx; a ruleId sent along must be that plan's. */
    private static JSONObject findRule(JSONObject account, JSONObject body) throws Exception {
        if (!body.has("idx")) {
            throw new BackendServer.ApiError(-7101, "idx is required");
        }
        int idx = body.getInt("idx");
        for (Object o : LabelEndpoints.items(rules(account))) {
            JSONObject r = (JSONObject) o;
            if (r.getInt("idx") == idx) {
                if (body.has("ruleId") && !body.isNull("ruleId") && body.getInt("ruleId") != r.getInt("ruleId")) {
                    throw new BackendServer.ApiError(-7102, "plan " + idx + " has another ruleId");
                }
                return r;
            }
        }
        throw new BackendServer.ApiError(-7102, "no such plan: " + idx);
    }

    private static void touch(JSONObject account, JSONObject rule) throws Exception {
        long now = System.currentTimeMillis();
        rule.put("updateT", now);
        account.put("updateT", now);
    }

    private static JSONArray cleanWords(JSONArray words) throws BackendServer.ApiError {
        Set<String> set = new LinkedHashSet<>();
        if (words != null) {
            for (int i = 0; i < words.length(); i++) {
                String w = words.optString(i, "").trim();
                if (!w.isEmpty()) {
                    set.add(w);
                }
            }
        }
        return new JSONArray(set);
    }

    /** The targets as sent: an object, or the text of one (a JSONObject put into a JSONObject). */
    private static JSONObject entity(Object value) throws Exception {
        JSONObject in;
        if (value instanceof JSONObject) {
            in = (JSONObject) value;
        } else if (value instanceof String) {
            try {
                in = new JSONObject((String) value);
            } catch (org.json.JSONException e) {
                throw new BackendServer.ApiError(-7101, "entityInfo is not an object");
            }
        } else {
            in = new JSONObject();
        }
        JSONArray ids = new JSONArray();
        JSONArray given = in.optJSONArray("entityIds");
        if (given != null) {
            for (int i = 0; i < given.length(); i++) {
                ids.put(given.getLong(i));
            }
        }
        return new JSONObject().put("dialogFlag", in.optInt("dialogFlag", 0)).put("entityIds", ids);
    }

    private static boolean sameTargets(JSONObject a, JSONObject b) {
        if (a.optInt("dialogFlag") != b.optInt("dialogFlag")) {
            return false;
        }
        JSONArray x = a.optJSONArray("entityIds");
        JSONArray y = b.optJSONArray("entityIds");
        int nx = x == null ? 0 : x.length();
        int ny = y == null ? 0 : y.length();
        if (nx != ny) {
            return false;
        }
        for (int i = 0; i < nx; i++) {
            if (x.optLong(i) != y.optLong(i)) {
                return false;
            }
        }
        return true;
    }
}
