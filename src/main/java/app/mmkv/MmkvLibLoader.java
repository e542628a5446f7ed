/*
 * Hands out one MMKV instance per id, initialising the MMKV library on first use with a native
 * loader that tries ReLinker and then System.loadLibrary. getMMKV caches instances in
 * mmkvInstances, and createMMKV calls MMKV.initialize only while MMKV has no root directory, so
 * the loader lambda keeps the id and context of that first call. When both load attempts fail, a
 * diagnostic message built from the native library directory and the lib/ entries of the base and
 * split APKs goes to Crashlytics, and the System.loadLibrary error is rethrown.
 */
package app.mmkv;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tencent.mmkv.MMKV;
import com.lanmerex.TmExtApp.app.ContextProvider;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class MmkvLibLoader {
    /**
     * Appends ' apkSoPresent=', one block for the base APK and one for each split, then ' any='
     * with whether any of them matched. With soName libx.so, a base without it and one split
     * holding lib/arm64-v8a/libx.so, the output is ' apkSoPresent= {apk=base.apk entry=null}
     * {apk=s.apk entry=lib/arm64-v8a/libx.so} any=true'.
     */
    private static void appendApkInfo(Context context, String soName, StringBuilder out) {
        if (context == null || soName == null) {
            return;
        }
        String basePath = null;
        try {
            basePath = context.getApplicationInfo().sourceDir;
        } catch (Throwable ignored) {
        }
        String[] splits = getSplitSourceDirs(context);
        out.append(" apkSoPresent=");
        boolean present = basePath != null ? appendLibEntry(basePath, soName, out) : false;
        if (splits != null) {
            for (String splitPath : splits) {
                if (splitPath != null) {
                    // ok is computed before the OR, so every split still gets its block after an
                    // earlier match; present || appendLibEntry(...) would skip the rest.
                    boolean ok = appendLibEntry(splitPath, soName, out);
                    present = present || ok;
                }
            }
        }
        out.append(" any=");
        out.append(present);
    }

    /**
     * Matches the first entry under lib/ whose name ends with soName, whatever its ABI folder. An
     * archive that can't be opened or listed yields an error= block with the exception's simple
     * class name and returns false.
     */
    private static boolean appendLibEntry(String apkPath, String soName, StringBuilder out) {
        ZipFile zip = null;
        if (apkPath == null || soName == null) {
            return false;
        }
        String sEnd = "" + soName;
        boolean found = false;
        try {
            zip = new ZipFile(apkPath);
            // Collections.list reads every entry into a list before the scan starts, even when the
            // first entry would match.
            Iterator it = Collections.list(zip.entries()).iterator();
            while (true) {
                if (it.hasNext()) {
                    ZipEntry zipEntry = (ZipEntry) it.next();
                    String name = zipEntry.getName();
                    if (name != null && name.startsWith("lib/") && name.endsWith(sEnd)) {
                        found = true;
                        out.append(" {apk=");
                        out.append(new File(apkPath).getName());
                        out.append(" entry=");
                        out.append(name);
                        out.append("}");
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!found) {
                out.append(" {apk=");
                out.append(new File(apkPath).getName());
                out.append(" entry=null}");
            }
            if (zip != null) {
                try {
                    zip.close();
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable e) {
            try {
                out.append(" {apk=");
                out.append(new File(apkPath).getName());
                out.append(" error=");
                out.append(e.getClass().getSimpleName());
                out.append("}");
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable appendError) {
                // If appending the error block itself fails, the archive is still closed before
                // that failure propagates.
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (Throwable ignored) {
                    }
                }
                throw appendError;
            }
        }
        return found;
    }

    /**
     * Appends regular file names, each followed by ', '. listFiles returns null for a missing path
     * or a non-directory, and then not even ' soList=' is written.
     */
    private static void appendSoListing(String libDir, StringBuilder out) {
        if (libDir == null) {
            return;
        }
        File dir = new File(libDir);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        out.append(" soList=");
        for (File f : files) {
            if (f != null && f.isFile()) {
                out.append(f.getName());
                out.append(", ");
            }
        }
    }

    private static void appendSoPresence(String nativeLibDir, String soName, StringBuilder out) {
        if (nativeLibDir == null || soName == null) {
            return;
        }
        try {
            File soFile = new File(nativeLibDir, soName);
            out.append(" soPresent=");
            out.append(soFile.exists());
        } catch (Throwable ignored) {
        }
    }

    /**
     * The listing and presence checks share one try and the APK scan has its own, so a failure in
     * the first section still lets the APK scan add its part.
     */
    private static String buildLoadFailureMessage(Context context, String mmkvId, String libName) {
        String soName = toSoName(libName);
        StringBuilder sb = new StringBuilder(512);
        sb.append("mmkv-load-library failed");
        sb.append("");
        sb.append(mmkvId);
        sb.append(" libName=");
        sb.append(libName);
        sb.append(" soName=");
        sb.append(soName);
        sb.append(" rootDir=");
        sb.append(MMKV.getRootDir());
        try {
            appendSoListing(context.getApplicationInfo().nativeLibraryDir, sb);
            appendSoPresence(context.getApplicationInfo().nativeLibraryDir, soName, sb);
        } catch (Throwable ignored) {
        }
        try {
            appendApkInfo(context, soName, sb);
        } catch (Throwable ignored) {
        }
        return sb.toString();
    }

    /**
     * Once initialize has set a root directory, later ids go straight to mmkvWithID without
     * touching the loader.
     */
    private static MMKV createMMKV(String id) {
        if (MMKV.getRootDir() == null) {
            Context ctx = ContextProvider.get();
            MMKV.initialize(ctx, libName -> MmkvLibLoader.loadLibraryWithFallback(ctx, id, libName), com.tencent.mmkv.MMKVLogLevel.LevelInfo);
        }
        return MMKV.mmkvWithID(id);
    }

    /**
     * The class lock already serialises callers; the map lock also excludes other code that
     * synchronises on mmkvInstances, so one id is never created twice by these two paths.
     */
    public static synchronized MMKV getMMKV(String id) {
        MMKV mmkv;
        ConcurrentHashMap<String, MMKV> instances = mmkvInstances;
        synchronized (instances) {
            if (instances.containsKey(id)) {
                mmkv = instances.get(id);
            } else {
                mmkv = createMMKV(id);
                instances.put(id, mmkv);
            }
        }
        return mmkv;
    }

    /**
     * Null for a null context, an app without splits, a value that isn't a String[], or any
     * failure of the reflective read.
     */
    private static String[] getSplitSourceDirs(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            // Read via reflection so the lookup also works where the field is not available
            Object v = ai.getClass().getField("splitSourceDirs").get(ai);
            if (v instanceof String[]) {
                return (String[]) v;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only an Exception from ReLinker triggers the System.loadLibrary fallback; an Error thrown by
     * ReLinker propagates unchanged. When the fallback also fails, the report carries the fallback
     * error as cause and the ReLinker error as suppressed, and the fallback error is rethrown even
     * if reporting fails.
     */
    private static void loadLibraryWithFallback(Context context, String mmkvId, String libName) {
        try {
            com.getkeepsafe.relinker.ReLinker.loadLibrary(context, libName);
        } catch (Exception error) {
            error.printStackTrace();
            try {
                System.loadLibrary(libName);
            } catch (Throwable effectError) {
                try {
                    RuntimeException message = new RuntimeException(buildLoadFailureMessage(context, mmkvId, libName), effectError);
                    message.addSuppressed(error);
                    FirebaseCrashlytics.getInstance().recordException(message);
                } catch (Throwable ignored) {
                }
                throw effectError;
            }
        }
    }

    /**
     * A null result makes appendSoPresence and appendApkInfo return without writing anything.
     */
    private static String toSoName(String libName) {
        if (libName == null || libName.length() == 0) {
            return null;
        }
        if (libName.endsWith("")) {
            return libName;
        }
        return System.mapLibraryName(libName);
    }

    /**
     * Entries are added by getMMKV and not removed by this class.
     */
    public static final ConcurrentHashMap mmkvInstances = new ConcurrentHashMap();
}
