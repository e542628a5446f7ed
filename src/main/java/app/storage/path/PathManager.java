/*
 * Resolves and creates the cache directories the app writes to. It uses a Nexus folder under the
 * external cache, or under the internal cache when the external one is missing or unwritable, with
 * named subfolders below it. Every path goes through ensureDirectory, which replaces anything that
 * is not a directory with a directory.
 */
package app.storage.path;

import android.content.Context;
import android.os.Environment;

import com.lanmerex.TmExtApp.app.ContextProvider;

import java.io.File;

public class PathManager {
    public String tag = "PathManager";

    public abstract static class Holder {
        public final static PathManager INSTANCE = new PathManager();

        public static PathManager getInstance() {
            return INSTANCE;
        }
    }

    public static PathManager getInstance() {
        return PathManager.Holder.getInstance();
    }

    /**
     * Anything at the path that is not a directory, such as a plain file, is deleted first.
     * Failures of delete or mkdirs are ignored, and the path is returned either way.
     */
    public static File ensureDirectory(File dirPath) {
        if (!dirPath.isDirectory()) {
            dirPath.delete();
        }
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        return dirPath;
    }

    public File getFile(String name) {
        return ensureDirectory(new File(getNexusCacheDir(), name));
    }

    public final File getExternalCacheDir(Context context) {
        File result = context.getExternalCacheDir();
        if (result != null) {
            return result;
        }
        String overrideDir = "/Android/data/" + context.getPackageName() + "/cache/";
        result = new File(Environment.getExternalStorageDirectory(), overrideDir);
        return ensureDirectory(result);
    }

    public File getNexusCacheDir() {
        Context context = ContextProvider.get();
        File dir = getExternalCacheDir(context);
        if (dir == null || !dir.canWrite()) {
            dir = context.getCacheDir();
        }
        dir = ensureDirectory(dir);
        File newFile = new File(dir, "Nexus");
        return ensureDirectory(newFile);
    }

}
