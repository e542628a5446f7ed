/*
 * Part of the backend stand-in (see BackendServer): one JSON file in the server's own folder that
 * endpoints read, change and write back, with one object per account. The account is the user of the
 * caller's G-Token (AuthEndpoints.userOf; "0" when it sends none).
 */
package backend.server;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

final class StateFile {

    /** Changes one account's object; what it returns is the endpoint's data. */
    interface Change {
        Object apply(JSONObject account) throws Exception;
    }

    private final BackendServer server;
    private final File file;

    StateFile(BackendServer server, String name) {
        this.server = server;
        this.file = new File(server.stateDir(), name);
    }

    String account(BackendServer.Request request) throws Exception {
        return String.valueOf(AuthEndpoints.userOf(server, request));
    }

    /** Runs the change on the caller's account and writes the file back; a change that throws writes nothing. */
    synchronized Object update(BackendServer.Request request, Change change) throws Exception {
        JSONObject all = file.isFile()
                ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        String key = account(request);
        JSONObject account = all.optJSONObject(key);
        if (account == null) {
            account = new JSONObject();
            all.put(key, account);
        }
        Object result = change.apply(account);
        write(all);
        return result;
    }

    private void write(JSONObject all) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
