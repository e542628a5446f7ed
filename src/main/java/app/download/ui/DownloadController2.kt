/*
 * Forwards stop, enqueue and pause requests to the shared DownloadManager instance, holding no
 * state of its own.
 */
package app.download.ui

import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager

class DownloadController2 {

    fun stopAll() {
        DownloadManager.getInstance().stopAll()
    }

    fun enqueue(downloadInfo: DownloadInfo) {
        DownloadManager.getInstance().enqueue(downloadInfo)
    }

    fun pauseAll() {
        DownloadManager.getInstance().pauseAll()
    }
}
