/*
 * Part of the backend stand-in (see BackendServer): the AI chat analysis with a server quota. The
 * analysis itself is a plain stand-in (no model runs here): it groups the prompt's message lines
 * by sender; the quota, the token and the chat-completion answer keep the shape the app reads.
 *
 * /ai/msg_summary {chatId, msgCount} -> {token, msgSummaryInfo {enable, remainCount, limitCount}}:
 *   uses one of the account's analyses (summaryQuota in ai.json, kept per account (G-Token's user) as
 *   aiInfo.msgSummaryInfo in profile.json, so /user/profile reports it too) and hands out a token
 *   for one chat-completion call. -8321 no messages; -8322 no analyses left.
 * /ai/openai/v1/chat/completions (Authorization: Bearer <token>) {messages, response_format} ->
 *   {choices: [{index, message {role, content}}]}, the content a JSON object {summary, topics:
 *   [{title, content, uids, msgCount}]} read from the user message's lines "<uid> <name>: <text>"
 *   (one topic per sender, most messages first). -8323 unknown or used token.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AiSummaryEndpoints {

    private AiSummaryEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile profile = new StateFile(server, "profile.json");
        Set<String> tokens = ConcurrentHashMap.newKeySet();

        server.route("/ai/msg_summary", request -> {
            JSONObject body = request.json();
            if (body.optInt("msgCount") <= 0) {
                throw new BackendServer.ApiError(-8321, "no messages to analyse");
            }
            int limit = server.readData("ai.json").optInt("summaryQuota", 5);
            JSONObject info = (JSONObject) profile.update(request, account -> {
                JSONObject aiInfo = account.optJSONObject("aiInfo");
                if (aiInfo == null) {
                    aiInfo = new JSONObject();
                    account.put("aiInfo", aiInfo);
                }
                JSONObject summary = aiInfo.optJSONObject("msgSummaryInfo");
                if (summary == null) {
                    summary = new JSONObject().put("enable", true).put("remainCount", limit).put("limitCount", limit);
                }
                int remain = summary.optInt("remainCount");
                if (remain <= 0) {
                    return null;
                }
                summary.put("remainCount", remain - 1);
                aiInfo.put("msgSummaryInfo", summary);
                return summary;
            });
            if (info == null) {
                throw new BackendServer.ApiError(-8322, "no analyses left");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return new JSONObject().put("token", token).put("msgSummaryInfo", info);
        });

        server.route("/ai/openai/v1/chat/completions", request -> {
            String auth = request.headers.getOrDefault("authorization", "");
            String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
            if (!tokens.remove(token)) {
                throw new BackendServer.ApiError(-8323, "invalid token");
            }
            JSONArray messages = request.json().optJSONArray("messages");
            String user = "";
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                if ("user".equals(message.optString("role"))) {
                    user = message.optString("content");
                }
            }
            JSONObject answer = analyse(user);
            JSONObject message = new JSONObject().put("role", "assistant").put("content", answer.toString());
            return new JSONObject().put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)));
        });
    }

    /** The stand-in's analysis of the lines "<uid> <name>: <text>": one topic per sender. */
    static JSONObject analyse(String prompt) throws org.json.JSONException {
        Map<Long, List<String>> bySender = new LinkedHashMap<>();
        Map<Long, String> names = new LinkedHashMap<>();
        int total = 0;
        for (String line : prompt.split("\n")) {
            int space = line.indexOf(' ');
            int colon = line.indexOf(": ");
            if (space <= 0 || colon < space) {
                continue;
            }
            long uid;
            try {
                uid = Long.parseLong(line.substring(0, space));
            } catch (NumberFormatException e) {
                continue;
            }
            names.put(uid, line.substring(space + 1, colon));
            bySender.computeIfAbsent(uid, k -> new ArrayList<>()).add(line.substring(colon + 2));
            total++;
        }
        List<Map.Entry<Long, List<String>>> senders = new ArrayList<>(bySender.entrySet());
        senders.sort((a, b) -> b.getValue().size() - a.getValue().size());
        JSONArray topics = new JSONArray();
        for (Map.Entry<Long, List<String>> sender : senders) {
            topics.put(new JSONObject()
                    .put("title", names.get(sender.getKey()))
                    .put("content", String.join(" ", sender.getValue()))
                    .put("uids", new JSONArray().put(sender.getKey()))
                    .put("msgCount", sender.getValue().size()));
        }
        String summary = total + " messages from " + senders.size() + (senders.size() == 1 ? " person" : " people")
                + (senders.isEmpty() ? "." : "; most from " + names.get(senders.get(0).getKey()) + ".");
        return new JSONObject().put("summary", summary).put("topics", topics);
    }
}
