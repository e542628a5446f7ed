/*
 * Copies bundled assets into a galvoto folder under the app's files directory, skipping the copy
 * when the existing file already matches. Both functions take the shared mutex, then switch to the
 * given dispatcher, so copies never overlap within the process. Each writes a .tmp file, deletes
 * the old file, then renames, throwing IllegalStateException when a step fails. prepareAsset
 * compares full contents, while prepareModel checks only size and a companion text asset.
 */
package app.bot.session

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object NativeAssetLoader {

    // Serializes all copies into the galvoto directory.
    private val mutex = Mutex()

    // Copies an asset into galvoto/ unless an identical copy is already there.
    suspend fun prepareAsset(
        context: Context,
        dispatcher: CoroutineDispatcher,
        assetName: String,
        fileName: String = assetName
    ): File {
        mutex.withLock {
            return withContext(dispatcher) {
                val file = File(context.filesDir, "galvoto/$fileName")
                val bytes = context.assets.open(assetName).use { input -> input.readBytes() }
                // Both copies are read fully into memory for comparison; a missing file gives
                // null, which forces a copy.
                val current = if (file.exists()) file.readBytes() else null
                if (current == null || !current.contentEquals(bytes)) {
                    file.parentFile?.mkdirs()
                    val temp = File(file.parentFile, "$fileName.tmp")
                    temp.writeBytes(bytes)
                    if (file.exists() && !file.delete()) error("galvoto old asset replace failed")
                    if (!temp.renameTo(file)) error("galvoto asset replace failed")
                }
                file
            }
        }
    }

    // Copies the model when it is missing, has the wrong size, or the stored text
    // no longer matches the text asset; the text is saved after a successful copy.
    suspend fun prepareModel(
        context: Context,
        dispatcher: CoroutineDispatcher,
        modelName: String,
        textAssetName: String,
        textFileName: String,
        size: Long
    ): File {
        mutex.withLock {
            return withContext(dispatcher) {
                val file = File(context.filesDir, "galvoto/$modelName")
                val text = File(context.filesDir, "galvoto/$textFileName")
                val asset = context.assets.open(textAssetName).bufferedReader().use { it.readText().trim() }
                // Both texts are trimmed, so differing trailing newlines do not trigger a recopy.
                val stored = if (text.exists()) text.readText().trim() else ""
                if (!file.exists() || file.length() != size || stored != asset) {
                    file.parentFile?.mkdirs()
                    val temp = File(file.parentFile, "$modelName.tmp")
                    context.assets.open(modelName).use { input ->
                        temp.outputStream().use { output -> input.copyTo(output) }
                    }
                    // A wrong-sized copy fails here, before the existing model is deleted.
                    if (temp.length() != size) error("galvoto model size mismatch")
                    if (file.exists() && !file.delete()) error("galvoto old model replace failed")
                    if (!temp.renameTo(file)) error("galvoto model replace failed")
                    // The text is written only after the rename succeeds, so a failed copy leaves
                    // the old text and the next call retries.
                    text.writeText(asset)
                }
                file
            }
        }
    }
}
