/*
 * Formats a download title from the item count and the summed file sizes.
 */
package app.download.ui

import com.lanmerex.download.DownloadInfo
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController

object DownloadTitleFormatter {

    fun formatTitle(downloadInfos: List<DownloadInfo>): String {
        val totalSize = downloadInfos.sumOf { it.fileSize }
        return LocaleController.getString(R.string.DownloadTitleDesc)
            .run {
                // The localized pattern receives the count first, then the formatted total; an
                // empty list passes 0 for both.
                String.format(this, downloadInfos.size, AndroidUtilities.formatFileSize(totalSize))
            }
    }
}
