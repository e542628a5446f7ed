/*
 * Copies the bundled classifier model into a no-backup directory and returns it only after its
 * length and SHA-256 match the expected constants. A Mutex serializes callers so that two installs
 * never write the temporary file at the same time, and the work runs on the supplied dispatcher.
 * An existing valid file is returned as it is. Otherwise the asset is written to a .tmp sibling,
 * checked, and renamed over the final name.
 */
package app.search2

import android.content.Context
import android.system.Os
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineDispatcher
import java.io.File
import java.security.MessageDigest

internal object ModelInstaller {
    private const val MODEL_ASSET = "telegram-content-classifier-v3.ftz"
    private const val MODEL_LENGTH = 1848322L
    private const val MODEL_SHA256 = "39059474dc4dba72faa4e8a20a29d851db4e761541c82a5d45616dce9e11c155"

    private val mutex = Mutex()

    suspend fun installModel(
        context: Context,
        ioDispatcher: CoroutineDispatcher,
    ): File = mutex.withLock {
        withContext(ioDispatcher) {
            val directory = File(context.noBackupFilesDir, "galvoto-models")
            if (!directory.isDirectory && !directory.mkdirs()) {
                throw IllegalStateException("galvoto model directory unavailable")
            }
            val output = File(directory, MODEL_ASSET)
            if (isValidModel(output)) return@withContext output

            val temporary = File(directory, "$MODEL_ASSET.tmp")
            // A partial copy left by an earlier run is discarded before writing.
            if (temporary.exists()) temporary.delete()
            context.assets.open(MODEL_ASSET).use { input ->
                temporary.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            if (!isValidModel(temporary)) {
                throw IllegalStateException("galvoto model integrity mismatch")
            }
            // Renaming within one directory replaces the target in a single step, so the final
            // path never holds a half-written model.
            Os.rename(temporary.absolutePath, output.absolutePath)
            if (!isValidModel(output)) {
                throw IllegalStateException("galvoto installed model integrity mismatch")
            }
            output
        }
    }

    /**
     * The length check runs first, so a file of the wrong size is rejected without being hashed.
     */
    private fun isValidModel(file: File): Boolean = file.isFile &&
        file.length() == MODEL_LENGTH &&
        sha256Hex(file) == MODEL_SHA256

    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { stream ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Two lowercase hex digits per byte give 64 characters, the same form as MODEL_SHA256.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
