/*
 * Shows long toasts through the application context, either directly on the calling thread or by
 * posting to the main-thread handler.
 */
package app.util2

import android.widget.Toast

import o0OoOoO0.OooOoo_2

import org.telegram.messenger.ApplicationLoader

object ToastUtil {
    
    /**
     * 发布Toast消息到主线程
     */
    @JvmStatic
    fun postToast(message: String): Boolean {
        // Returns the result of the handler's post, which is true when the runnable was queued,
        // not when the toast appears.
        return ViewHelper.postRunnable {
            showToast(message)
        }
    }
    
    /**
     * 显示Toast消息
     */
    @JvmStatic
    fun showToast(message: String?) {
        val context = ApplicationLoader.applicationContext
        // When OooOoo_2.OooooOO returns true the text becomes null, and any null text is shown as
        // an empty string.
        val text = if (OooOoo_2.OooooOO(message)) {
            null
        } else {
            message
        }
        Toast.makeText(context, text ?: "", Toast.LENGTH_LONG).show()
    }
}
