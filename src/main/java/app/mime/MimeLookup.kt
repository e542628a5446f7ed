package app.mime

import android.webkit.MimeTypeMap
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection
import java.util.Locale

/**
 * MIME types of files for uploads: by the name's extension, or by the file's content.
 */
object MimeLookup {

    /** The type the name's extension stands for, or null for an unknown or missing extension. */
    fun getMimeTypeByName(name: String?): String? {
        if (name.isNullOrEmpty()) return null
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) return null
        val ext = name.substring(dot + 1).lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: URLConnection.guessContentTypeFromName(name)
    }

    /** The type by the file's name, else by its first bytes; null when neither tells. */
    fun getMimeTypeByFile(file: File?): String? {
        if (file == null) return null
        getMimeTypeByName(file.name)?.let { return it }
        return try {
            BufferedInputStream(FileInputStream(file)).use { URLConnection.guessContentTypeFromStream(it) }
        } catch (e: Exception) {
            null
        }
    }
}
