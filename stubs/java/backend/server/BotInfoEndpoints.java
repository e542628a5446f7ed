/*
 * Part of the backend stand-in (see BackendServer): the bot provider settings that PpSyraVan
 * (ForegroundAccountState) refreshes for the signed-in account, which show the tools page's EvraVio
 * row and its guide (PPBotGuideFragment).
 *
 * /evravio/bot_info {userId} -> {bound, boundBot, availableBotList, startText}: the bots the app
 *   offers and the start text come from bot_info.json in the seed folder; bound and boundBot are the
 *   account's binding, kept per account in bot_info.json of the server's own folder (none at first,
 *   so the tools row opens the guide). Errors: -8401 no userId, -8402 a userId other than the
 *   caller's (the user of its G-Token).
 */
package backend.server;

import org.json.JSONObject;

final class BotInfoEndpoints {

    private BotInfoEndpoints() {
    }

    static void register(BackendServer server) {
        StateFile bindings = new StateFile(server, "bot_info.json");

        server.route("/evravio/bot_info", request -> {
            long userId = request.json().optLong("userId");
            if (userId == 0) {
                throw new BackendServer.ApiError(-8401, "userId is required");
            }
            if (userId != AuthEndpoints.userOf(server, request)) {
                throw new BackendServer.ApiError(-8402, "userId is not the caller");
            }
            JSONObject offer = server.readData("bot_info.json");
            JSONObject data = new JSONObject()
                    .put("availableBotList", offer.getJSONArray("availableBotList"))
                    .put("startText", offer.optString("startText", "/start"));
            bindings.update(request, account -> {
                data.put("bound", account.optBoolean("bound", false));
                if (account.has("boundBot")) {
                    data.put("boundBot", account.getString("boundBot"));
                }
                return null;
            });
            return data;
        });
    }
}
