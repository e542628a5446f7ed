/*
 * Keeps a single Explore as JSON in a file named "explore" in the selected account's cache
 * directory. runCatching turns any read failure into null and swallows any write failure.
 */
package com.lanmerex.explore.server

import com.lanmerex.explore.bean.Explore
import com.lanmerex.json.JSON
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.UserConfig
import java.io.File

internal class LocalServer : ExploreServer {

    override suspend fun requestExplore(): Explore? {
        return runCatching {
            // The path is resolved at each call, so switching the selected account switches the
            // file.
            val cacheFile = File(UserConfig.getInstance(UserConfig.selectedAccount).fileCacheDir, CACHE_FILE_NAME)
            cacheFile.source().buffer().use { source ->
                val sb = StringBuilder()
                // readUtf8Line drops line terminators, so the lines are joined with nothing
                // between them before parsing.
                var line = source.readUtf8Line()
                while (line != null) {
                    sb.append(line)
                    line = source.readUtf8Line()
                }
                // syncShow runs on the parsed object before it is returned. A missing file or bad
                // JSON yields null.
                JSON.parseObject(sb.toString(), Explore::class.java)?.apply {
                    syncShow()
                }
            }
        }.getOrNull()
    }

    override suspend fun uploadExplore(explore: Explore?) {
        runCatching {
            val cacheFile = File(UserConfig.getInstance(UserConfig.selectedAccount).fileCacheDir, CACHE_FILE_NAME)
            // Uploading null clears the cache by deleting the file.
            if (explore == null) {
                cacheFile.delete();
            } else {
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile()
                }
                // The sink is opened without append, so each upload replaces the previous
                // contents.
                cacheFile.sink().buffer().use {
                    it.writeUtf8(JSON.toJSONString(explore))
                }
            }
        }.getOrNull()
    }

    companion object {
        private const val CACHE_FILE_NAME = "explore"
    }
}
