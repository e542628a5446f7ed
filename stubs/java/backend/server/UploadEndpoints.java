/*
 * Part of the backend stand-in (see BackendServer): the upload endpoints. /upload/oss_config answers
 * the storage configuration from stubs/data/backend/upload_config.json; /upload/custom_auth signs
 * the content the storage client sends (or an object key); /upload/put/<key> is the object store
 * (keeps the file in the server's own upload folder); /upload/gen exchanges a stored object's key
 * for its URL, /files/<key>, which gives it back; /user/upload_client_log takes in an uploaded log;
 * /oss/<bucket>/<key> is the object store the storage client (OSSClient) PUTs signed objects to.
 */
package backend.server;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class UploadEndpoints {

    private UploadEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/upload/oss_config", request -> {
            // An endpoint the data leaves empty is this server's own object store (/oss).
            JSONObject conf = config(server).getJSONObject("oss_config");
            for (String name : new String[]{"imageEp", "audioEp"}) {
                if (conf.optString(name).isEmpty()) {
                    conf.put(name, "http://" + request.headers.getOrDefault("host", server.hostAndPort()) + "/oss");
                }
            }
            return conf;
        });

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

        server.route("/oss/", request -> putObject(server, request));
    }

    /**
     * The object store as the storage client reaches it: PUT /oss/<bucket>/<key>, signed with the
     * signature /upload/custom_auth gave for the request's string to sign (type "audio" for the
     * audio bucket, else "img"); the body must match its Content-MD5. The object is kept under its
     * key (so /files/<key> reads it back); the answer's headers carry the request id, the ETag and
     * the content's CRC-64.
     */
    private static Object putObject(BackendServer server, BackendServer.Request request) throws Exception {
        String resource = request.path.substring("/oss".length());
        int slash = resource.indexOf('/', 1);
        File file = slash < 0 ? null : fileFor(server, resource.substring(slash + 1));
        if (!"PUT".equals(request.method) || file == null) {
            return new BackendServer.RawReply(400, "text/plain", new byte[0]);
        }
        String bucket = resource.substring(1, slash);
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(request.body));
        if (!md5.equals(request.headers.get("content-md5"))) {
            return new BackendServer.RawReply(400, "text/plain", "BadDigest".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder toSign = new StringBuilder("PUT\n").append(md5).append('\n')
                .append(request.headers.getOrDefault("content-type", "")).append('\n')
                .append(request.headers.getOrDefault("date", "")).append('\n');
        for (Map.Entry<String, String> e : new TreeMap<>(request.headers).entrySet()) {
            if (e.getKey().startsWith("x-oss-")) toSign.append(e.getKey()).append(':').append(e.getValue().trim()).append('\n');
        }
        toSign.append(resource);
        JSONObject conf = config(server);
        String typ = bucket.equals(conf.getJSONObject("oss_config").optString("audioBucket")) ? "audio" : "img";
        if (!BackendServer.sign(conf.getString("sign_secret"), typ + "\n" + toSign).equals(request.headers.get("authorization"))) {
            return new BackendServer.RawReply(403, "text/plain", "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), request.body);
        long crc = -1L;
        for (byte b : request.body) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("x-oss-request-id", UUID.randomUUID().toString());
        headers.put("ETag", "\"" + new BigInteger(1, MessageDigest.getInstance("MD5").digest(request.body)).toString(16).toUpperCase() + "\"");
        headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(~crc));
        return new BackendServer.RawReply(200, "text/plain", new byte[0], headers);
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
