/*
 * Uploads a local file in two steps. First it gets an upload authorization holding a pre-signed
 * URL from the shared UploadRepository. Then it POSTs the file body to that URL. A result URL,
 * delivered through UploadCallback into a shared Ref, is returned to the caller. For log files,
 * that URL is then reported back through the repository. Any failure yields an empty string
 * instead of an exception.
 */
package com.lanmerex.TmExtApp.api.upload

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lanmerex.tlog.TLog

import app.ai.AiResultListener

import java.io.File
import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class FileUploader {

    companion object {
        @JvmField
        val uploadRepository = UploadRepository()
    }

    suspend fun uploadFile(
        appId: String = "",
        userId: String = "",
        token: String,
        path: String,
        fileType: String,
        verbose: Boolean? = false
    ): String? {
        try {
            // The callback writes into this holder while the repository handles the request, so it
            // is read afterwards. Starting at "" means no URL arrived gives an empty result.
            val result = Ref.ObjectRef<String>()
            result.element = ""
            val uploadAuth = uploadRepository.fetchUploadAuth(appId, userId, token, fileType, UploadCallback(result))
            val preSignedURL = uploadAuth.preSignedURL
            TLog.d("HttpUploader", "uploadFile: upload authorization received")
            // A null or blank pre-signed URL ends the call with "" before any file is sent.
            if (preSignedURL.isNullOrBlank()) {
                TLog.d("HttpUploader", "upload result: upload authorization missing")
                return ""
            }
            val isUploadSuccess = uploadFileByHttp(fileType, preSignedURL, path)
            // Clears any URL the callback stored, so a failed transfer never returns a
            // usable-looking link.
            if (!isUploadSuccess) {
                result.element = ""
                TLog.d("HttpUploader", "upload result: upload failed")
            } else if (fileType.lowercase().contains("log")) {
                val resultUrl = result.element
                val reportResult =
                    if (resultUrl == null) null else uploadRepository.reportUploadResult(resultUrl, verbose == true)
                TLog.d("HttpUploader", "upload result: isUploadSuccess--" + reportResult?.success)
            }
            return result.element
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            TLog.d("HttpUploader", "upload result: upload failed--" + e.message)
            return ""
        }
    }

    class UploadCallback(private val result: Ref.ObjectRef<String>) : AiResultListener {
        fun onUrlReceived(url: String) {
            result.element = url
        }

        override fun success(result: Any?) {
            // The cast assumes the repository delivers a String, and a different type throws.
            onUrlReceived(result as String)
        }

        override fun onError(message: String?) {
        }
    }

    private suspend fun uploadFileByHttp(fileType: String, url: String, path: String): Boolean {
        val client = OkHttpClient.Builder().build()

        val file = File(path)
        // 根据文件类型确定 Content-Type
        val contentType = when {
            fileType.lowercase().contains("log") -> "application/zip" // zip 类型
            fileType.lowercase().contains("audio") -> "audio/mpeg"   // 音频文件
            fileType.lowercase().contains("image") -> "image/jpeg"   // 图片文件
            fileType.lowercase().contains("video") -> "video/mp4"    // 视频文件
            else -> "application/octet-stream"                      // 默认二进制类型
        }.toMediaType()

        val fileBody = RequestBody.create(contentType, file)

        val request = Request.Builder()
            .url(url)
            .post(fileBody)
            .build()

        // The blocking execute runs on the IO dispatcher. isSuccessful holds only for HTTP 2xx
        // codes.
        val response = withContext(Dispatchers.IO) {
            FirebasePerfOkHttpClient.execute(client.newCall(request))
        }
        response.use {
            if (response.isSuccessful) {
                TLog.d("HttpUploader", "uploadFileByHttp: File uploaded successfully.")
                return true
            } else {
                TLog.d("HttpUploader", "uploadFile: Unexpected code ${response.code} - ${response.message}")
                return false
            }
        }
    }
}
