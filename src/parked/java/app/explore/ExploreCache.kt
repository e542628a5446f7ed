/*
 * Keeps one Explore value for the selected account in a file named "explore" in that account's
 * file cache directory. save deletes the file when given null; otherwise it overwrites the file
 * with the string from OooO0O0_2.OooO0o. load reads the file back, parses it with
 * OooO0O0_2.OooO0OO and calls syncShow on the result. Every error is swallowed, so a missing or
 * unreadable file makes load return null.
 */
package app.explore

import com.lanmerex.explore.bean.Explore
import app.json.OooO0O0_2
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.UserConfig
import java.io.File

internal class ExploreCache : ExploreSource {

    companion object {
        private const val CACHE_FILE_NAME = "explore"
    }

    override suspend fun save(explore: Explore?) {
        try {
            val file = File(UserConfig.getInstance(UserConfig.selectedAccount).fileCacheDir, CACHE_FILE_NAME)
            if (explore == null) {
                file.delete()
            } else {
                if (!file.exists()) {
                    file.createNewFile()
                }
                file.sink()
                    .buffer().use {
                        it.writeUtf8(OooO0O0_2.OooO0o(explore))
                    }
            }
        } catch (ignore: Throwable) {
        }
    }

    override suspend fun load(): Explore? {
        return try {
            val file = File(UserConfig.getInstance(UserConfig.selectedAccount).fileCacheDir, CACHE_FILE_NAME)
            file.source()
                .buffer().use {
                    val json = StringBuilder()
                    // Lines are joined without their line breaks, so any newline in the stored
                    // text is lost on reading.
                    var line: String? = it.readUtf8Line()
                    while (line != null) {
                        json.append(line)
                        line = it.readUtf8Line()
                    }
                    val data = OooO0O0_2.OooO0OO(json.toString(), Explore::class.java)
                    data?.syncShow()
                    data
                }
        } catch (ignore: Throwable) {
            null
        }
    }
}
