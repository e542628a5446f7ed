/*
 * Uploads a photo to Alibaba Cloud OSS. uploadPhoto fetches a token holding the bucket, directory
 * and endpoint, computes the file's MD5 and MIME type, and hands them to uploadFile, which builds
 * a client and runs a blocking putObject under a random key. The shared companion signer signs
 * every request the client makes by asking the server through the shared repository. After the
 * put, uploadPhoto reports the endpoint, bucket and object key back and gives the server's reply
 * to the callback. Each instance holds only fixed user metadata and a record directory created at
 * construction.
 */
package app.oss

import android.net.Uri
import android.util.Log
import app.botadmin.sdk.SdkUtils
import app.fileutil.FileHashUtil
import app.fileutil.UriCompat
import app.json.JsonHelper
import app.storage.path.PathManager
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lanmerex.TmExtApp.api.upload.OSSToken
import com.lanmerex.TmExtApp.api.upload.OSSTokenJson
import com.lanmerex.TmExtApp.api.upload.UploadRepository
import com.lanmerex.TmExtApp.app.ContextProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

class OssUploader {
    interface UploadCallback {
        @Throws(JSONException::class)
        fun onUploaded(result: JSONObject)
    }

    /**
     * Filled once in init with a single client-refer entry, then attached to every object's
     * metadata in uploadFile.
     */
    private val userMetadata: HashMap<String, String> = hashMapOf()
    private val recordDir: File

    init {
        userMetadata["client-refer"] = "za"
        val dataDirPath = getDataDirPath()
        recordDir = if (dataDirPath != null) {
            File("${dataDirPath}ossrecord/")
        } else {
            File(PathManager.getInstance().getFile("upload"), "ossrecord/")
        }
        // Ensures the record directory exists as soon as an instance is built.
        PathManager.ensureDirectory(recordDir)
    }

    /**
     * Returns the app files directory plus "data/" with a trailing slash, creating it if absent,
     * so init can append "ossrecord/" directly.
     */
    fun getDataDirPath(): String {
        val file = ContextProvider.get().filesDir
        val rootPath = "${file.path}/data/"
        if (!File(rootPath).exists()) {
            File(rootPath).mkdirs()
        }
        return rootPath
    }

    /**
     * Blocking, so it must run off the main thread, as uploadPhoto ensures with Dispatchers.IO.
     * The result is filled only when putObject succeeds; on any failure the stack trace is printed
     * and an empty object is returned, so callers must check for objectKey.
     */
    fun uploadFile(
        file: File,
        uri: Uri?,
        mime: String,
        md5: String,
        ossUploadToken: OssUploadToken,
        callback: UploadCallback?
    ): JSONObject {
        val result: JSONObject = JSONObject()
        val bucket = ossUploadToken.bucket
        val endpoint = ossUploadToken.endpoint
        // Timeouts are in milliseconds: 10 s to connect, 30 s per socket read, with up to 3
        // retries on error.
        val conf = ClientConfiguration().apply {
            connectionTimeout = 10000
            socketTimeout = 30000
            maxConcurrentRequest = 10
            maxErrorRetry = 3
        }
        // A new client is built on every call, and its credentials come from the shared signer, so
        // each signature costs a synchronous server call.
        val oss = OSSClient(ContextProvider.get(), endpoint, signer, conf)
        val targetDir = ossUploadToken.dir
        // The key is the token's dir plus UUID-derived segments, so repeated uploads of the same
        // file get distinct keys.
        val key = FileMimeUtil.generateRandomDir(targetDir)
        // On Android Q and later a content Uri is given to the request as a Uri; otherwise the
        // file's absolute path is uploaded.
        val req = if (UriCompat.isAndroidQ() && UriCompat.isContentUri(uri)) {
            Log.d("OSS-Uploader", "upload use uri : $uri")
            PutObjectRequest(bucket, key, uri)
        } else {
            Log.d("OSS-Uploader", "upload use file : ${file.path}")
            PutObjectRequest(bucket, key, file.absolutePath)
        }
        val metadata: ObjectMetadata = ObjectMetadata()
        metadata.apply {
            this.contentType = mime
            // The whole-file MD5 travels as a custom meta header alongside the content type.
            setHeader("x-oss-meta-all-md5", md5)
            this.userMetadata = this@OssUploader.userMetadata
        }

        req.metadata = metadata
        kotlin.runCatching {
            val put = oss.putObject(req)
            result.put("request_id", put.requestId)
            result.put("request_headers", JsonHelper.toJsonObject(put.responseHeader))
            result.put("status_code", put.statusCode)
            // serverCRC is added only when the response carries one.
            put.serverCRC?.let {
                result.put("serverCRC", it)
            }
            // objectKey is the generated key, not a value read from the response; uploadPhoto
            // reads it back to report the upload.
            result.put("objectKey", key)
            result.put("eTag", put.eTag)
        }.onFailure {
            it.printStackTrace()
        }

        return result
    }

    /**
     * Any exception (failed token fetch, null photo or MD5, failed report, null callback) is
     * caught, printed and logged through SdkUtils on the main dispatcher; the callback is then
     * skipped. withContext waits for that child launch before returning.
     */
    suspend fun uploadPhoto(photo: Photo?, selectCallback: UploadCallback?) = withContext(Dispatchers.IO) {
        try {
            // A reply of another type throws ClassCastException, which the catch below handles.
            val key = repository.fetchOssToken() as OSSTokenJson
            val selectedFile = File(photo!!.path)
            val md5 = FileHashUtil.md5(selectedFile)
            // photo.type is the fallback major type when content detection finds nothing.
            val mimeType = FileMimeUtil.resolveMimeType(selectedFile, photo.type)
            val result = uploadFile(
                selectedFile,
                photo.uri,
                mimeType,
                md5!!,
                OssUploadToken(key.imageBucket, key.imageDir, key.imageEp),
                selectCallback
            )
            // Report the stored object back to the server
            val uploaded = repository.submitUploadResult(JSONObject().apply {
                put("endpoint", key.imageEp)
                put("bucket", key.imageBucket)
                // If the upload failed, objectKey is absent and get throws JSONException, so no
                // report is sent and control goes to the catch.
                put("object_key", result.get("objectKey"))
            }) as JSONObject
            // Runs on the IO thread with the server's reply.
            selectCallback!!.onUploaded(uploaded)
        } catch (e: Exception) {
            e.printStackTrace()
            launch(Dispatchers.Main) {
                SdkUtils.instance.logError(this, e)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and by the signer below.
         */
        private val repository: UploadRepository = UploadRepository()

        // Has the server sign each OSS request
        private val signer: OSSCustomSignerCredentialProvider = object : OSSCustomSignerCredentialProvider() {
            // The OSS SDK calls this with the string to sign, and the server's appsig is returned.
            // typ is "audio" when the content contains "nexus-audio01", else "img". A failed call,
            // an unsuccessful response or a null token all give an empty string.
            override fun signContent(content: String): String? {
                // Only JSON and IO errors are caught; anything else, such as a failed cast of the
                // response data, propagates out of signContent.
                try {
                    val json = JSONObject().apply {
                        put("cont", content)
                        put("typ", if (content.contains("nexus-audio01")) "audio" else "img")
                    }
                    val call = repository.buildUploadCall(json)
                    // execute runs synchronously inside the signing call.
                    val execute = call.execute()
                    if (execute.isSuccessful) {
                        val token = execute.data as OSSToken?
                        if (token != null) {
                            Log.d("OSS-Uploader", "update some key is present")
                            return token.appsig
                        }
                    }
                } catch (jsonError: JSONException) {
                    Log.d("OSS-Uploader", "update some key is ${jsonError.message}")
                    jsonError.printStackTrace()
                } catch (error: IOException) {
                    Log.d("OSS-Uploader", "update some key is ${error.message}")
                    error.printStackTrace()
                }
                Log.d("OSS-Uploader", "update some key is empty")
                return ""
            }
        }
    }

}
