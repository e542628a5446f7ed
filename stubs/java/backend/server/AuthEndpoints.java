/*
 * Part of the backend stand-in (see BackendServer): the bot web-app sign-in. /auth/login_web_app
 * takes the web app's init data (auth_data, a query string whose user field holds the signed-in
 * user as JSON) and the bot id, and answers a token "header.payload.signature" (base64url JSON,
 * HMAC-SHA256 with the secret in auth.json over the first two parts) whose payload holds sub (user
 * id), bot and exp. Every session it hands out is kept in sessions.json in the server's own folder.
 */
package backend.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

final class AuthEndpoints {

    static final long TOKEN_SECONDS = 30L * 24 * 60 * 60;

    private AuthEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/auth/login_web_app", request -> {
            JSONObject body = request.json();
            String authData = body.optString("auth_data");
            long botId = body.optLong("bot_id");
            if (authData.isEmpty() || botId == 0) {
                throw new BackendServer.ApiError(-6003, "auth_data and bot_id are required");
            }
            long userId = userIdOf(authData);
            if (userId == 0) {
                throw new BackendServer.ApiError(-6003, "auth_data names no user");
            }
            long exp = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
            JSONObject payload = new JSONObject().put("sub", userId).put("bot", botId).put("exp", exp);
            String secret = server.readData("auth.json").getString("token_secret");
            String token = token(secret, payload);
            synchronized (AuthEndpoints.class) {
                File file = new File(server.stateDir(), "sessions.json");
                JSONObject sessions = file.isFile()
                        ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        : new JSONObject();
                sessions.put(token, payload);
                Files.write(file.toPath(), sessions.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject().put("token", token);
        });
    }

    /** The user id in the init data's user field, or 0. */
    private static long userIdOf(String authData) {
        for (String pair : authData.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "user".equals(pair.substring(0, eq))) {
                try {
                    String json = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    return new JSONObject(json).optLong("id");
                } catch (IOException | JSONException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private static String token(String secret, JSONObject payload) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        String signature = b64.encodeToString(hexToBytes(BackendServer.sign(secret, head + "." + body)));
        return head + "." + body + "." + signature;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The user (sub) of the caller's G-Token if its signature holds, or 0. */
    static long userOf(BackendServer server, BackendServer.Request request) throws Exception {
        String[] parts = request.headers.getOrDefault("g-token", "").split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        String secret = server.readData("auth.json").getString("token_secret");
        String signature = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(hexToBytes(BackendServer.sign(secret, parts[0] + "." + parts[1])));
        return signature.equals(parts[2])
                ? new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).optLong("sub")
                : 0;
    }
}
