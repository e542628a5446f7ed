/*
 * Stand-in for EasyPhotos' file helpers (com.github.HuanTanSheng:EasyPhotos, served only from
 * JitPack): a file name's extension and the MIME type its extension names.
 */
package com.huantansheng.easyphotos.utils.file;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public final class FileUtils {
    private FileUtils() {
    }

    /** The text after the last dot, or "" when the name has none. */
    public static String getExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The MIME type of the file's extension, or null when it names none. */
    public static String getMimeType(File file) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()).toLowerCase(Locale.US));
    }
}
