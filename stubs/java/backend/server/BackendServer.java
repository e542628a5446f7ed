/*
 * Stand-in for the app's own backend (the host in NetWorkConfig), a small HTTP server on
 * 127.0.0.1 on a free port, started by the start host and by tests. start() points the app at it
 * through the system property app.api.host. Replies use the backend's envelope
 * {"ret":1,"data":...,"msg":""}; a failure is {"ret":<code>,"msg":<text>,"data":{}} with HTTP 200,
 * as the app's converter expects. Seed data is read from stubs/data/backend (or -Dbackend.data);
 * what the endpoints keep (uploaded files) lives in a folder of its own (-Dbackend.state, else a
 * temporary folder).
 *
 * Endpoints: /upload/oss_config, /upload/custom_auth, /upload/put/<key> (the object store),
 * /upload/gen (an object's URL), /files/<key> (reads an uploaded file back), /oss/<bucket>/<key> (the
 * storage client's signed object store), /user/upload_client_log
 * (takes in an uploaded log), /auth/login_web_app
 * (bot web-app sign-in), /bundle/* and the label, ban and report calls of /user (LabelEndpoints),
 * /maskword/* and /user/update_config (ShieldEndpoints). Other parts add theirs
 * with route().
 */
package backend.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {

    public static final String HOST_PROPERTY = "app.api.host";

    /** Answers one request: returns the envelope's data, or throws ApiError for an error envelope. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** An error the backend answers with its envelope: ret and msg. */
    public static final class ApiError extends Exception {
        public final int ret;

        public ApiError(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final byte[] body;
        public final Map<String, String> headers;

        Request(String method, String path, byte[] body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        public JSONObject json() throws ApiError {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JSONObject();
            }
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new ApiError(-1, "body is not a JSON object");
            }
        }
    }

    private static BackendServer shared;

    /**
     * Starts the server once per class loader and points the app at it; later calls return the
     * running one.
     */
    public static synchronized BackendServer start() throws IOException {
        if (shared == null) {
            String data = System.getProperty("backend.data", "stubs/data/backend");
            String state = System.getProperty("backend.state");
            File stateDir = state != null ? new File(state) : Files.createTempDirectory("backend").toFile();
            shared = new BackendServer(new File(data), stateDir);
        }
        System.setProperty(HOST_PROPERTY, shared.hostAndPort());
        return shared;
    }

    private final HttpServer server;
    private final File dataDir;
    private final File stateDir;
    private final File uploadDir;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    public BackendServer(File dataDir, File stateDir) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        this.uploadDir = new File(stateDir, "uploads");
        uploadDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::dispatch);
        UploadEndpoints.register(this);
        AuthEndpoints.register(this);
        CommonEndpoints.register(this);
        LabelEndpoints.register(this);
        ShieldEndpoints.register(this);

        DiskEndpoints.register(this);
        MusicEndpoints.register(this);
        DiscoveryEndpoints.register(this);
        TranslationEndpoints.register(this);
        AiEndpoints.register(this);
        ProfileEndpoints.register(this);

        SearchEntryEndpoints.register(this);
        AiKeyEndpoints.register(this);
        SmsEndpoints.register(this);
        AiSummaryEndpoints.register(this);
        BotInfoEndpoints.register(this);
        server.start();
    }

    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + hostAndPort();
    }

    public File dataDir() {
        return dataDir;
    }

    /** The server's own folder for what the endpoints keep. */
    public File stateDir() {
        return stateDir;
    }

    public File uploadDir() {
        return uploadDir;
    }

    /** Adds an endpoint; a path ending in "/" also answers every path below it. */
    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public JSONObject readData(String name) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + name, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private Endpoint find(String path) {
        Endpoint exact = endpoints.get(path);
        if (exact != null) {
            return exact;
        }
        Endpoint best = null;
        int bestLength = -1;
        for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
            String prefix = e.getKey();
            if (prefix.endsWith("/") && path.startsWith(prefix) && prefix.length() > bestLength) {
                best = e.getValue();
                bestLength = prefix.length();
            }
        }
        return best;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new ConcurrentHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> {
                if (!v.isEmpty()) headers.put(k.toLowerCase(), v.get(0));
            });
            Request request = new Request(exchange.getRequestMethod(), path, readAll(exchange.getRequestBody()), headers);
            Endpoint endpoint = find(path);
            if (endpoint == null) {
                send(exchange, 404, "application/json", error(404, "no such endpoint: " + path));
                return;
            }
            Object data;
            try {
                data = endpoint.handle(request);
            } catch (ApiError e) {
                send(exchange, 200, "application/json", error(e.ret, e.getMessage()));
                return;
            }
            if (data instanceof RawReply) {
                RawReply raw = (RawReply) data;
                raw.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
                send(exchange, raw.status, raw.contentType, raw.body);
                return;
            }
            JSONObject envelope = new JSONObject();
            envelope.put("ret", 1);
            envelope.put("data", data == null ? new JSONObject() : data);
            envelope.put("msg", "");
            send(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "application/json", error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** A reply that is not an envelope (a file's bytes). */
    public static final class RawReply {
        final int status;
        final String contentType;
        final byte[] body;

        public RawReply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = java.util.Collections.emptyMap();
        }

        final Map<String, String> headers;

        public RawReply(int status, String contentType, byte[] body, Map<String, String> headers) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
        }
    }

    private static byte[] error(int ret, String msg) {
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("ret", ret);
            envelope.put("msg", msg);
            envelope.put("data", new JSONObject());
            return envelope.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String sign(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
