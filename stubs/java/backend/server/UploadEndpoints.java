/*
 * Part of the backend stand-in (see BackendServer): the upload endpoints. /upload/oss_config answers
 * the storage configuration from stubs/data/backend/upload_config.json; /upload/custom_auth signs
 * the content the storage client sends (or an object key); /upload/put/<key> is the object store
 * (keeps the file in the server's own upload folder); /upload/gen exchanges a stored object's key
 * for its URL, /files/<key>, which gives it back; /user/upload_client_log takes in an uploaded log.
 */
package backend.server;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class UploadEndpoints {

    private UploadEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/upload/oss_config", request -> config(server).getJSONObject("oss_config"));

        server.route("/upload/custom_auth", request -> {
            // Signs what the storage client asks to have signed (cont), or else an object key.
            JSONObject body = request.json();
            String content = body.has("cont") ? body.optString("cont") : body.optString("objectKey");
            if (content.isEmpty()) {
                throw new BackendServer.ApiError(-6001, "cont or objectKey is required");
            }
            String typ = body.optString("typ");
            JSONObject data = new JSONObject();
            data.put("appsig", BackendServer.sign(config(server).getString("sign_secret"), typ + "\n" + content));
            if (body.has("objectKey")) {
                // The object key's upload goes straight to the object store.
                data.put("objectKey", body.optString("objectKey"));
                String base = "http://" + request.headers.getOrDefault("host", server.hostAndPort());
                data.put("preSignedURL", base + "/upload/put/" + body.optString("objectKey"));
            }
            return data;
        });

        server.route("/upload/gen", request -> {
            // Exchanges a stored object's key for the URL it can be read from.
            JSONObject body = request.json();
            String key = body.optString("object_key");
            if (key.isEmpty()) {
                throw new BackendServer.ApiError(-6001, "object_key is required");
            }
            File file = fileFor(server, key);
            if (file == null || !file.isFile()) {
                throw new BackendServer.ApiError(-6002, "object not found: " + key);
            }
            String base = "http://" + request.headers.getOrDefault("host", server.hostAndPort());
            JSONObject data = new JSONObject();
            data.put("object_key", key);
            data.put("bucket", body.optString("bucket"));
            data.put("url", base + "/files/" + key);
            return data;
        });

        server.route("/upload/put/", request -> {
            if (!"PUT".equals(request.method) && !"POST".equals(request.method)) {
                return new BackendServer.RawReply(405, "text/plain", new byte[0]);
            }
            File file = fileFor(server, request.path.substring("/upload/put/".length()));
            if (file == null) {
                return new BackendServer.RawReply(400, "text/plain", new byte[0]);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), request.body);
            return new BackendServer.RawReply(200, "text/plain", new byte[0]);
        });

        server.route("/user/upload_client_log", request -> {
            // A client log the app uploaded (resource: its object key) is taken in once it is stored.
            File file = fileFor(server, request.json().optString("resource"));
            if (file == null || !file.isFile()) {
                throw new BackendServer.ApiError(-6002, "log not uploaded: " + request.json().optString("resource"));
            }
            JSONObject data = new JSONObject();
            data.put("success", true);
            return data;
        });

        server.route("/files/", request -> {
            File file = fileFor(server, request.path.substring("/files/".length()));
            if (file == null || !file.isFile()) {
                return new BackendServer.RawReply(404, "text/plain", new byte[0]);
            }
            return new BackendServer.RawReply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
    }

    private static JSONObject config(BackendServer server) throws IOException {
        return server.readData("upload_config.json");
    }

    /** The stored file for an object key, or null for a key that leaves the upload folder. */
    private static File fileFor(BackendServer server, String key) throws IOException {
        if (key.isEmpty()) {
            return null;
        }
        File root = server.uploadDir().getCanonicalFile();
        File file = new File(root, key).getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) ? file : null;
    }
}
