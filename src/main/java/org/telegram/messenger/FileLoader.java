package org.telegram.messenger;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's media files: where each document or photo size is kept (getPathToAttach), under
 * which name (getAttachFileName), and loading a missing one. A file is loaded from the document's
 * local path when it has one, else from the server in parts (upload.getFile). Each load ends with
 * fileLoaded (name, file) or fileLoadFailed (name, reason) on the global NotificationCenter of the
 * account, posted on the UI thread.
 */
public class FileLoader extends BaseController {

    public static final int MEDIA_DIR_IMAGE = 0;
    public static final int MEDIA_DIR_AUDIO = 1;
    public static final int MEDIA_DIR_VIDEO = 2;
    public static final int MEDIA_DIR_DOCUMENT = 3;
    public static final int MEDIA_DIR_CACHE = 4;
    public static final int MEDIA_DIR_FILES = 5;
    public static final int MEDIA_DIR_IMAGE_PUBLIC = 100;
    public static final int MEDIA_DIR_VIDEO_PUBLIC = 101;

    /** Bytes asked for per upload.getFile request. */
    private static final int PART_SIZE = 512 * 1024;

    private static final FileLoader[] Instance = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    public static FileLoader getInstance(int num) {
        FileLoader localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (FileLoader.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new FileLoader(num);
                }
            }
        }
        return localInstance;
    }

    private static final DispatchQueue fileLoaderQueue = new DispatchQueue("fileUploadQueue");
    /** Loads under way, by file name, with the request token of the part being asked for. */
    private final ConcurrentHashMap<String, Integer> loadingFiles = new ConcurrentHashMap<>();

    public FileLoader(int instance) {
        super(instance);
    }

    public DispatchQueue getFileLoaderQueue() {
        return fileLoaderQueue;
    }

    private static String dirName(int type) {
        switch (type) {
            case MEDIA_DIR_IMAGE:
                return "Images";
            case MEDIA_DIR_AUDIO:
                return "Audio";
            case MEDIA_DIR_VIDEO:
                return "Video";
            case MEDIA_DIR_DOCUMENT:
                return "Documents";
            case MEDIA_DIR_FILES:
                return "Files";
            case MEDIA_DIR_IMAGE_PUBLIC:
                return "Public/Images";
            case MEDIA_DIR_VIDEO_PUBLIC:
                return "Public/Video";
            default:
                return null;
        }
    }

    /** The folder for a media type (MEDIA_DIR_*), without creating it; the cache folder for MEDIA_DIR_CACHE. */
    public static File getDirectory(int type) {
        String name = dirName(type);
        if (name == null) {
            return AndroidUtilities.getCacheDir();
        }
        return new File(new File(ApplicationLoader.applicationContext.getFilesDir(), "Messenger"), name);
    }

    /** The folder for a media type, created when missing. */
    public static File checkDirectory(int type) {
        File dir = getDirectory(type);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The size closest to side: the smallest one at least side big (by the longer edge, or the
     * shorter with byMinSide), else the biggest. Stripped thumbs only when nothing else is there.
     */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        return getClosestPhotoSizeWithSize(sizes, side, false);
    }

    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side, boolean byMinSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        TLRPC.PhotoSize closest = null;
        int closestSide = 0;
        for (int a = 0; a < sizes.size(); a++) {
            TLRPC.PhotoSize size = sizes.get(a);
            if (size == null || size instanceof TLRPC.TL_photoSizeEmpty || size instanceof TLRPC.TL_photoStrippedSize) {
                continue;
            }
            int currentSide = byMinSide ? Math.min(size.w, size.h) : Math.max(size.w, size.h);
            if (closest == null
                    || closestSide < side && currentSide > closestSide
                    || currentSide >= side && currentSide < closestSide) {
                closest = size;
                closestSide = currentSide;
            }
        }
        if (closest == null) {
            for (TLRPC.PhotoSize size : sizes) {
                if (size instanceof TLRPC.TL_photoStrippedSize) {
                    return size;
                }
            }
        }
        return closest;
    }

    /** The document's own file name (name attribute), without folder parts. */
    public static String getDocumentFileName(TLRPC.Document document) {
        if (document == null) {
            return "";
        }
        String name = document.file_name;
        if (TextUtils.isEmpty(name)) {
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (!TextUtils.isEmpty(attribute.file_name)) {
                    name = attribute.file_name;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\n\\r]", "_");
    }

    /** The document's extension in lower case: from its name, else from its mime type; "" when unknown. */
    public static String getDocumentExtension(TLRPC.Document document) {
        String name = getDocumentFileName(document);
        int idx = name.lastIndexOf('.');
        String ext = idx != -1 ? name.substring(idx + 1) : null;
        if (TextUtils.isEmpty(ext) && document != null && document.mime_type != null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(document.mime_type);
        }
        return ext == null ? "" : ext.toLowerCase(Locale.US);
    }

    public static String getAttachFileName(TLObject attach) {
        return getAttachFileName(attach, null);
    }

    /**
     * The name a document or photo size is stored under: "dc_id" "_" "id" plus its extension for a
     * document, "volume_id" "_" "local_id" ".jpg" for a photo size (ext overrides the extension).
     */
    public static String getAttachFileName(TLObject attach, String ext) {
        if (attach instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) attach;
            String docExt = ext != null ? ext : getDocumentExtension(document);
            return document.dc_id + "_" + document.id + (docExt.isEmpty() ? "" : "." + docExt);
        } else if (attach instanceof TLRPC.PhotoSize) {
            TLRPC.PhotoSize photoSize = (TLRPC.PhotoSize) attach;
            if (photoSize.location == null) {
                return "";
            }
            return photoSize.location.volume_id + "_" + photoSize.location.local_id + "." + (ext != null ? ext : "jpg");
        } else if (attach instanceof TLRPC.MessageMedia) {
            TLRPC.MessageMedia media = (TLRPC.MessageMedia) attach;
            if (media.document != null) {
                return getAttachFileName(media.document, ext);
            } else if (media.photo != null) {
                return getAttachFileName(getClosestPhotoSizeWithSize(media.photo.sizes, AndroidUtilities.getPhotoSize()), ext);
            }
        }
        return "";
    }

    private static int mediaDirFor(TLObject attach) {
        if (attach instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) attach;
            if (MessageObject.isVoiceDocument(document) || MessageObject.isMusicDocument(document)) {
                return MEDIA_DIR_AUDIO;
            } else if (MessageObject.isVideoDocument(document) || MessageObject.isRoundVideoDocument(document)) {
                return MEDIA_DIR_VIDEO;
            }
            return MEDIA_DIR_DOCUMENT;
        }
        return MEDIA_DIR_IMAGE;
    }

    public File getPathToAttach(TLObject attach) {
        return getPathToAttach(attach, false);
    }

    /** Where a document or photo size is kept: its media folder, or the cache folder with forceCache. */
    public File getPathToAttach(TLObject attach, boolean forceCache) {
        if (attach instanceof TLRPC.MessageMedia) {
            TLRPC.MessageMedia media = (TLRPC.MessageMedia) attach;
            attach = media.document != null ? media.document
                    : media.photo != null ? getClosestPhotoSizeWithSize(media.photo.sizes, AndroidUtilities.getPhotoSize()) : null;
        }
        if (attach == null) {
            return new File("");
        }
        String name = getAttachFileName(attach);
        File dir = forceCache ? getDirectory(MEDIA_DIR_CACHE) : getDirectory(mediaDirFor(attach));
        return new File(dir, name);
    }

    /** Where a message's media is: its own attach path when that file exists, else its media's path. */
    public File getPathToMessage(TLRPC.Message message) {
        if (message == null) {
            return new File("");
        }
        if (!TextUtils.isEmpty(message.attachPath)) {
            File file = new File(message.attachPath);
            if (file.exists()) {
                return file;
            }
        }
        TLRPC.MessageMedia media = MessageObject.getMedia(message);
        return media == null ? new File("") : getPathToAttach(media);
    }

    public boolean isLoadingFile(String fileName) {
        return fileName != null && loadingFiles.containsKey(fileName);
    }

    public void cancelLoadFile(TLRPC.Document document) {
        String name = getAttachFileName(document);
        Integer token = loadingFiles.remove(name);
        loadingMessages.remove(name);
        if (token != null) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(token, true);
        }
    }

    /**
     * Loads a document into its place (the cache folder when cacheType is not 0) unless it is
     * already there. Returns at once; the end is posted as fileLoaded or fileLoadFailed.
     */
    public void loadFile(TLRPC.Document document, Object parentObject, int priority, int cacheType) {
        if (document == null) {
            return;
        }
        String fileName = getAttachFileName(document);
        File target = getPathToAttach(document, cacheType != 0);
        if (loadingFiles.containsKey(fileName)) {
            return;
        }
        loadingFiles.put(fileName, 0);
        if (parentObject instanceof MessageObject) {
            loadingMessages.put(fileName, (MessageObject) parentObject);
        }
        fileLoaderQueue.postRunnable(() -> {
            if (target.exists() && target.length() > 0) {
                finished(fileName, target, null);
                return;
            }
            if (!TextUtils.isEmpty(document.localPath) && new File(document.localPath).exists()) {
                try {
                    copy(new File(document.localPath), target);
                    finished(fileName, target, null);
                } catch (Exception e) {
                    FileLog.e(e);
                    finished(fileName, null, "COPY_FAILED");
                }
                return;
            }
            TLRPC.TL_inputDocumentFileLocation location = new TLRPC.TL_inputDocumentFileLocation();
            location.id = document.id;
            location.access_hash = document.access_hash;
            location.file_reference = new byte[0];
            location.thumb_size = "";
            File temp = new File(target.getPath() + ".temp");
            temp.delete();
            requestPart(fileName, location, target, temp, 0);
        });
    }

    private void requestPart(String fileName, TLRPC.InputFileLocation location, File target, File temp, long offset) {
        if (!loadingFiles.containsKey(fileName)) {
            temp.delete();
            return;
        }
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.location = location;
        req.offset = offset;
        req.limit = partSize();
        int token = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> fileLoaderQueue.postRunnable(() -> {
            if (error != null || !(response instanceof TLRPC.TL_upload_file)) {
                temp.delete();
                finished(fileName, null, error != null ? error.text : "NO_FILE");
                return;
            }
            byte[] bytes = ((TLRPC.TL_upload_file) response).bytes;
            int length = bytes == null ? 0 : bytes.length;
            try {
                if (length > 0) {
                    File parent = temp.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(temp, true)) {
                        out.write(bytes);
                    }
                }
                if (length < req.limit) {
                    if (!temp.renameTo(target)) {
                        copy(temp, target);
                        temp.delete();
                    }
                    finished(fileName, target, null);
                } else {
                    AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.fileLoadProgressChanged, fileName, offset + length, 0L));
                    requestPart(fileName, location, target, temp, offset + length);
                }
            } catch (Exception e) {
                FileLog.e(e);
                temp.delete();
                finished(fileName, null, "WRITE_FAILED");
            }
        }));
        if (loadingFiles.containsKey(fileName)) {
            loadingFiles.put(fileName, token);
        }
    }

    private void finished(String fileName, File file, String reason) {
        loadingFiles.remove(fileName);
        MessageObject message = loadingMessages.remove(fileName);
        if (file != null && message != null) {
            org.telegram.ui.SaveToGallerySettingsActivity.saveIfNeeded(message, file);
        }
        AndroidUtilities.runOnUIThread(() -> {
            if (file != null) {
                getNotificationCenter().postNotificationName(NotificationCenter.fileLoaded, fileName, file);
            } else {
                getNotificationCenter().postNotificationName(NotificationCenter.fileLoadFailed, fileName, 0, reason);
            }
        });
    }

    private static void copy(File from, File to) throws Exception {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Bytes already on disk for a file being loaded to targetPath (its .temp part), 0 when none. */
    public long getDownloadTelemetryPartialBytes(String fileName, String targetPath) {
        if (fileName == null || targetPath == null || !loadingFiles.containsKey(fileName)) {
            return 0;
        }
        File temp = new File(targetPath + ".temp");
        return temp.exists() ? temp.length() : 0;
    }

    /** How many files this account is loading now. */
    public int getDownloadTelemetryConcurrentCount() {
        return loadingFiles.size();
    }

    private static final int SLOW_PART_SIZE = 128 * 1024;

    private volatile boolean slowNetwork;

    private int partSize() {
        return slowNetwork ? SLOW_PART_SIZE : PART_SIZE;
    }

    /**
     * The network changed (AppStarter's receiver); slow is ApplicationLoader.isConnectionSlow().
     * On a slow network parts are asked in SLOW_PART_SIZE pieces, so each answer comes sooner.
     */
    public void onNetworkChanged(boolean slow) {
        if (slowNetwork != slow) {
            slowNetwork = slow;
            FileLog.d("FileLoader " + currentAccount + ": network is " + (slow ? "slow" : "fast"));
        }
    }

    /**
     * As getClosestPhotoSizeWithSize(sizes, side, byMinSide), leaving out toIgnore; with
     * ignoreStripped a stripped thumb is never the answer (null instead).
     */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side, boolean byMinSide, TLRPC.PhotoSize toIgnore, boolean ignoreStripped) {
        ArrayList<TLRPC.PhotoSize> candidates = sizes;
        if (toIgnore != null && sizes != null) {
            candidates = new ArrayList<>(sizes);
            candidates.remove(toIgnore);
        }
        TLRPC.PhotoSize closest = getClosestPhotoSizeWithSize(candidates, side, byMinSide);
        return ignoreStripped && closest instanceof TLRPC.TL_photoStrippedSize ? null : closest;
    }

    /** The messages whose files are loading, by file name: once loaded, Save to Gallery may copy them. */
    private final ConcurrentHashMap<String, MessageObject> loadingMessages = new ConcurrentHashMap<>();

    /** Marks each message whose media file (mediaExists) or source file (attachPathExists) is on the disk. */
    public void checkMediaExistance(java.util.List<MessageObject> messages) {
        for (MessageObject message : messages) {
            TLRPC.Message owner = message.messageOwner;
            message.attachPathExists = owner != null && !TextUtils.isEmpty(owner.attachPath) && new File(owner.attachPath).exists();
            message.mediaExists = owner != null && getPathToMessage(owner).isFile();
        }
    }
}
