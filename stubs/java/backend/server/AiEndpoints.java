/*
 * Part of the backend stand-in (see BackendServer): AI translation with a server quota, answered as
 * server-sent events. The translation itself is a plain stand-in (no model runs here); the stream,
 * the quota events and the limit keep the shape the app reads.
 *
 * /ai/translate {id, content, targetLanguage, keyList} -> text/event-stream:
 *   "info" {remainCount}: uses one of the account's translations for translator id; the quota is
 *     translateQuota in ai.json, counted per account (G-Token's user) and translator in ai_quota.json in the
 *     server's own folder. Once it is used up, remainCount is -1 and nothing else follows.
 *   "message" {choices:[{delta:{content}}]} chunks, word by word, of "[<targetLanguage>] <content>"
 *     (the placeholders of keyList stay as they are), then "message" [DONE].
 *   "error" {err_code, toast}: -8301 no content, -8302 no target language (no quota used).
 * /ai/correct: the same for the AI correction of a translation (its own quota, correctUsed).
 * /ai/prompt -> {msgSummary: {sysPrompt, userPrompt}} (each {prompt, placeholders}) from ai.json.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class AiEndpoints {

    private AiEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile quota = new StateFile(server, "ai_quota.json");

        // /ai/prompt {} -> {msgSummary: {sysPrompt, userPrompt}}: the unread-summary prompts of
        // ai.json's msgSummary, each {prompt, placeholders}; no msgSummary there answers {}.
        server.route("/ai/prompt", request -> {
            JSONObject prompts = server.readData("ai.json").optJSONObject("msgSummary");
            JSONObject data = new JSONObject();
            if (prompts != null) {
                data.put("msgSummary", prompts);
            }
            return data;
        });

        server.route("/ai/translate", request -> translate(server, quota, request, "translateUsed"));
        server.route("/ai/correct", request -> translate(server, quota, request, "correctUsed"));
    }

    private static BackendServer.RawReply translate(BackendServer server, StateFile quota, BackendServer.Request request, String usedKey) throws Exception {
        JSONObject body = request.json();
        String content = body.optString("content", "");
        String lang = body.optString("targetLanguage", "").trim();
        StringBuilder stream = new StringBuilder();
        if (content.trim().isEmpty()) {
            return events(event(stream, "error", new JSONObject().put("err_code", -8301).put("toast", "content is required").toString()));
        }
        if (lang.isEmpty()) {
            return events(event(stream, "error", new JSONObject().put("err_code", -8302).put("toast", "targetLanguage is required").toString()));
        }
        int limit = server.readData("ai.json").optInt("translateQuota", 10);
        String translator = String.valueOf(body.optInt("id"));
        int remain = (Integer) quota.update(request, account -> {
            JSONObject used = account.optJSONObject(usedKey);
            if (used == null) {
                used = new JSONObject();
                account.put(usedKey, used);
            }
            int count = used.optInt(translator);
            if (count >= limit) {
                return -1;
            }
            used.put(translator, count + 1);
            return limit - count - 1;
        });
        event(stream, "info", new JSONObject().put("remainCount", remain).toString());
        if (remain >= 0) {
            String[] words = ("[" + lang + "] " + content).split("(?<= )");
            for (String word : words) {
                JSONObject delta = new JSONObject().put("content", word);
                JSONObject choice = new JSONObject().put("index", 0).put("delta", delta);
                event(stream, "message", new JSONObject().put("choices", new JSONArray().put(choice)).toString());
            }
            event(stream, "message", "[DONE]");
        }
        return events(stream);
    }

    private static StringBuilder event(StringBuilder stream, String name, String data) {
        return stream.append("event: ").append(name).append('\n').append("data: ").append(data).append("\n\n");
    }

    private static BackendServer.RawReply events(StringBuilder stream) {
        return new BackendServer.RawReply(200, "text/event-stream", stream.toString().getBytes(StandardCharsets.UTF_8));
    }
}
