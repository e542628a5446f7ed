/*
 * Finds and creates the app's cache folders. It prefers the external cache, rebuilding its usual
 * path under external storage when the platform returns none, uses the internal cache when that is
 * not writable, and keeps everything under a "Nexus" subfolder. Each step passes through
 * ensureDirectory, which replaces a plain file at a directory's path.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import com.lanmerex.TmExtApp.app.ContextProvider;

import java.io.File;

public class PathManager {
    public String name = "PathManager";

    private File resolveExternalCacheDir(Context context) {
        File result = context.getExternalCacheDir();
        if (result == null) {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            result = new File(Environment.getExternalStorageDirectory(), cacheDir);
            ensureDirectory(result);
        }
        return result;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final PathManager INSTANCE = new PathManager();
    }

    public static File ensureDirectory(File dir) {
        // A plain file at this path is deleted so that mkdirs can create a directory there.
        if (!dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static PathManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public File getFile(String path) {
        return ensureDirectory(new File(getBaseDirectory(), path));
    }

    public File getBaseDirectory() {
        Context context = ContextProvider.get();
        File cacheDir = resolveExternalCacheDir(context);
        if (cacheDir == null || !cacheDir.canWrite())
            cacheDir = context.getCacheDir();
        cacheDir = ensureDirectory(cacheDir);
        return ensureDirectory(new File(cacheDir, "Nexus"));
    }
}
