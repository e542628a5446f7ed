/*
 * Part of the backend stand-in (see BackendServer): the app's /common endpoints.
 * /common/bootstrap registers the calling device by the headers every request of the app carries
 * (G-Did, G-Aid, G-cid, G-Lang) in devices.json in the server's own folder, and answers the help
 * pages for login and registration ("issue pages") in the caller's language, read from
 * bootstrap.json. /common/network_probe answers the reachability probe {"message":"pong"}; the
 * system property backend.probe.delayMs holds the answer back that long (a slow network). /issue/...
 * serves the help pages themselves, /common/unban_helper the page that UnbanHelper and BusinessHelp open.
 */
package backend.server;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class CommonEndpoints {

    private CommonEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/common/bootstrap", request -> {
            String deviceId = request.headers.get("g-did");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new BackendServer.ApiError(-4001, "G-Did header is required");
            }
            String lang = request.headers.getOrDefault("g-lang", "");
            synchronized (CommonEndpoints.class) {
                File file = new File(server.stateDir(), "devices.json");
                JSONObject devices = file.isFile()
                        ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        : new JSONObject();
                JSONObject device = devices.optJSONObject(deviceId);
                if (device == null) {
                    device = new JSONObject().put("first_seen", System.currentTimeMillis() / 1000);
                }
                device.put("aid", request.headers.getOrDefault("g-aid", ""));
                device.put("cid", request.headers.getOrDefault("g-cid", ""));
                device.put("lang", lang);
                device.put("last_seen", System.currentTimeMillis() / 1000);
                devices.put(deviceId, device);
                Files.write(file.toPath(), devices.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject pages = server.readData("bootstrap.json").getJSONObject("issue_pages");
            String base = server.baseUrl();
            JSONObject registerByLang = pages.getJSONObject("register");
            String registerPath = registerByLang.optString(lang, registerByLang.getString("en"));
            return new JSONObject().put("issue_pages", new JSONObject()
                    .put("issue_login", base + pages.getString("login"))
                    .put("issue_register", base + registerPath));
        });
        server.route("/issue/", request -> {
            String page = "<html><body><h1>Help</h1><p>" + request.path + "</p></body></html>";
            return new BackendServer.RawReply(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        });
        server.route("/common/unban_helper", request -> {
            String page = "<html><body><h1>Unban help</h1><p>How to appeal a restricted account.</p></body></html>";
            return new BackendServer.RawReply(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        });
        server.route("/common/network_probe", request -> {
            long delay = Long.getLong("backend.probe.delayMs", 0L);
            if (delay > 0) {
                Thread.sleep(delay);
            }
            return new BackendServer.RawReply(200, "application/json",
                    new JSONObject().put("message", "pong").toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
