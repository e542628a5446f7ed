/*
 * Part of the backend stand-in (see BackendServer): the app's startup config and the user's own AI
 * keys.
 *
 * /common/startup_conf {appId} -> the app config (com.lanmerex.config.AppConfig's Holder), read from
 *   startup_conf.json: translatorConf {messageTranslators, senderTranslators, correctTranslators},
 *   each a list of {display, id, accRate, transType, aiType} (transType 1 AI, 2 the user's own AI);
 *   supportConf {supportUrl} (the settings tab's Support row; a path is answered
 *   as a page of this server).
 * /ai/set_info {key, aiType, withInfoList} -> {isSuccess, aiInfoList}: keeps the key for that own
 *   AI in profile.json (so /user/profile's aiInfo.selfAiList says which own AIs have a key) and
 *   answers the account's own AI list, one {aiType, name, description, enable} for each own AI of
 *   startup_conf.json (enable: a key is set). The key itself is not checked against any AI service
 *   (a plain stand-in): a blank key or one with spaces is refused (-8311), as is an aiType that is
 *   no own AI (-8312).
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class AiKeyEndpoints {

    private AiKeyEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile profile = new StateFile(server, "profile.json");

        server.route("/common/startup_conf", request -> {
            JSONObject conf = server.readData("startup_conf.json");
            // A support page given as a path lies on this server.
            JSONObject support = conf.optJSONObject("supportConf");
            if (support != null && support.optString("supportUrl").startsWith("/")) {
                support.put("supportUrl", server.baseUrl() + support.getString("supportUrl"));
            }
            return conf;
        });

        server.route("/ai/set_info", request -> {
            JSONObject body = request.json();
            String key = body.optString("key", "");
            int aiType = body.optInt("aiType", -1);
            if (key.trim().isEmpty() || !key.equals(key.replaceAll("\\s", ""))) {
                throw new BackendServer.ApiError(-8311, "invalid key");
            }
            JSONArray ownAis = ownAis(server.readData("startup_conf.json"));
            if (!hasType(ownAis, aiType)) {
                throw new BackendServer.ApiError(-8312, "unknown aiType " + aiType);
            }
            JSONArray list = (JSONArray) profile.update(request, account -> {
                JSONObject keys = account.optJSONObject("aiKeys");
                if (keys == null) {
                    keys = new JSONObject();
                    account.put("aiKeys", keys);
                }
                keys.put(String.valueOf(aiType), key);
                JSONArray infos = new JSONArray();
                for (int i = 0; i < ownAis.length(); i++) {
                    JSONObject ai = ownAis.getJSONObject(i);
                    infos.put(new JSONObject(ai.toString()).put("enable", keys.has(String.valueOf(ai.getInt("aiType")))));
                }
                JSONObject aiInfo = account.optJSONObject("aiInfo");
                if (aiInfo == null) {
                    aiInfo = new JSONObject();
                    account.put("aiInfo", aiInfo);
                }
                aiInfo.put("selfAiList", infos);
                return infos;
            });
            JSONObject data = new JSONObject().put("isSuccess", true);
            if (body.optBoolean("withInfoList")) {
                data.put("aiInfoList", list);
            }
            return data;
        });
    }

    /** The own AIs (transType 2) of the translator lists, once per aiType, as {aiType, name, description}. */
    private static JSONArray ownAis(JSONObject config) throws org.json.JSONException {
        JSONArray result = new JSONArray();
        JSONObject conf = config.optJSONObject("translatorConf");
        if (conf == null) {
            return result;
        }
        for (String list : new String[]{"messageTranslators", "senderTranslators", "correctTranslators"}) {
            JSONArray translators = conf.optJSONArray(list);
            for (int i = 0; translators != null && i < translators.length(); i++) {
                JSONObject t = translators.getJSONObject(i);
                if (t.optInt("transType") == 2 && !hasType(result, t.optInt("aiType"))) {
                    result.put(new JSONObject().put("aiType", t.optInt("aiType")).put("name", t.optString("display"))
                            .put("description", t.optString("description", "")));
                }
            }
        }
        return result;
    }

    private static boolean hasType(JSONArray ais, int aiType) throws org.json.JSONException {
        for (int i = 0; i < ais.length(); i++) {
            if (ais.getJSONObject(i).optInt("aiType") == aiType) {
                return true;
            }
        }
        return false;
    }
}
