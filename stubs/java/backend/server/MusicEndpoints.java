/*
 * Part of the backend stand-in (see BackendServer): the music playlist endpoints (/music/...),
 * keeping the playlists and their tracks (message files) in music.json in the server's own folder.
 * Every change of a playlist gives it a new version "ver". The store starts with the liked-music playlist
 * (fid p0, stat 1).
 *   /music/create_playlist   {name}                         -> FolderInfo {fid, name, fileCount, ver, ...}
 *   /music/delete_playlists  {folderIds:[fid]}              -> {success}
 *   /music/get_playlists     (no body)                      -> {folders:[FolderInfo]}
 *   /music/add_musics        {folderId, files:[FileInfo]}   -> {files: the added ones}
 *   /music/remove_musics     {folderId, fileIds:[fid]}      -> {success}
 *   /music/get_musics        {folderId, fromId, limit}      -> {files, nextId, hasMore, ver}
 *   /music/get_meta_list     {folderId, onlyIds}            -> {folderId, files, ver}
 *   /music/get_music_by_fids {folderId, fileIds, ver}       -> {folderId, files, ver}
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

final class MusicEndpoints {

    private MusicEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/music/create_playlist", request -> {
            String name = request.json().optString("name").trim();
            if (name.isEmpty()) {
                throw new BackendServer.ApiError(-8001, "name is required");
            }
            synchronized (MusicEndpoints.class) {
                JSONObject music = load(server);
                String fid = "p" + DiskEndpoints.nextSeq(music);
                JSONObject playlist = new JSONObject().put("fid", fid).put("name", name).put("msgType", 4)
                        .put("stat", 0).put("files", new JSONArray()).put("ver", "1");
                music.getJSONObject("playlists").put(fid, playlist);
                music.getJSONArray("order").put(fid);
                save(server, music);
                return summary(playlist);
            }
        });

        server.route("/music/delete_playlists", request -> {
            JSONArray ids = request.json().optJSONArray("folderIds");
            if (ids == null) {
                throw new BackendServer.ApiError(-8001, "folderIds are required");
            }
            synchronized (MusicEndpoints.class) {
                JSONObject music = load(server);
                boolean removed = false;
                JSONArray order = music.getJSONArray("order");
                for (int i = 0; i < ids.length(); i++) {
                    String fid = ids.getString(i);
                    removed |= music.getJSONObject("playlists").remove(fid) != null;
                    for (int j = order.length() - 1; j >= 0; j--) {
                        if (fid.equals(order.getString(j))) {
                            order.remove(j);
                        }
                    }
                }
                save(server, music);
                return new JSONObject().put("success", removed);
            }
        });

        server.route("/music/get_playlists", request -> new JSONObject().put("folders", playlists(server)));

        server.route("/music/add_musics", request -> {
            JSONObject body = request.json();
            JSONArray files = body.optJSONArray("files");
            if (files == null || files.length() == 0) {
                throw new BackendServer.ApiError(-8001, "files are required");
            }
            synchronized (MusicEndpoints.class) {
                JSONObject music = load(server);
                JSONObject playlist = playlist(music, body.optString("folderId"));
                JSONArray kept = playlist.getJSONArray("files");
                JSONArray added = new JSONArray();
                for (int i = 0; i < files.length(); i++) {
                    Object item = files.get(i);
                    JSONObject file = item instanceof JSONObject ? (JSONObject) item : new JSONObject().put("fid", String.valueOf(item));
                    String fid = file.optString("fid");
                    if (fid.isEmpty() || "null".equals(fid)) {
                        file.put("fid", fid = "m" + DiskEndpoints.nextSeq(music));
                    }
                    DiskEndpoints.removeByFid(kept, fid);
                    file.put("sortIdx", DiskEndpoints.nextSeq(music));
                    kept.put(file);
                    added.put(file);
                }
                bumpVersion(playlist);
                save(server, music);
                return new JSONObject().put("files", added);
            }
        });

        server.route("/music/remove_musics", request -> {
            JSONObject body = request.json();
            JSONArray ids = body.optJSONArray("fileIds");
            if (ids == null) {
                throw new BackendServer.ApiError(-8001, "fileIds are required");
            }
            synchronized (MusicEndpoints.class) {
                JSONObject music = load(server);
                JSONObject playlist = playlist(music, body.optString("folderId"));
                boolean removed = false;
                for (int i = 0; i < ids.length(); i++) {
                    removed |= DiskEndpoints.removeByFid(playlist.getJSONArray("files"), ids.getString(i));
                }
                if (removed) {
                    bumpVersion(playlist);
                }
                save(server, music);
                return new JSONObject().put("success", removed);
            }
        });

        server.route("/music/get_musics", request -> {
            JSONObject body = request.json();
            int limit = Math.max(1, body.optInt("limit", 100));
            String fromId = body.isNull("fromId") ? "" : body.optString("fromId");
            synchronized (MusicEndpoints.class) {
                JSONObject playlist = playlist(load(server), body.optString("folderId"));
                JSONArray files = playlist.getJSONArray("files");
                int start = 0;
                if (!fromId.isEmpty()) {
                    for (int i = 0; i < files.length(); i++) {
                        if (fromId.equals(files.getJSONObject(i).optString("fid"))) {
                            start = i + 1;
                        }
                    }
                }
                int end = Math.min(files.length(), start + limit);
                JSONArray page = new JSONArray();
                for (int i = start; i < end; i++) {
                    page.put(files.get(i));
                }
                return new JSONObject().put("files", page)
                        .put("nextId", end > start ? files.getJSONObject(end - 1).optString("fid") : fromId)
                        .put("hasMore", end < files.length())
                        .put("ver", playlist.optString("ver"));
            }
        });

        server.route("/music/get_meta_list", request -> {
            JSONObject body = request.json();
            boolean onlyIds = body.optBoolean("onlyIds");
            synchronized (MusicEndpoints.class) {
                JSONObject playlist = playlist(load(server), body.optString("folderId"));
                JSONArray files = playlist.getJSONArray("files");
                JSONArray out = new JSONArray();
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    out.put(onlyIds ? new JSONObject().put("fid", file.optString("fid")) : file);
                }
                return new JSONObject().put("folderId", playlist.getString("fid")).put("files", out)
                        .put("ver", playlist.optString("ver"));
            }
        });

        server.route("/music/get_music_by_fids", request -> {
            JSONObject body = request.json();
            JSONArray ids = body.optJSONArray("fileIds");
            Set<String> wanted = new HashSet<>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                wanted.add(ids.getString(i));
            }
            synchronized (MusicEndpoints.class) {
                JSONObject playlist = playlist(load(server), body.optString("folderId"));
                JSONArray files = playlist.getJSONArray("files");
                JSONArray out = new JSONArray();
                for (int i = 0; i < files.length(); i++) {
                    if (wanted.contains(files.getJSONObject(i).optString("fid"))) {
                        out.put(files.get(i));
                    }
                }
                return new JSONObject().put("folderId", playlist.getString("fid")).put("files", out)
                        .put("ver", playlist.optString("ver"));
            }
        });
    }

    private static JSONObject playlist(JSONObject music, String folderId) throws Exception {
        JSONObject playlist = folderId.isEmpty() ? null : music.getJSONObject("playlists").optJSONObject(folderId);
        if (playlist == null) {
            throw new BackendServer.ApiError(-8002, "playlist not found: " + folderId);
        }
        return playlist;
    }

    private static JSONObject summary(JSONObject playlist) throws Exception {
        JSONObject copy = new JSONObject(playlist.toString());
        copy.put("fileCount", playlist.getJSONArray("files").length());
        copy.remove("files");
        return copy;
    }

    private static void bumpVersion(JSONObject playlist) throws Exception {
        playlist.put("ver", String.valueOf(Long.parseLong(playlist.optString("ver", "0")) + 1));
    }

    private static JSONObject load(BackendServer server) throws Exception {
        File file = new File(server.stateDir(), "music.json");
        JSONObject music = file.isFile()
                ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        if (!music.has("playlists")) {
            // A new account starts with its liked-music playlist (stat 1), which the app likes tracks into.
            JSONObject liked = new JSONObject().put("fid", "p0").put("name", "Liked music").put("msgType", 4)
                    .put("stat", 1).put("files", new JSONArray()).put("ver", "1");
            music.put("playlists", new JSONObject().put("p0", liked));
            music.put("order", new JSONArray().put("p0"));
        }
        return music;
    }

    private static void save(BackendServer server, JSONObject music) throws Exception {
        Files.write(new File(server.stateDir(), "music.json").toPath(), music.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The playlists' summaries in their order, as /music/get_playlists lists them (for /user/profile). */
    static JSONArray playlists(BackendServer server) throws Exception {
        synchronized (MusicEndpoints.class) {
            JSONObject music = load(server);
            JSONArray folders = new JSONArray();
            JSONArray order = music.getJSONArray("order");
            for (int i = 0; i < order.length(); i++) {
                folders.put(summary(music.getJSONObject("playlists").getJSONObject(order.getString(i))));
            }
            return folders;
        }
    }
}
