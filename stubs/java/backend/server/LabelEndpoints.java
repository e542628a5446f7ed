/*
 * Part of the backend stand-in (see BackendServer): the app's labels ("bundles") of chats and
 * users, unit remarks, banned units and user reports, kept per account in labels.json in the
 * server's own folder.
 *
 * /bundle/get {bundleType, withUnit, withInitCheck} -> {bundleList, unitList}; withInitCheck makes
 *   the type's default bundle when it has none.
 * /bundle/create {bundleType, name} -> {bundleId}
 * /bundle/modify {bundleType, bundleList} -> {bundleList}: the full ordered list (rename, reorder;
 *   a bundle left out is deleted with its units, the default one can't be).
 * /bundle/unit_add {bundleType, unit} -> {unit}; /bundle/units_update {units} -> {success}: a unit
 *   goes into its bundleId (0 or less takes it out of every bundle; unit_add then puts it in the
 *   type's default bundle).
 * /bundle/units_remove {bundleType, unitIds} -> {success}
 * /common/unit_info {id, bundleType} -> {bundleUnitInfo, bannedInfo, remarkInfo}
 * /user/set_unit_remark {remarkInfo} -> {success}
 * /user/set_ban_unit {banType, unit} and /user/unset_ban_unit {unitId, banType} -> {bannedList}
 * /user/report_user {target, report} -> {data: {success}}
 * Errors: -7001 bad name, -7002 bad request, -7003 no such bundle, -7004 default bundle kept.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class LabelEndpoints {

    private LabelEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile state = new StateFile(server, "labels.json");

        server.route("/bundle/get", request -> {
            JSONObject body = request.json();
            int type = body.optInt("bundleType");
            return state.update(request, account -> {
                JSONArray bundles = ofType(array(account, "bundles"), type);
                if (body.optBoolean("withInitCheck") && bundles.length() == 0) {
                    bundles.put(defaultBundle(account, type));
                }
                JSONObject data = new JSONObject().put("bundleList", sorted(bundles));
                if (body.optBoolean("withUnit")) {
                    JSONArray units = new JSONArray();
                    for (Object o : items(ofType(array(account, "units"), type))) {
                        units.put(withBundleName(account, (JSONObject) o));
                    }
                    data.put("unitList", units);
                }
                return data;
            });
        });

        server.route("/bundle/create", request -> {
            JSONObject body = request.json();
            int type = body.optInt("bundleType");
            String name = body.optString("name", "").trim();
            return state.update(request, account -> {
                JSONArray bundles = ofType(array(account, "bundles"), type);
                checkName(bundles, name, -1);
                JSONObject bundle = newBundle(account, type, bundles.length(), name, false);
                array(account, "bundles").put(bundle);
                return new JSONObject().put("bundleId", bundle.getInt("id"));
            });
        });

        server.route("/bundle/modify", request -> {
            JSONObject body = request.json();
            int type = body.optInt("bundleType");
            JSONArray wanted = body.optJSONArray("bundleList");
            if (wanted == null) {
                throw new BackendServer.ApiError(-7002, "bundleList is required");
            }
            return state.update(request, account -> {
                JSONArray all = array(account, "bundles");
                JSONArray kept = new JSONArray();
                for (int i = 0; i < wanted.length(); i++) {
                    JSONObject w = wanted.getJSONObject(i);
                    JSONObject bundle = find(all, type, w.optInt("id"));
                    if (bundle == null) {
                        throw new BackendServer.ApiError(-7003, "no such bundle: " + w.optInt("id"));
                    }
                    String name = w.optString("name", "").trim();
                    checkName(kept, name, bundle.getInt("id"));
                    kept.put(bundle.put("name", name).put("idx", i));
                }
                JSONArray rest = new JSONArray();
                for (Object o : items(all)) {
                    JSONObject b = (JSONObject) o;
                    if (b.getInt("bundleType") != type) {
                        rest.put(b);
                    } else if (find(kept, type, b.getInt("id")) == null) {
                        if (b.optBoolean("isDefault")) {
                            throw new BackendServer.ApiError(-7004, "the default bundle can't be removed");
                        }
                        removeUnits(account, u -> u.getInt("bundleType") == type && u.getInt("bundleId") == b.getInt("id"));
                    }
                }
                for (Object o : items(kept)) {
                    rest.put(o);
                }
                account.put("bundles", rest);
                return new JSONObject().put("bundleList", kept);
            });
        });

        server.route("/bundle/unit_add", request -> {
            JSONObject body = request.json();
            JSONObject unit = body.optJSONObject("unit");
            if (unit == null) {
                throw new BackendServer.ApiError(-7002, "unit is required");
            }
            unit.put("bundleType", body.optInt("bundleType", unit.optInt("bundleType")));
            return state.update(request, account -> {
                if (unit.optInt("bundleId") <= 0) {
                    unit.put("bundleId", defaultBundle(account, unit.getInt("bundleType")).getInt("id"));
                }
                putUnit(account, unit);
                return new JSONObject().put("unit", withBundleName(account, unit));
            });
        });

        server.route("/bundle/units_update", request -> {
            JSONArray units = request.json().optJSONArray("units");
            if (units == null) {
                throw new BackendServer.ApiError(-7002, "units is required");
            }
            return state.update(request, account -> {
                for (int i = 0; i < units.length(); i++) {
                    putUnit(account, units.getJSONObject(i));
                }
                return new JSONObject().put("success", true);
            });
        });

        server.route("/bundle/units_remove", request -> {
            JSONObject body = request.json();
            int type = body.optInt("bundleType");
            JSONArray ids = body.optJSONArray("unitIds");
            if (ids == null) {
                throw new BackendServer.ApiError(-7002, "unitIds is required");
            }
            return state.update(request, account -> {
                removeUnits(account, u -> u.getInt("bundleType") == type && contains(ids, u.getLong("id")));
                return new JSONObject().put("success", true);
            });
        });

        server.route("/common/unit_info", request -> {
            JSONObject body = request.json();
            long id = body.optLong("id");
            return state.update(request, account -> {
                JSONObject data = new JSONObject();
                for (Object o : items(array(account, "units"))) {
                    JSONObject u = (JSONObject) o;
                    if (u.getLong("id") == id && (!body.has("bundleType") || u.getInt("bundleType") == body.optInt("bundleType"))) {
                        data.put("bundleUnitInfo", withBundleName(account, u));
                    }
                }
                JSONArray banned = new JSONArray();
                for (Object o : items(array(account, "banned"))) {
                    JSONObject group = (JSONObject) o;
                    JSONArray mine = new JSONArray();
                    for (Object e : items(group.getJSONArray("bannedUnitList"))) {
                        if (((JSONObject) e).getLong("id") == id) {
                            mine.put(e);
                        }
                    }
                    if (mine.length() > 0) {
                        banned.put(new JSONObject().put("banType", group.getInt("banType")).put("bannedUnitList", mine));
                    }
                }
                data.put("bannedInfo", banned);
                JSONObject remark = object(account, "remarks").optJSONObject(String.valueOf(id));
                data.put("remarkInfo", remark != null ? remark : new JSONObject().put("id", id));
                return data;
            });
        });

        server.route("/user/set_unit_remark", request -> {
            JSONObject remark = request.json().optJSONObject("remarkInfo");
            if (remark == null || !remark.has("id")) {
                throw new BackendServer.ApiError(-7002, "remarkInfo with an id is required");
            }
            return state.update(request, account -> {
                JSONObject remarks = object(account, "remarks");
                if (remark.optString("remarkName", "").isEmpty()) {
                    remarks.remove(String.valueOf(remark.getLong("id")));
                } else {
                    remarks.put(String.valueOf(remark.getLong("id")), remark);
                }
                return new JSONObject().put("success", true);
            });
        });

        server.route("/user/set_ban_unit", request -> {
            JSONObject body = request.json();
            JSONObject unit = body.optJSONObject("unit");
            if (unit == null || !unit.has("id")) {
                throw new BackendServer.ApiError(-7002, "unit with an id is required");
            }
            int banType = body.optInt("banType");
            unit.put("banType", banType);
            return state.update(request, account -> {
                JSONArray list = banGroup(account, banType).getJSONArray("bannedUnitList");
                for (int i = list.length() - 1; i >= 0; i--) {
                    if (list.getJSONObject(i).getLong("id") == unit.getLong("id")) {
                        list.remove(i);
                    }
                }
                list.put(unit);
                return new JSONObject().put("bannedList", array(account, "banned"));
            });
        });

        server.route("/user/unset_ban_unit", request -> {
            JSONObject body = request.json();
            if (!body.has("unitId")) {
                throw new BackendServer.ApiError(-7002, "unitId is required");
            }
            long unitId = body.getLong("unitId");
            int banType = body.optInt("banType");
            return state.update(request, account -> {
                JSONArray list = banGroup(account, banType).getJSONArray("bannedUnitList");
                boolean found = false;
                for (int i = list.length() - 1; i >= 0; i--) {
                    if (list.getJSONObject(i).getLong("id") == unitId) {
                        list.remove(i);
                        found = true;
                    }
                }
                if (!found) {
                    throw new BackendServer.ApiError(-7003, "unit " + unitId + " is not banned");
                }
                return new JSONObject().put("bannedList", array(account, "banned"));
            });
        });

        server.route("/user/report_user", request -> {
            JSONObject body = request.json();
            JSONObject target = body.optJSONObject("target");
            JSONObject report = body.optJSONObject("report");
            if (target == null || report == null || report.optString("reason", "").trim().isEmpty()) {
                throw new BackendServer.ApiError(-7002, "target and a report reason are required");
            }
            return state.update(request, account -> {
                array(account, "reports").put(new JSONObject().put("target", target).put("report", report)
                        .put("time", System.currentTimeMillis() / 1000));
                return new JSONObject().put("data", new JSONObject().put("success", true));
            });
        });
    }

    private interface UnitTest {
        boolean test(JSONObject unit) throws Exception;
    }

    /** The elements of an array, for a for-each loop. */
    static java.util.List<Object> items(JSONArray array) {
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    private static JSONArray array(JSONObject account, String key) throws Exception {
        JSONArray a = account.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            account.put(key, a);
        }
        return a;
    }

    private static JSONObject object(JSONObject account, String key) throws Exception {
        JSONObject o = account.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            account.put(key, o);
        }
        return o;
    }

    private static JSONArray ofType(JSONArray items, int type) {
        JSONArray out = new JSONArray();
        for (Object o : items(items)) {
            if (((JSONObject) o).optInt("bundleType") == type) {
                out.put(o);
            }
        }
        return out;
    }

    private static JSONArray sorted(JSONArray bundles) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (Object o : items(bundles)) {
            list.add((JSONObject) o);
        }
        list.sort((a, b) -> Integer.compare(a.optInt("idx"), b.optInt("idx")));
        return new JSONArray(list);
    }

    private static JSONObject find(JSONArray bundles, int type, int id) {
        for (Object o : items(bundles)) {
            JSONObject b = (JSONObject) o;
            if (b.optInt("bundleType") == type && b.optInt("id") == id) {
                return b;
            }
        }
        return null;
    }

    private static JSONObject newBundle(JSONObject account, int type, int idx, String name, boolean isDefault) throws Exception {
        int id = account.optInt("nextBundleId", 1);
        account.put("nextBundleId", id + 1);
        return new JSONObject().put("bundleType", type).put("id", id).put("idx", idx).put("name", name)
                .put("isDefault", isDefault);
    }

    private static void checkName(JSONArray bundles, String name, int exceptId) throws BackendServer.ApiError {
        if (name.isEmpty() || name.length() > 64) {
            throw new BackendServer.ApiError(-7001, "a bundle name must have 1 to 64 characters");
        }
        for (Object o : items(bundles)) {
            JSONObject b = (JSONObject) o;
            if (b.optInt("id") != exceptId && name.equals(b.optString("name"))) {
                throw new BackendServer.ApiError(-7001, "a bundle named " + name + " exists");
            }
        }
    }

    private static void putUnit(JSONObject account, JSONObject unit) throws Exception {
        if (!unit.has("id")) {
            throw new BackendServer.ApiError(-7002, "a unit needs an id");
        }
        int type = unit.optInt("bundleType");
        long id = unit.getLong("id");
        int bundleId = unit.optInt("bundleId");
        removeUnits(account, u -> u.getInt("bundleType") == type && u.getLong("id") == id);
        if (bundleId <= 0) {
            return;
        }
        if (find(array(account, "bundles"), type, bundleId) == null) {
            throw new BackendServer.ApiError(-7003, "no such bundle: " + bundleId);
        }
        JSONObject kept = new JSONObject().put("id", id).put("bundleId", bundleId).put("bundleType", type)
                .put("name", unit.optString("name", ""));
        if (unit.has("unitToken") && !unit.isNull("unitToken")) {
            kept.put("unitToken", unit.getLong("unitToken"));
        }
        array(account, "units").put(kept);
    }

    private static void removeUnits(JSONObject account, UnitTest test) throws Exception {
        JSONArray units = array(account, "units");
        for (int i = units.length() - 1; i >= 0; i--) {
            if (test.test(units.getJSONObject(i))) {
                units.remove(i);
            }
        }
    }

    private static JSONObject withBundleName(JSONObject account, JSONObject unit) throws Exception {
        JSONObject out = new JSONObject(unit.toString());
        JSONObject bundle = find(array(account, "bundles"), unit.optInt("bundleType"), unit.optInt("bundleId"));
        if (bundle != null) {
            out.put("bundleName", bundle.getString("name"));
        }
        return out;
    }

    /** The type's default bundle, made when the type has none. */
    private static JSONObject defaultBundle(JSONObject account, int type) throws Exception {
        for (Object o : items(ofType(array(account, "bundles"), type))) {
            if (((JSONObject) o).optBoolean("isDefault")) {
                return (JSONObject) o;
            }
        }
        JSONObject def = newBundle(account, type, 0, "Default", true);
        array(account, "bundles").put(def);
        return def;
    }

    private static JSONObject banGroup(JSONObject account, int banType) throws Exception {
        JSONArray banned = array(account, "banned");
        for (Object o : items(banned)) {
            JSONObject g = (JSONObject) o;
            if (g.getInt("banType") == banType) {
                return g;
            }
        }
        JSONObject g = new JSONObject().put("banType", banType).put("bannedUnitList", new JSONArray());
        banned.put(g);
        return g;
    }

    private static boolean contains(JSONArray ids, long id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optLong(i) == id) {
                return true;
            }
        }
        return false;
    }
}
