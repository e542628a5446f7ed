/*
 * Part of the backend stand-in (see BackendServer): machine translation and speech recognition.
 * Both are plain stand-ins (no translation or recognition model runs here); they check their input
 * as the real service would and answer in the shape the app reads.
 *
 * /message/translate_multi {texts: [...], target_lang, id?} -> {"texts": [...]} (bare, without the
 *   envelope; both the app's JSON reader and its envelope converter take it): one text per input,
 *   in order; a blank input stays as it is, any other becomes "[<target_lang>] <text>".
 *   Errors: -8201 texts missing, -8202 target_lang missing.
 * /asr/recognition {url, durationSec?} -> {content}: the url must name an uploaded object of this
 *   server (/files/<key> or the object key, see UploadEndpoints); the answer names the recording and its length.
 *   Errors: -8101 url missing, -8102 no such object, -8103 the object is empty.
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

final class TranslationEndpoints {

    private TranslationEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/message/translate_multi", request -> {
            JSONObject body = request.json();
            JSONArray texts = body.optJSONArray("texts");
            String lang = body.optString("target_lang", "").trim();
            if (texts == null) {
                throw new BackendServer.ApiError(-8201, "texts is required");
            }
            if (lang.isEmpty()) {
                throw new BackendServer.ApiError(-8202, "target_lang is required");
            }
            JSONArray out = new JSONArray();
            for (int i = 0; i < texts.length(); i++) {
                String text = texts.isNull(i) ? "" : texts.optString(i);
                out.put(text.trim().isEmpty() ? text : "[" + lang + "] " + text);
            }
            byte[] reply = new JSONObject().put("texts", out).toString().getBytes(StandardCharsets.UTF_8);
            return new BackendServer.RawReply(200, "application/json", reply);
        });

        server.route("/asr/recognition", request -> {
            JSONObject body = request.json();
            String url = body.optString("url", "");
            int at = url.indexOf("/files/");
            if (url.isEmpty()) {
                throw new BackendServer.ApiError(-8101, "url is required");
            }
            File root = server.uploadDir().getCanonicalFile();
            File file = new File(root, at < 0 ? url : url.substring(at + "/files/".length())).getCanonicalFile();
            if (file == null || !file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                throw new BackendServer.ApiError(-8102, "no such recording: " + url);
            }
            if (file.length() == 0) {
                throw new BackendServer.ApiError(-8103, "the recording is empty");
            }
            long seconds = body.optLong("durationSec", 0);
            String content = "Voice message " + file.getName() + (seconds > 0 ? " (" + seconds + " s)" : "");
            return new JSONObject().put("content", content);
        });
    }
}
