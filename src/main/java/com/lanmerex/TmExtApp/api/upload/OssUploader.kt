/*
 * Uploads local files to OSS object storage and sniffs their media types. The suspend entry points
 * fetch a token through the shared repository, compute an MD5 and a MIME type, and pick a bucket,
 * directory and endpoint. They then call the blocking uploadFile, which builds a client and puts
 * the object. Each request is signed by the shared credential provider, which asks the server for
 * a signature. uploadImg also sends the object key to the server and passes the reply to the
 * callback.
 */
package com.lanmerex.TmExtApp.api.upload

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.utils.file.FileUtils
import com.lanmerex.TmExtApp.NexusExtensions.shortToast
import com.lanmerex.TmExtApp.app.ContextProvider
import app.oss.FileMimeUtil
import app.storage.path.PathManager
import com.lanmerex.TmExtApp.utils.AndroidRCompatUtils
import com.lanmerex.TmExtApp.utils.MD5Utils
import com.lanmerex.json.JSON
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class OssUploader {
    /**
     * One map per instance, set as user metadata on every request, so any change to it reaches all
     * later uploads.
     */
    private val userMetadata: MutableMap<String, String> = HashMap()
    private val ossDir: File

    /**
     * Callback for uploadImg that receives the server reply to the object-key exchange; a
     * JSONException it throws is caught inside uploadImg.
     */
    fun interface OnUploadProgress {
        @Throws(JSONException::class)
        fun onComplete(result: JSONObject?)
    }

    /**
     * Builds ossDir under the app files directory and creates it through PathManager before any
     * use.
     */
    init {
        userMetadata["client-refer"] = "za"
        val dataDir = dataDir()
        ossDir = if (dataDir != null) {
            File("${dataDir}ossrecord/")
        } else {
            File(PathManager.getInstance().getFile("upload"), "ossrecord/")
        }
        PathManager.ensureDirectory(ossDir)
    }

    /**
     * Returns the path with a trailing slash, so init can append "ossrecord/" directly; the result
     * of mkdirs is ignored.
     */
    private fun dataDir(): String? {
        val dir2 = ContextProvider.get().filesDir.path + "/data/"
        val dataFile = File(dir2)
        if (!dataFile.exists()) {
            dataFile.mkdirs()
        }
        return dir2
    }

    companion object {
        /**
         * Kept in the companion so the signer and all instances share one repository.
         */
        internal val uploadRepository = UploadRepository()

        /**
         * The OSS client calls this to sign each request. It posts the content with type "audio"
         * when the content contains "nexus-audio01", otherwise "img", waits on execute() and
         * returns the reply's appsig. A JSON or IO failure, an unsuccessful reply or a null body
         * returns "" instead.
         */
        private val credentialProvider: OSSCustomSignerCredentialProvider = object : OSSCustomSignerCredentialProvider() {
            override fun signContent(content: String): String {
                try {
                    val keyBodyJson = JSONObject()
                    keyBodyJson.put("cont", content)
                    keyBodyJson.put("typ", if (content.contains("nexus-audio01")) "audio" else "img")
                    val response = uploadRepository.getOssToken(keyBodyJson).execute()
                    if (response.isSuccessful) {
                        val ossTokenAuth = response.body()
                        if (ossTokenAuth != null) {
                            Log.d("OSS-Uploader", "update some key is received")
                            return ossTokenAuth.appsig
                        }
                    }
                } catch (e: JSONException) {
                    Log.d("OSS-Uploader", "update some key is ${e.message}")
                    e.printStackTrace()
                } catch (e: IOException) {
                    Log.d("OSS-Uploader", "update some key is ${e.message}")
                    e.printStackTrace()
                }
                Log.d("OSS-Uploader", "update some key is empty")
                return ""
            }
        }
    }

    /**
     * Blocking upload that creates a fresh client per call (10 s connect, 30 s socket, 10
     * concurrent requests, 3 retries) and stores the object under a random key inside dir. Any
     * failure is only logged, and the returned JSON then lacks objectKey, which callers hit when
     * they read that key.
     */
    fun uploadFile(realFile: File, uri: Uri?, mimetype: String, md5: String, ossUploadToken: OSSUploadToken, uploadProgress: OnUploadProgress?): JSONObject {
        val dir = ossUploadToken.dir
        val bucket = ossUploadToken.bucket
        val endpoint = ossUploadToken.endpoint
        val conf = ClientConfiguration()
        conf.connectionTimeout = 10000
        conf.socketTimeout = 30000
        conf.maxConcurrentRequest = 10
        conf.maxErrorRetry = 3
        val aliOSS = OSSClient(ContextProvider.get(), endpoint, credentialProvider, conf)
        val key = FileMimeUtil.generateRandomDir(dir)
        val putObjectRequest: PutObjectRequest
        // Below Android R, or when the uri fails the validity check, the upload reads from the
        // file path; otherwise it reads through the uri.
        if (!AndroidRCompatUtils.isAndroidVersionROrMore() || !AndroidRCompatUtils.uriIsValid(uri)) {
            Log.d("OSS-Uploader", "upload use file : ${realFile.path}")
            putObjectRequest = PutObjectRequest(bucket, key, realFile.absolutePath)
        } else {
            Log.d("OSS-Uploader", "upload use uri : $uri")
            putObjectRequest = PutObjectRequest(bucket, key, uri)
        }
        val metaData = ObjectMetadata()
        metaData.contentType = mimetype
        metaData.setHeader("x-oss-meta-all-md5", md5)
        metaData.userMetadata = userMetadata
        putObjectRequest.metadata = metaData
        val retJson = JSONObject()
        try {
            val result = aliOSS.putObject(putObjectRequest)
            retJson.put("request_id", result.requestId)
            retJson.put("request_headers", JSON.toJSON(result.responseHeader))
            retJson.put("status_code", result.statusCode)
            retJson.put("serverCRC", result.serverCRC.toLong())
            retJson.put("objectKey", key)
            retJson.put("eTag", result.eTag)
        } catch (e: Throwable) {
            Log.d("myl", "error:" + e.message)
            e.printStackTrace()
        }
        return retJson
    }

    /**
     * Returns the object key, or "" on failure. The audio or image set is chosen from the caller's
     * mimeType prefix, not the detected type: "audio/amr" selects the audio bucket. There is no
     * dispatcher switch, so the token fetch, MD5 and upload block the caller's thread.
     */
    suspend fun uploadFile(file: File, mimeType: String): String {
        try {
            val ossToken = uploadRepository.initOssToken()
            val uploadFile = File(file.path)
            val fileMd5 = MD5Utils.getFileMD5(uploadFile)
            val realMimeType = processMimeType(uploadFile, mimeType)
            val bucket: String = if (mimeType.startsWith("audio")) ossToken.audioBucket else ossToken.imageBucket
            val dir: String = if (mimeType.startsWith("audio")) ossToken.audioDir else ossToken.imageDir
            val endPoint: String = if (mimeType.startsWith("audio")) ossToken.audioEp else ossToken.imageEp
            val ossUploadToken = OSSUploadToken(bucket, dir, endPoint)
            // A file uri; uploadFile decides whether to use it or the path.
            val realUri = Uri.fromFile(file)
            val resultJson = uploadFile(uploadFile, realUri, realMimeType, fileMd5, ossUploadToken, null)
            val result = JSONObject()
            result.put("endpoint", endPoint)
            result.put("bucket", ossToken.imageBucket)
            result.put("object_key", resultJson["objectKey"])
            Log.d("myl", "resultJson:$resultJson")
            // JSONObject.get throws when objectKey is missing after a failed put, so control
            // reaches the catch and "" is returned.
            return resultJson["objectKey"].toString()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.d("myl", "error:" + e.message)
            e.printStackTrace()
            return ""
        }
    }


    /**
     * On Dispatchers.IO, uploads to the image bucket using the photo's uri, posts endpoint, bucket
     * and key to uploadJson, and gives the reply to onComplete. Errors show a toast launched on
     * Main as a child, so withContext waits for it. The result is Unit on success and the toast
     * Job on failure.
     */
    suspend fun uploadImg(images: Photo, uploadProgress: OnUploadProgress): Any {
        return withContext(Dispatchers.IO) {
            try {
                val ossToken = uploadRepository.initOssToken()
                val file = File(images.path)
                val fileMd5 = MD5Utils.getFileMD5(file)
                val mimeType = processMimeType(file, images.type)
                val ossUploadToken = OSSUploadToken(ossToken.imageBucket, ossToken.imageDir, ossToken.imageEp)

                // 发送请求-图片
                val resultJson = uploadFile(file, images.uri, mimeType, fileMd5, ossUploadToken, uploadProgress)
                val keyBodyJson = JSONObject()
                keyBodyJson.put("endpoint", ossToken.imageEp)
                keyBodyJson.put("bucket", ossToken.imageBucket)
                // Throws when the upload failed, skipping the exchange and the callback.
                keyBodyJson.put("object_key", resultJson["objectKey"])
                val exchangeUrl = uploadRepository.uploadJson(keyBodyJson)
                uploadProgress.onComplete(exchangeUrl)
            } catch (e: Exception) {
                e.printStackTrace()
                launch(Dispatchers.Main) {
                    shortToast(e)
                }
            }
        }
    }

    internal fun processMimeType(file: File, testType: String): String {
        var type = detect(file)
        if (TextUtils.isEmpty(type)) {
            var ext: String? = null
            val name = file.name
            val lastIndex = name.lastIndexOf(".")
            if (lastIndex >= 0) {
                ext = name.substring(lastIndex + 1)
            }
            if (!TextUtils.isEmpty(testType)) {
                type = "$testType/${if (TextUtils.isEmpty(ext)) "*" else ext}"
            }
        }
        if (type == null || TextUtils.isEmpty(type)) {
            type = "*/*"
        }
        return type.lowercase(Locale.getDefault())
    }

    /**
     * Sniffs the header first and falls back to FileUtils.getMimeType; an IOException yields null,
     * and the stream is closed in finally either way.
     */
    private fun detect(file: File?): String? {
        if (file == null) return null
        var inputStream: BufferedInputStream? = null
        return try {
            inputStream = BufferedInputStream(FileInputStream(file))
            guessMediaTypeFromStream(inputStream, FileUtils.getExtension(file.name)) ?: FileUtils.getMimeType(file)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            inputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads 13 header bytes and matches them against fixed signatures; the first match wins, so
     * the order of the checks matters. A stream without mark support gives null.
     */
    private fun guessMediaTypeFromStream(inputStream: InputStream, testExt: String?): String? {
        if (!inputStream.markSupported()) return null
        // mark and reset return the stream to its start, so reading the header consumes nothing.
        inputStream.mark(16)
        // read() returns -1 past the end, so a file shorter than 13 bytes fails any comparison
        // beyond its length.
        val byte0 = inputStream.read()
        val byte1 = inputStream.read()
        val byte2 = inputStream.read()
        val byte3 = inputStream.read()
        val byte4 = inputStream.read()
        val byte5 = inputStream.read()
        val byte6 = inputStream.read()
        val byte7 = inputStream.read()
        val byte8 = inputStream.read()
        val byte9 = inputStream.read()
        val byte10 = inputStream.read()
        val byte11 = inputStream.read()
        val byte12 = inputStream.read()
        inputStream.reset()
        if (byte0 == 255 && byte1 == 216 && byte2 == 255) {
            if (byte3 == 224 || byte3 == 238) return "image/jpeg"
            if (byte3 == 225 && byte6 == 69 && byte7 == 120 && byte8 == 105 && byte9 == 102 && byte10 == 0) return "image/jpeg"
        }
        if (byte0 == 0 && byte1 == 0 && byte2 == 0 && byte3 == 12 && byte4 == 106 && byte5 == 80 && byte6 == 32 && byte7 == 32 && byte8 == 13 && byte9 == 10) return "image/jp2"
        if (byte0 == 137 && byte1 == 80 && byte2 == 78 && byte3 == 71) return "image/png"
        if (byte0 == 71 && byte1 == 73 && byte2 == 70 && byte3 == 56) return "image/gif"
        if (byte0 == 66 && byte1 == 77) return "image/bmp"
        // A shared prefix split into three types by later bytes; when none match, checking
        // continues below.
        if (byte0 == 82 && byte1 == 73 && byte2 == 70 && byte3 == 70) {
            if (byte9 == 69 && byte10 == 66 && byte11 == 80 && byte12 == 86) return "image/webp"
            if (byte8 == 87 && byte9 == 65 && byte10 == 86 && byte11 == 69) return "audio/wav"
            if (byte8 == 65 && byte9 == 86 && byte10 == 73) return "video/avi"
        }
        if (byte0 == 35 && byte1 == 33 && byte2 == 65 && byte3 == 77 && byte4 == 82) return "audio/amr"
        if (byte0 == 77 && byte1 == 84 && byte2 == 104 && byte3 == 100) return "audio/midi"
        if (byte0 == 73 && byte1 == 68 && byte2 == 51) return "audio/mp3"
        // This check and the mov check test only later offsets, never the first bytes.
        if (byte3 == 24 && byte4 == 102 && byte5 == 116 && byte6 == 121 && byte7 == 112 && byte8 == 77 && byte9 == 52 && byte10 == 65 && byte11 == 32) return "audio/mp4"
        if (byte0 == 0 && byte1 == 0 && byte2 == 0 && byte4 == 102 && byte5 == 116 && byte6 == 121 && byte7 == 112) {
            if ((byte8 == 109 && byte9 == 112 && byte10 == 52) || (byte8 == 105 && byte9 == 115 && byte10 == 111)) return "video/mp4"
            if (byte8 == 104 && byte9 == 101 && byte10 == 105 && byte11 == 102) return "image/heif"
        }
        if (byte6 == 109 && byte7 == 111 && byte8 == 111 && byte9 == 118) return "video/mov"
        // One signature covers two types, told apart by extension: "wma" in it gives audio/wma,
        // any other non-empty extension video/wmv, and no extension ends in null.
        if (byte0 == 48 && byte1 == 38 && byte2 == 178 && byte3 == 117 && byte4 == 142 && byte5 == 102 && byte6 == 207) {
            if (testExt != null && testExt.isNotEmpty()) {
                return if (testExt.contains("wma")) "audio/wma" else "video/wmv"
            }
        }
        return null
    }

}
