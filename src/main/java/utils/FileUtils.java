package utils;

import java.io.File;

/** File helpers of the app's download code. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the file at path; true when it is gone afterwards (also when it was never there). */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
