/*
 * Part of the backend stand-in (see BackendServer): the temporary SMS box of the demo numbers that
 * the auto sign-in reads (no account token needed). /temp/sms/get {phone} answers {exists, code}:
 * the code waiting for that number in temp_sms.json (seed data), unless it was taken already;
 * /temp/sms/clean {phone} takes it, so the next get answers exists false. What was taken is kept in
 * sms_taken.json in the server's own folder.
 */
package backend.server;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class SmsEndpoints {

    private SmsEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/temp/sms/get", request -> {
            String phone = phoneOf(request);
            String code = server.readData("temp_sms.json").optString(phone, "");
            synchronized (SmsEndpoints.class) {
                if (code.isEmpty() || code.equals(taken(server).optString(phone, null))) {
                    return new JSONObject().put("exists", false).put("code", "");
                }
            }
            return new JSONObject().put("exists", true).put("code", code);
        });
        server.route("/temp/sms/clean", request -> {
            String phone = phoneOf(request);
            String code = server.readData("temp_sms.json").optString(phone, "");
            synchronized (SmsEndpoints.class) {
                JSONObject taken = taken(server);
                if (!code.isEmpty()) {
                    taken.put(phone, code);
                    Files.write(new File(server.stateDir(), "sms_taken.json").toPath(), taken.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            return new JSONObject().put("success", true);
        });
    }

    private static String phoneOf(BackendServer.Request request) throws BackendServer.ApiError {
        String phone = request.json().optString("phone");
        if (phone.isEmpty()) {
            throw new BackendServer.ApiError(-6003, "phone is required");
        }
        return phone;
    }

    private static JSONObject taken(BackendServer server) throws Exception {
        File file = new File(server.stateDir(), "sms_taken.json");
        return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }
}
