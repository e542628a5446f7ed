package cache

import android.content.Context
import java.io.File

/**
 * Frees the app's cache folder of files nobody touched for a week (ApiClient.launchCacheCleanup
 * runs it off the main thread). Folders are walked bottom-up and removed once empty.
 */
object CacheCleaner {
    private const val MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000

    fun clean(context: Context) {
        val cutoff = System.currentTimeMillis() - MAX_AGE_MS
        val root = context.cacheDir ?: return
        root.listFiles()?.forEach { clean(it, cutoff) }
    }

    private fun clean(file: File, cutoff: Long) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { clean(it, cutoff) }
            if (file.list().isNullOrEmpty()) {
                file.delete()
            }
        } else if (file.lastModified() < cutoff) {
            file.delete()
        }
    }
}
