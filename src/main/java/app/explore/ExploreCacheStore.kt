/*
 * Persists the latest explore result as JSON in a file named by CACHE_FILE_NAME under the selected
 * account's file cache directory, and reads it back. Writing null deletes the file. Any failure is
 * swallowed in both directions, so a read returns null when the file is missing or cannot be
 * parsed.
 */
package app.explore

import app.json.JsonHelper
import com.lanmerex.explore.bean.Explore
import java.io.File
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.UserConfig

class ExploreCacheStore: ExploreRepository {
    override suspend fun markExploreRead(explore: Explore?) {
        try {
            // The path depends on UserConfig.selectedAccount at call time, so each account reads
            // and writes its own cache file.
            val cacheFile = File(UserConfig.getInstance(UserConfig.selectedAccount).fileCacheDir, CACHE_FILE_NAME)
            // A null explore clears the cache instead of writing anything.
            if (explore == null) {
                cacheFile.delete()
                return
            }
            if (!cacheFile.exists()) {
                cacheFile.createNewFile()
            }
            // Okio's sink opens without append, so each write replaces the old content; use closes
            // and flushes the buffer even if serialization throws.
            val sink = cacheFile.sink().buffer()
            sink.use {
                val json = JsonHelper.toJSONString(explore)
                sink.writeUtf8(json)
            }
        } catch (e: Throwable) {
            // ignore it!
        }
    }

    override suspend fun fetchExploreList(): Explore? {
        try {
            val cacheFile = File(UserConfig.getInstance(UserConfig.selectedAccount).fileCacheDir, CACHE_FILE_NAME)
            // A missing file throws here, and the catch turns that into null.
            val source = cacheFile.source().buffer()
            var json = ""
            source.use {
                val builder = StringBuilder()
                // Lines are joined with no separator, so the whole file becomes one string before
                // parsing.
                var line: String? = source.readUtf8Line()
                while (line != null) {
                    builder.append(line)
                    line = source.readUtf8Line()
                }
                json = builder.toString()
            }
            // syncShow runs on the parsed object before it is returned, as the remote repository
            // does with fresh data.
            return JsonHelper.parseObjectAs(json, Explore::class.java)?.apply { syncShow() }
        } catch (e: Throwable) {
            return null
        }
    }

    companion object {
        const val CACHE_FILE_NAME = "explore"
    }
}
