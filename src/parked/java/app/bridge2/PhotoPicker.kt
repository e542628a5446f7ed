/*
 * Answers a bridge photo-pick request by opening a single-image picker and uploading the chosen
 * photo. The resulting URL, or an error, goes to the ResultCallback2 through ResultNotifier. The
 * picker comes from PickerFactory, and the picked Photo is handed to the shared UploadClient
 * inside the activity's lifecycleScope. The upload callback switches to the main dispatcher to
 * close the LoadingDialog and notify the caller. The Context must be an AppCompatActivity for the
 * casts to succeed.
 */
package app.bridge2

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.dialog.LoadingDialog
import app.ids.AppIds
import app.picker.PickCallback
import app.picker.PickerConfig
import app.picker.PickerFactory
import app.upload.UploadClient
import bridge.PhotoPickListener
import bridge.ResultCallback2
import com.huantansheng.easyphotos.models.album.entity.Photo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import result.ResultNotifier

class PhotoPicker(private val context: Context) : PhotoPickListener {
    // 创建一个图片上传实例
    private val uploader = UploadClient()

    // 选择图片
    override fun pickPhoto(flag: String?, call: ResultCallback2?) {
        try {
            val easyPhotos = PickerFactory.create(context as AppCompatActivity, false, false, PickerConfig.DEFAULT)
            easyPhotos.setAuthority(AppIds.packageName() + ".provider")
                .setMultiple(false)
                .setOptions(AppIds.resources().pickerOptions())
                .setCallback(object : PickCallback {
                    override fun onResult(photos: ArrayList<Photo?>?, isOrigin: Boolean) {
                        // Only the first photo is used, in line with setMultiple(false), and a
                        // null or empty result does nothing.
                        if (photos != null && photos.size > 0){
                            val item = photos[0]
                            LoadingDialog.show(context as Activity)
                            (context).lifecycleScope.launch {
                                uploader.upload(
                                    item!!,
                                    object : UploadClient.UploadCallback{
                                        override fun onResult(result: JSONObject) {
                                            val url = result.getString("url")
                                            // This launch runs in the enclosing lifecycleScope
                                            // coroutine, so closing the dialog and notifying the
                                            // caller happen on the main thread and are cancelled
                                            // along with the activity's lifecycle.
                                            launch(Dispatchers.Main){
                                                LoadingDialog.dismiss(context)
                                                call?.also{
                                                    ResultNotifier.success(call, url)
                                                }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }

                    override fun onCancel() {
                    }
                })
        }catch (e: Throwable){
            call?.also{
                ResultNotifier.error(call, e.message.toString())
            }
        }
    }
}
