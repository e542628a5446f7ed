package com.lanmerex.TmExtApp.api.upload

import com.lanmerex.TmExtApp.network.NexusHttpEngine
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import org.telegram.messenger.FileLog
import java.io.File

/**
 * Puts a local file into the app's object store over HTTP and answers the URL it can be read
 * from: the storage config (/upload/oss_config) names the bucket and folder for the kind of file,
 * the file goes under that folder, and /upload/gen exchanges its key for the URL. Any failure gives
 * null.
 */
class HttpUploader {

    /**
     * [dir] is the folder inside the bucket, or "" for the folder the config gives [fileType]
     * ("audio", "image", "video" or "log"); the object is stored as dir/[fileName].
     */
    suspend fun upload(dir: String, fileName: String, fileType: String, path: String, mimeType: String): String? {
        return try {
            val config = FileUploader.uploadRepository.initOssToken()
            val type = fileType.lowercase()
            val folder = dir.ifEmpty {
                when {
                    type.contains("audio") -> config.audioDir
                    type.contains("image") -> config.imageDir
                    type.contains("video") -> config.videoDir
                    type.contains("log") -> config.logDir
                    else -> ""
                }
            }
            val bucket = if (type.contains("image")) config.imageBucket else config.audioBucket
            val key = if (folder.isEmpty()) fileName else "$folder/$fileName"
            val put = Request.Builder().url("${NexusHttpEngine.mDefaultHost}/upload/put/$key")
                .put(File(path).asRequestBody(mimeType.toMediaTypeOrNull())).build()
            val stored = NexusHttpEngine.getOkhttpClient().newCall(put).execute().use { it.isSuccessful }
            if (!stored) {
                return null
            }
            FileUploader.uploadRepository.uploadJson(JSONObject().put("bucket", bucket).put("object_key", key))
                ?.optString("url")?.ifEmpty { null }
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }
}
