package com.lanmerex.TmExtApp.api.upload

import java.io.File

/**
 * Puts a recording into the app's object store (through HttpUploader, the "audio" folder of the
 * storage config) and answers the URL it can be read from, or null when the upload failed.
 */
class OssUploader(private val httpUploader: HttpUploader = HttpUploader()) {
    suspend fun uploadFile(file: File, mimeType: String): String? {
        return httpUploader.upload("", file.name, "audio", file.absolutePath, mimeType.ifEmpty { "audio/ogg" })
    }
}
