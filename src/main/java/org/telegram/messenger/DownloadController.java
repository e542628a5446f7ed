package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

/**
 * One account's media auto-download settings. Each network (mobile data, Wi-Fi, roaming) has a
 * chosen preset number: 0 low, 1 medium, 2 high or 3 custom, where custom is the preset kept in the
 * main settings under "mobilePreset", "wifiPreset" or "roamingPreset" (the choice under
 * "currentMobilePreset", ...). checkAutodownloadSettings works out which media types download by
 * themselves on the network in use.
 */
public class DownloadController extends BaseController {

    public static final int AUTODOWNLOAD_TYPE_PHOTO = 1;
    public static final int AUTODOWNLOAD_TYPE_AUDIO = 2;
    public static final int AUTODOWNLOAD_TYPE_VIDEO = 4;
    public static final int AUTODOWNLOAD_TYPE_DOCUMENT = 8;

    public static final int PRESET_LOW = 0;
    public static final int PRESET_MEDIUM = 1;
    public static final int PRESET_HIGH = 2;
    public static final int PRESET_CUSTOM = 3;

    /**
     * Which media types download by themselves in each kind of chat (mask, indexed by
     * contacts, private chats, groups, channels; bits AUTODOWNLOAD_TYPE_*), and up to which size (sizes, indexed by
     * typeToIndex). Its text form is "m0_m1_m2_m3_s0_s1_s2_s3".
     */
    public static class Preset {
        public int[] mask = new int[4];
        public long[] sizes = new long[4];

        public Preset(int[] m, long photo, long audio, long video, long document) {
            System.arraycopy(m, 0, mask, 0, mask.length);
            sizes[typeToIndex(AUTODOWNLOAD_TYPE_PHOTO)] = photo;
            sizes[typeToIndex(AUTODOWNLOAD_TYPE_AUDIO)] = audio;
            sizes[typeToIndex(AUTODOWNLOAD_TYPE_VIDEO)] = video;
            sizes[typeToIndex(AUTODOWNLOAD_TYPE_DOCUMENT)] = document;
        }

        /** Reads the text form; a missing or broken text gives the defaults' values. */
        public Preset(String text, Preset defaults) {
            set(defaults);
            if (text == null) {
                return;
            }
            String[] parts = text.split("_");
            if (parts.length != mask.length + sizes.length) {
                return;
            }
            try {
                int[] m = new int[mask.length];
                long[] s = new long[sizes.length];
                for (int a = 0; a < m.length; a++) {
                    m[a] = Integer.parseInt(parts[a]);
                }
                for (int a = 0; a < s.length; a++) {
                    s[a] = Long.parseLong(parts[mask.length + a]);
                }
                mask = m;
                sizes = s;
            } catch (NumberFormatException e) {
                FileLog.e(e);
            }
        }

        public void set(Preset preset) {
            System.arraycopy(preset.mask, 0, mask, 0, mask.length);
            System.arraycopy(preset.sizes, 0, sizes, 0, sizes.length);
        }

        /** The media types that download by themselves in at least one kind of chat. */
        int getTypesMask() {
            int result = 0;
            for (int m : mask) {
                result |= m;
            }
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            for (int m : mask) {
                builder.append(m).append('_');
            }
            for (int a = 0; a < sizes.length; a++) {
                builder.append(sizes[a]);
                if (a < sizes.length - 1) {
                    builder.append('_');
                }
            }
            return builder.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Preset)) {
                return false;
            }
            Preset other = (Preset) o;
            return Arrays.equals(mask, other.mask) && Arrays.equals(sizes, other.sizes);
        }

        @Override
        public int hashCode() {
            return 31 * Arrays.hashCode(mask) + Arrays.hashCode(sizes);
        }
    }

    public final Preset lowPreset;
    public final Preset mediumPreset;
    public final Preset highPreset;

    public Preset mobilePreset;
    public Preset wifiPreset;
    public Preset roamingPreset;

    public int currentMobilePreset;
    public int currentWifiPreset;
    public int currentRoamingPreset;

    /** The media types that download by themselves on the network in use (AUTODOWNLOAD_TYPE_* bits). */
    public int autodownloadMask;

    private static final DownloadController[] Instance = new DownloadController[UserConfig.MAX_ACCOUNT_COUNT];

    public static DownloadController getInstance(int num) {
        DownloadController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DownloadController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DownloadController(num);
                }
            }
        }
        return localInstance;
    }

    public DownloadController(int instance) {
        super(instance);
        int photo = AUTODOWNLOAD_TYPE_PHOTO;
        int all = AUTODOWNLOAD_TYPE_PHOTO | AUTODOWNLOAD_TYPE_AUDIO | AUTODOWNLOAD_TYPE_VIDEO | AUTODOWNLOAD_TYPE_DOCUMENT;
        lowPreset = new Preset(new int[]{photo | AUTODOWNLOAD_TYPE_AUDIO, photo | AUTODOWNLOAD_TYPE_AUDIO, photo, 0},
                1024 * 1024, 512 * 1024, 1024 * 1024, 1024 * 1024);
        mediumPreset = new Preset(new int[]{all, all, photo | AUTODOWNLOAD_TYPE_AUDIO | AUTODOWNLOAD_TYPE_VIDEO, photo},
                1024 * 1024, 512 * 1024, 10 * 1024 * 1024, 1024 * 1024);
        highPreset = new Preset(new int[]{all, all, all, all},
                1024 * 1024, 512 * 1024, 15 * 1024 * 1024, 3 * 1024 * 1024);

        SharedPreferences preferences = MessagesController.getMainSettings(currentAccount);
        mobilePreset = new Preset(preferences.getString("mobilePreset", null), mediumPreset);
        wifiPreset = new Preset(preferences.getString("wifiPreset", null), highPreset);
        roamingPreset = new Preset(preferences.getString("roamingPreset", null), lowPreset);
        currentMobilePreset = preferences.getInt("currentMobilePreset", PRESET_MEDIUM);
        currentWifiPreset = preferences.getInt("currentWifiPreset", PRESET_HIGH);
        currentRoamingPreset = preferences.getInt("currentRoamingPreset", PRESET_LOW);
        checkAutodownloadSettings();
    }

    /** The index in Preset.sizes of one AUTODOWNLOAD_TYPE_* (photo 0, audio 1, video 2, document 3). */
    public static int typeToIndex(int type) {
        if (type == AUTODOWNLOAD_TYPE_PHOTO) {
            return 0;
        } else if (type == AUTODOWNLOAD_TYPE_AUDIO) {
            return 1;
        } else if (type == AUTODOWNLOAD_TYPE_VIDEO) {
            return 2;
        } else if (type == AUTODOWNLOAD_TYPE_DOCUMENT) {
            return 3;
        }
        return 0;
    }

    /**
     * The network's own preset, first given the values of the chosen built-in preset unless the
     * choice is custom. Callers may change the returned preset in place (and then save it as custom);
     * the built-in presets are never handed out.
     */
    private Preset currentPreset(int number, Preset network) {
        switch (number) {
            case PRESET_LOW:
                network.set(lowPreset);
                break;
            case PRESET_MEDIUM:
                network.set(mediumPreset);
                break;
            case PRESET_HIGH:
                network.set(highPreset);
                break;
        }
        return network;
    }

    public Preset getCurrentMobilePreset() {
        return currentPreset(currentMobilePreset, mobilePreset);
    }

    public Preset getCurrentWiFiPreset() {
        return currentPreset(currentWifiPreset, wifiPreset);
    }

    public Preset getCurrentRoamingPreset() {
        return currentPreset(currentRoamingPreset, roamingPreset);
    }

    /** Recomputes autodownloadMask from the chosen preset of the network in use. */
    public void checkAutodownloadSettings() {
        Preset preset;
        NetworkInfo info = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)) {
            preset = getCurrentWiFiPreset();
        } else if (info != null && info.isRoaming()) {
            preset = getCurrentRoamingPreset();
        } else {
            preset = getCurrentMobilePreset();
        }
        autodownloadMask = preset.getTypesMask();
    }

    /**
     * True when the auto-download settings of the network in use allow loading this message's
     * media: its kind (photo, voice or music, video, other file) is on in the preset and its size is
     * within the preset's limit for that kind.
     */
    public boolean canDownloadMedia(MessageObject messageObject) {
        if (messageObject == null) {
            return false;
        }
        int type;
        if (messageObject.type == MessageObject.TYPE_PHOTO) {
            type = AUTODOWNLOAD_TYPE_PHOTO;
        } else if (messageObject.isVoice() || messageObject.isMusic()) {
            type = AUTODOWNLOAD_TYPE_AUDIO;
        } else if (messageObject.isVideo()) {
            type = AUTODOWNLOAD_TYPE_VIDEO;
        } else {
            type = AUTODOWNLOAD_TYPE_DOCUMENT;
        }
        checkAutodownloadSettings();
        if ((autodownloadMask & type) == 0) {
            return false;
        }
        NetworkInfo info = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            FileLog.e(e);
        }
        Preset preset;
        if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)) {
            preset = getCurrentWiFiPreset();
        } else if (info != null && info.isRoaming()) {
            preset = getCurrentRoamingPreset();
        } else {
            preset = getCurrentMobilePreset();
        }
        long size = 0;
        org.telegram.tgnet.TLRPC.Document document = messageObject.getDocument();
        if (document != null) {
            size = document.size;
        } else {
            for (org.telegram.tgnet.TLRPC.PhotoSize photoSize : messageObject.getPhotoThumbs()) {
                size = Math.max(size, photoSize.size);
            }
        }
        return size <= preset.sizes[typeToIndex(type)];
    }

    /** 1 when the message's media is downloaded automatically on the current network, else 0. */
    public int canDownloadMedia(org.telegram.tgnet.TLRPC.Message message) {
        return message != null && canDownloadMedia(new MessageObject(currentAccount, message, false)) ? 1 : 0;
    }

    /** A view that follows the download of one file: it hears failure, success and progress. */
    public interface FileDownloadProgressListener {
        void onFailedDownload(String fileName, boolean canceled);

        void onSuccessDownload(String fileName);

        void onProgressDownload(String fileName, long downloadSize, long totalSize);

        void onProgressUpload(String fileName, long uploadedSize, long totalSize, boolean isEncrypted);

        int getObserverTag();
    }

    private int lastObserverTag;
    private final java.util.HashMap<String, java.util.ArrayList<FileDownloadProgressListener>> loadingFileObservers = new java.util.HashMap<>();

    /** A new tag for a listener, different from every tag handed out before. */
    public int generateObserverTag() {
        return ++lastObserverTag;
    }

    /** Stops telling the listener about any file it followed. */
    public void removeLoadingFileObserver(FileDownloadProgressListener observer) {
        java.util.Iterator<java.util.ArrayList<FileDownloadProgressListener>> iterator = loadingFileObservers.values().iterator();
        while (iterator.hasNext()) {
            java.util.ArrayList<FileDownloadProgressListener> list = iterator.next();
            list.remove(observer);
            if (list.isEmpty()) {
                iterator.remove();
            }
        }
    }
}
