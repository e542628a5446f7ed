/*
 * Lets the user pick one photo from an album opened on the hosting activity, uploads it, and sends
 * the resulting URL back through the given DownloadManager via WebResponses. The context must be
 * an AppCompatActivity that is also a LifecycleOwner, because it is cast to both. The upload runs
 * in that activity's lifecycle coroutine scope. The loading dialog shown before the upload is
 * hidden on the main thread once the upload reports back.
 */
package app.photopick

import album.StickerUtils
import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import bridge.ContactsAdapter
import bridge.DownloadManager
import callback.PhotoSelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import dialog.DialogUtils
import app.image.glide.GlideImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.botadmin.sdk.BotAdminSdk
import app.oss.OssUploader
import app.webbridge.WebResponses

class PhotoPicker(context: Context) : ContactsAdapter {
    private val appContext: Context = context
    private val uploader = OssUploader()

    override fun pickPhoto(groupId: String?, callback: DownloadManager?) {
        try {
            // If the context is not an AppCompatActivity, the cast throws inside this try, and the
            // catch below sends the message as an error response.
            StickerUtils.openAlbum(
                appContext as AppCompatActivity, false, false, GlideImageLoader
            )
                .setProviderAuthority(BotAdminSdk.appId + ".provider")
                .setMultiSelect(false)
                .setPhotoDir(BotAdminSdk.provider.dirPath)
                .setCallback(object : PhotoSelectCallback {
                    override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                        // A null or empty result does nothing: no loading dialog and no response.
                        // Multi-select is off, so only the first photo is used.
                        if (photos != null && photos.size > 0) {
                            val photo = photos[0]
                            DialogUtils.showLoading(appContext as Activity)

                            val lifecycleOwner = appContext as LifecycleOwner
                            lifecycleOwner.lifecycleScope.launch {
                                uploader.uploadPhoto(photo, object : OssUploader.UploadCallback {
                                    override fun onUploaded(result: JSONObject) {
                                        // getString throws if the upload result has no "url" key.
                                        val url = result.getString("url")
                                        // Dispatch to Main thread, within the upload coroutine's scope
                                        launch(Dispatchers.Main) {
                                            // Hides the dialog shown before the upload started.
                                            DialogUtils.hideLoading(appContext as Activity)
                                            if (callback != null) {
                                                WebResponses.respondRaw(callback, url)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }

                    // Cancelling sends nothing back to the callback.
                    override fun onCancel() {}
                })
        } catch (e: Throwable) {
            if (callback != null) {
                // If the throwable has no message, toString on null gives the text "null".
                WebResponses.respondError(callback, e.message.toString())
            }
        }
    }
}
