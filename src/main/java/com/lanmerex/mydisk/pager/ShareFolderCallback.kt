/*
 * Hears the outcome of saving a shared folder to the user's own disk (FileSelection.validatePath,
 * started by the folder screen's save button): the button is disabled while the request runs, and
 * afterwards the fragment shows a success or an error bulletin. The outcome arrives on a worker
 * thread, so it is handed to the UI thread.
 */
package com.lanmerex.mydisk.pager

import android.view.View
import com.lanmerex.mydisk.pager.component.PagerLoader
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory

class ShareFolderCallback(
    private val button: View,
    private val fragment: BaseFragment
) : PagerLoader.PagerListener {

    override fun onLoading() {
        AndroidUtilities.runOnUIThread { button.isEnabled = false }
    }

    override fun onError(e: Throwable?) {
        AndroidUtilities.runOnUIThread {
            button.isEnabled = true
            val factory = BulletinFactory.of(fragment)
            if (e == null) {
                factory.createSimpleBulletin(R.raw.folder_share, LocaleController.getString(R.string.add_file_to_my_disk_suc_toast)).show()
            } else {
                factory.createErrorBulletin(LocaleController.getString(R.string.disk_save_folder_error)).show()
            }
        }
    }
}
