/*
 * Part of the backend stand-in (see BackendServer): the "My Disk" endpoints (/disk/...), keeping the
 * folders, their files and the list of added shared folders in disk.json in the server's own folder.
 * The disk has one folder per file kind (msgType 1 video, 2 image, 3 file, 4 music, 5 link, fid
 * "type-<msgType>"); files saved with folderId "" go to the folder of their msgType. The whole disk is
 * the folder "disk" (ROOT_FID: all kinds' files; removing from it removes from their folders). The disk is the
 * caller's: folder info names as owner (uid) the user its G-Token was given to (AuthEndpoints.userOf).
 *   /disk/add_files            {folderId, files:[FileInfo]}           -> {success}
 *   /disk/remove_files         {folderId, fileIds:[fid]}              -> {success}
 *   /disk/share                {folderId}                             -> {shareUrl, content}
 *   /disk/add_shared_folder    {folderId} (a shared folder)           -> {success}
 *   /disk/remove_shared_folders {folderIds:[fid]}                     -> {success}
 *   /disk/get_shared_folders   {fromId, pageSize}                     -> {sharedFolders, nextId, hasMore}
 *   /disk/get_folder_info      {fileId ("" = the disk's folder of kind currentFolderId, or the whole
 *                               disk for kind 0; a folder's files of that kind only), pagerOffset,
 *                               pageSize, fetchFolderInfo, currentFolderId} -> {folderInfo?, files, nextId, hasMore}
 */
package backend.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class DiskEndpoints {

    static final String[] TYPE_NAMES = {"Videos", "Images", "Files", "Music", "Links"};

    static final String ROOT_FID = "disk";

    private DiskEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/disk/add_files", request -> {
            JSONObject body = request.json();
            JSONArray files = body.optJSONArray("files");
            if (files == null || files.length() == 0) {
                throw new BackendServer.ApiError(-7001, "files are required");
            }
            String folderId = body.optString("folderId");
            synchronized (DiskEndpoints.class) {
                JSONObject disk = load(server);
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    JSONObject folder = folderId.isEmpty()
                            ? typeFolder(disk, file.optInt("msgType", 3))
                            : existingFolder(disk, folderId);
                    String fid = file.optString("fid");
                    if (fid.isEmpty() || "null".equals(fid)) {
                        fid = "f" + nextSeq(disk);
                        file.put("fid", fid);
                    }
                    JSONArray kept = folder.getJSONArray("files");
                    removeByFid(kept, fid);
                    file.put("ct", System.currentTimeMillis() / 1000);
                    file.put("sortIdx", nextSeq(disk));
                    kept.put(file);
                }
                save(server, disk);
            }
            return new JSONObject().put("success", true);
        });

        server.route("/disk/remove_files", request -> {
            JSONObject body = request.json();
            JSONArray ids = body.optJSONArray("fileIds");
            if (ids == null) {
                throw new BackendServer.ApiError(-7001, "fileIds are required");
            }
            synchronized (DiskEndpoints.class) {
                JSONObject disk = load(server);
                String folderId = body.optString("folderId");
                JSONObject folder = existingFolder(disk, folderId);
                boolean removed = false;
                for (int i = 0; i < ids.length(); i++) {
                    if (ROOT_FID.equals(folderId)) {
                        for (int kind = 1; kind <= TYPE_NAMES.length; kind++) {
                            removed |= removeByFid(typeFolder(disk, kind).getJSONArray("files"), ids.getString(i));
                        }
                    } else {
                        removed |= removeByFid(folder.getJSONArray("files"), ids.getString(i));
                    }
                }
                save(server, disk);
                return new JSONObject().put("success", removed);
            }
        });

        server.route("/disk/share", request -> {
            String folderId = request.json().optString("folderId");
            synchronized (DiskEndpoints.class) {
                JSONObject disk = load(server);
                JSONObject folder = existingFolder(disk, folderId);
                if (ROOT_FID.equals(folderId)) {
                    disk.put("rootShared", 1);
                } else {
                    folder.put("shared", 1);
                }
                save(server, disk);
                String base = "http://" + request.headers.getOrDefault("host", server.hostAndPort());
                return new JSONObject()
                        .put("shareUrl", base + "/disk/folder?folderId=" + folderId)
                        .put("content", folder.optString("name"));
            }
        });

        server.route("/disk/add_shared_folder", request -> {
            String folderId = request.json().optString("folderId");
            synchronized (DiskEndpoints.class) {
                JSONObject disk = load(server);
                JSONObject folder = existingFolder(disk, folderId);
                if (folder.optInt("shared") != 1) {
                    throw new BackendServer.ApiError(-7003, "folder is not shared: " + folderId);
                }
                JSONArray shared = disk.getJSONArray("sharedFolders");
                for (int i = 0; i < shared.length(); i++) {
                    if (folderId.equals(shared.getString(i))) {
                        return new JSONObject().put("success", true);
                    }
                }
                shared.put(folderId);
                save(server, disk);
            }
            return new JSONObject().put("success", true);
        });

        server.route("/disk/remove_shared_folders", request -> {
            JSONArray ids = request.json().optJSONArray("folderIds");
            if (ids == null) {
                throw new BackendServer.ApiError(-7001, "folderIds are required");
            }
            synchronized (DiskEndpoints.class) {
                JSONObject disk = load(server);
                JSONArray shared = disk.getJSONArray("sharedFolders");
                boolean removed = false;
                for (int i = 0; i < ids.length(); i++) {
                    for (int j = shared.length() - 1; j >= 0; j--) {
                        if (shared.getString(j).equals(ids.getString(i))) {
                            shared.remove(j);
                            removed = true;
                        }
                    }
                }
                save(server, disk);
                return new JSONObject().put("success", removed);
            }
        });

        server.route("/disk/get_shared_folders", request -> {
            JSONObject body = request.json();
            int pageSize = Math.max(1, body.optInt("pageSize", 30));
            String fromId = body.optString("fromId");
            synchronized (DiskEndpoints.class) {
                JSONObject disk = load(server);
                JSONArray shared = disk.getJSONArray("sharedFolders");
                int start = 0;
                if (!fromId.isEmpty()) {
                    for (int i = 0; i < shared.length(); i++) {
                        if (fromId.equals(shared.getString(i))) {
                            start = i + 1;
                        }
                    }
                }
                JSONArray page = new JSONArray();
                int end = Math.min(shared.length(), start + pageSize);
                for (int i = start; i < end; i++) {
                    JSONObject folder = ROOT_FID.equals(shared.getString(i)) ? rootFolder(disk)
                            : disk.getJSONObject("folders").optJSONObject(shared.getString(i));
                    if (folder != null) {
                        page.put(summary(folder));
                    }
                }
                return new JSONObject()
                        .put("sharedFolders", page)
                        .put("nextId", end > start ? shared.getString(end - 1) : fromId)
                        .put("hasMore", end < shared.length());
            }
        });

        server.route("/disk/get_folder_info", request -> {
            JSONObject body = request.json();
            String folderId = body.optString("fileId");
            int pageSize = Math.max(1, body.optInt("pageSize", 15));
            int offset = 0;
            String pagerOffset = body.optString("pagerOffset");
            if (!pagerOffset.isEmpty()) {
                try {
                    offset = Integer.parseInt(pagerOffset);
                } catch (NumberFormatException e) {
                    throw new BackendServer.ApiError(-7004, "bad pagerOffset: " + pagerOffset);
                }
            }
            synchronized (DiskEndpoints.class) {
                JSONObject disk = load(server);
                int kind = body.optInt("currentFolderId", 3);
                JSONObject folder = folderId.isEmpty()
                        ? (kind == 0 ? rootFolder(disk) : typeFolder(disk, kind))
                        : existingFolder(disk, folderId);
                save(server, disk);
                JSONArray files = folder.getJSONArray("files");
                if (!folderId.isEmpty() && kind >= 1 && kind <= TYPE_NAMES.length) {
                    files = ofKind(files, kind);
                }
                JSONArray page = new JSONArray();
                // newest first
                int end = Math.min(files.length(), offset + pageSize);
                for (int i = offset; i < end; i++) {
                    page.put(files.get(files.length() - 1 - i));
                }
                JSONObject result = new JSONObject();
                if (body.optBoolean("fetchFolderInfo", true)) {
                    result.put("folderInfo", summary(folder).put("uid", AuthEndpoints.userOf(server, request)));
                }
                return result.put("files", page)
                        .put("nextId", String.valueOf(end))
                        .put("hasMore", end < files.length());
            }
        });
    }

    private static JSONObject summary(JSONObject folder) throws Exception {
        JSONObject copy = new JSONObject(folder.toString());
        copy.put("fileCount", folder.getJSONArray("files").length());
        copy.remove("files");
        return copy;
    }

    private static JSONObject existingFolder(JSONObject disk, String folderId) throws Exception {
        if (ROOT_FID.equals(folderId)) {
            return rootFolder(disk);
        }
        JSONObject folder = folderId.isEmpty() ? null : disk.getJSONObject("folders").optJSONObject(folderId);
        if (folder == null) {
            throw new BackendServer.ApiError(-7002, "folder not found: " + folderId);
        }
        return folder;
    }

    private static JSONObject typeFolder(JSONObject disk, int msgType) throws Exception {
        if (msgType < 1 || msgType > TYPE_NAMES.length) {
            throw new BackendServer.ApiError(-7005, "unknown msgType: " + msgType);
        }
        String fid = "type-" + msgType;
        JSONObject folders = disk.getJSONObject("folders");
        JSONObject folder = folders.optJSONObject(fid);
        if (folder == null) {
            folder = new JSONObject().put("fid", fid).put("superFid", "").put("name", TYPE_NAMES[msgType - 1])
                    .put("msgType", msgType).put("shared", 0).put("stat", 0).put("files", new JSONArray());
            folders.put(fid, folder);
        }
        return folder;
    }

    static boolean removeByFid(JSONArray files, String fid) throws Exception {
        boolean removed = false;
        for (int i = files.length() - 1; i >= 0; i--) {
            if (fid.equals(files.getJSONObject(i).optString("fid"))) {
                files.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    static long nextSeq(JSONObject disk) throws Exception {
        long seq = disk.optLong("seq") + 1;
        disk.put("seq", seq);
        return seq;
    }

    private static JSONObject load(BackendServer server) throws Exception {
        File file = new File(server.stateDir(), "disk.json");
        JSONObject disk = file.isFile()
                ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        if (!disk.has("folders")) {
            disk.put("folders", new JSONObject());
        }
        if (!disk.has("sharedFolders")) {
            disk.put("sharedFolders", new JSONArray());
        }
        return disk;
    }

    private static void save(BackendServer server, JSONObject disk) throws Exception {
        Files.write(new File(server.stateDir(), "disk.json").toPath(), disk.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The whole disk as one folder (fid ""): the files of every kind folder, oldest first like a
     * folder's own list (the listing reads it from the end). It is what My Disk's "All" tab lists
     * (currentFolderId 0 with no fileId); it is built for each request and not stored.
     */
    private static JSONObject rootFolder(JSONObject disk) throws Exception {
        java.util.List<JSONObject> all = new java.util.ArrayList<>();
        for (int kind = 1; kind <= TYPE_NAMES.length; kind++) {
            JSONArray files = typeFolder(disk, kind).getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                all.add(files.getJSONObject(i));
            }
        }
        all.sort((a, b) -> Long.compare(a.optLong("sortIdx"), b.optLong("sortIdx")));
        return new JSONObject().put("fid", ROOT_FID).put("superFid", "").put("name", "My Disk")
                .put("shared", disk.optInt("rootShared")).put("stat", 0).put("files", new JSONArray(all));
    }

    /** The files of one kind (msgType) in a folder's list, order kept: a folder's tab (Video, Picture). */
    private static JSONArray ofKind(JSONArray files, int kind) throws Exception {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).optInt("msgType", 3) == kind) {
                kept.put(files.get(i));
            }
        }
        return kept;
    }
}
