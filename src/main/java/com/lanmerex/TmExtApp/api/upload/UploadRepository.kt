/*
 * Requests object-storage configuration and upload authorization from an upload service, and
 * builds the object keys those uploads use. Each suspend method runs its blocking call on the IO
 * dispatcher and turns a failed response, or a successful one with null data, into an exception.
 * In the main path, getCustomAuth fetches the storage config through initOssToken and derives a
 * key from it. It then hands the key to the callback and requests authorization for that key. Each
 * key generation fetches the config again rather than caching it.
 */
package com.lanmerex.TmExtApp.api.upload

import android.util.Log
import androidx.annotation.Keep
import app.ai.AiResultListener
import retrofit2.Call
import app.oss.FileMimeUtil
import app.repository.BaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class UploadRepository : BaseRepository() {

    // 懒加载API接口
    private val api by lazy { createApi() }

    @Keep
    data class UploadClientLog(val resource: String)

    @Keep
    data class CommonResponse(val success: Boolean)

    private fun createApi(): UploadService {
        return getCachedService(UploadService::class.java)
    }

    // Named apart from the getter of api, whose JVM name getApi would clash.
    @JvmName("getUploadApi")
    private fun getApi(): UploadService {
        return api

    }

    /**
     * Unlike the other suspend methods, this one does no withContext switch of its own.
     */
    suspend fun uploadJson(jsonObject: JSONObject) = apiCall { getApi().generate(jsonObject) }

    /**
     * 初始化ossToken
     */
    suspend fun initOssToken(): OSSTokenJson {
        // Switches to Dispatchers.IO so the synchronous execute() below runs off the caller's
        // dispatcher.
        return withContext(Dispatchers.IO) {
            val param = JSONObject()
            param.put("version", 1)

            val result = getApi().getOssConfig(param)

            val response = result.execute()
            if (response.isSuccessful) {
                // A successful response with null data still fails, with an OssTokenException.
                return@withContext response.body() ?: throw OssTokenException("can't get oss token:ossTokenJson is null ")
            } else {
                Log.d("OSS-Uploader", "init oss upload init():${response.message()}")
                throw OssTokenException("can't get oss token:${response.code()} msg:${response.message()}")
            }
        }
    }

    private suspend fun generateLogKey(fileName: String, fileExt: String): String {
        val ossTokenJson = initOssToken()
        val path = ossTokenJson.logDir
        // Log keys combine the config's logDir with the caller's file name and extension.
        val key = FileMimeUtil.buildAndroidPath(path, fileName, fileExt)
        Log.e("BaseRepository", "getPreSignedURLAuth: generateLogKey--$key")
        return key
    }

    private suspend fun generateObjectKey(resource: String): String {
        val ossTokenJson = initOssToken()

        // Checks run in order. "video/mp4" maps to videoDir, "text/plain" falls through to
        // imageDir, and a string containing both "audio" and "video" maps to audioDir.
        val path = if (resource.contains("audio")) {
            ossTokenJson.audioDir
        } else if (resource.contains("video")) {
            ossTokenJson.videoDir
        } else {
            ossTokenJson.imageDir
        }

        // Only the directory is passed, so no file name or extension goes into non-log keys.
        val key = FileMimeUtil.generateRandomDir(path)
        Log.e("BaseRepository", "getPreSignedURLAuth: objectKey--$key")
        return key
    }

    /**
     * 获取ossToken
     */
    fun getOssToken(param: JSONObject): Call<OSSToken> {
        // Returns the call without executing it, so the caller must execute it.
        return getApi().getOssToken(param)
    }

    suspend fun preSignedURL(resource: String, triggerByClient: Boolean): CommonResponse {
        return withContext(Dispatchers.IO) {
            val param = JSONObject()
            param.put("resource", resource)
            param.put("triggerByClient", triggerByClient)
            val result = getApi().uploadClientLog(param)

            val response = result.execute()
            if (response.isSuccessful) {
                // Null data on success fails with a plain Exception.
                return@withContext response.body() ?: throw Exception("can't get preSignedURL")
            } else {
                Log.d("OSS-Uploader", "preSignedURL:${response.message()}")
                throw Exception("can't get preSignedURL:${response.code()} msg:${response.message()}")
            }
        }
    }

    /**
     * 获取自定义授权
     */
    suspend fun getCustomAuth(
        file: String,
        fileExt: String,
        reqType: String,
        resource: String,
        callback: AiResultListener
    ): CustomAuthJson {
        return withContext(Dispatchers.IO) {
            val param = JSONObject()
            param.put("typ", reqType)
            // The file and fileExt arguments are used only on this log branch.
            val objectKey = if (resource.contains("log")) {
                generateLogKey(file, fileExt)
            } else {
                generateObjectKey(resource)
            }
            param.put("objectKey", objectKey)
            // The callback gets the key before the authorization request, so it is notified even
            // if that request then throws.
            callback.success(objectKey)
            val result = getApi().getCustomAuth(param)

            val response = result.execute()
            if (response.isSuccessful) {
                return@withContext response.body() ?: throw Exception("can't get preSignedURL")
            } else {
                Log.d("OSS-Uploader", "preSignedURL:${response.message()}")
                throw Exception("can't get preSignedURL:${response.code()} msg:${response.message()}")
            }
        }
    }

    /**
     * FileUploader's first step: the authorization for one upload. The arguments go through in
     * FileUploader's order to getCustomAuth (file, fileExt, request type, resource), and the
     * callback gets the object key.
     */
    suspend fun fetchUploadAuth(
        file: String,
        fileExt: String,
        reqType: String,
        resource: String,
        callback: AiResultListener
    ): CustomAuthJson = getCustomAuth(file, fileExt, reqType, resource, callback)

    /**
     * FileUploader's last step for logs: tells the backend the object [objectKey] holds a client
     * log, [triggerByClient] when the user asked for it.
     */
    suspend fun reportUploadResult(objectKey: String, triggerByClient: Boolean): CommonResponse =
        preSignedURL(objectKey, triggerByClient)
}
