package com.lanmerex.TmExtApp.web.js.bridges

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lanmerex.TmExtApp.api.upload.OssUploader
import com.lanmerex.TmExtApp.web.js.onError
import com.lanmerex.TmExtApp.web.js.onResponseString
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * uploadImgFromWeb: the user picks one image, OssUploader puts it into the app's object store, and the
 * page gets its URL as plain text. Cancelling, or a failed upload, answers an error.
 */
class JSUploadImageHandler(private val activity: AppCompatActivity) : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {
        var launcher: ActivityResultLauncher<String>? = null
        launcher = activity.activityResultRegistry.register(
            "uploadImgFromWeb#" + requests.incrementAndGet(),
            ActivityResultContracts.GetContent()
        ) { uri ->
            launcher?.unregister()
            if (uri == null) {
                function?.onError("No image picked")
            } else {
                upload(uri, function)
            }
        }
        launcher.launch("image/*")
    }

    private fun upload(uri: Uri, function: CallBackFunction?) {
        activity.lifecycleScope.launch {
            var url: String? = null
            try {
                withContext(Dispatchers.IO) {
                    val mime = activity.contentResolver.getType(uri) ?: "image/jpeg"
                    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "jpg"
                    val file = File(activity.cacheDir, "web-upload-${UUID.randomUUID()}.$ext")
                    activity.contentResolver.openInputStream(uri)?.use { input ->
                        file.outputStream().use { input.copyTo(it) }
                    } ?: return@withContext
                    try {
                        // The image goes to the image bucket and is exchanged for its URL (/upload/gen).
                        OssUploader().uploadImg(Photo(file.name, Uri.fromFile(file), file.path, mime)) { result ->
                            url = result?.optString("url")
                        }
                    } finally {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                url = null
            }
            if (url.isNullOrEmpty()) {
                function?.onError("Upload failed")
            } else {
                function?.onResponseString(url!!)
            }
        }
    }

    private companion object {
        val requests = AtomicInteger()
    }
}
