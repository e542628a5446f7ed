/*
 * Shows a relogin prompt when the remotely configured app id differs from the built-in one, and
 * also holds two startup helpers that write to global preferences. showReloginDialog checks
 * isAppIdChanged and builds a StopLoadingDialog from the remote or localized title and
 * description. It then attaches a ReloginListener, which logs out the selected account on confirm.
 * saveVersionCode stores the installed version code. fetchRemoteConfig waits on the task from the
 * remote config object and caches the showGroupDialog flag.
 */
package app.db.migration

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.lanmerex.config.AppConfig
import app.analytics4.TextStyleCapture
import app.common.AppCredentials
import app.ui.StopLoadingDialog
import app.util2.UiHelper
import login.LoginConfirmListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import lanmerex.prefs.LanmerexPrefs
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig

object ReLoginDialogHelper {

    fun showReloginDialog(context: Activity?, splashDialog: Dialog?) {
        // A null activity or an unchanged app id shows nothing and leaves the splash dialog as it
        // is.
        if (context == null || !isAppIdChanged()) {
            return
        }
        val stopDialog = StopLoadingDialog.Builder(context)
            .setTitle(getDialogTitle())
            .setDescription(getDialogDesc())
            .setExitText(UiHelper.getLocalizedString(context, R.string.Cancel))
            .setConfirmText(UiHelper.getLocalizedString(context, R.string.relogin))
            .build()
        stopDialog.setDialogListener(
            ReloginListener(
                stopDialog,
                splashDialog
            )
        )
        stopDialog.show()
    }

    fun getDialogDesc(): String {
        // Uses the remote dialogDesc when it is non-empty. An empty or missing value falls back to
        // the localized ReLoginDes string, and then to an empty string if that is null.
        return AppConfig.getInstance().popupConf?.popupInfo?.dialogDesc.takeIf {!it.isNullOrEmpty()
        } ?: LocaleController.getString(R.string.ReLoginDes) ?: ""
    }

    fun getDialogTitle(): String {
        return AppConfig.getInstance().popupConf?.popupInfo?.dialogTitle.takeIf {
            !it.isNullOrEmpty()
        } ?: LocaleController.getString(R.string.ReLoginTitle) ?: ""
    }

    fun isAppIdChanged(): Boolean {
        val appId = AppCredentials.getAppId()
        val cachedId: Int? = AppConfig.getInstance().baseConf?.appid
        // A missing remote appid counts as unchanged. Example: built-in 10 and remote 12 give
        // true, while a remote null gives false.
        return cachedId != null && appId != cachedId
    }

    fun saveVersionCode() {
        val packageManager = ApplicationLoader.applicationContext.packageManager
        val packageName = ApplicationLoader.applicationContext.packageName
        // Stays 0 when the package lookup throws NameNotFoundException.
        var currentVersionCode = 0
        try {
            val packageInfo = packageManager.getPackageInfo(
                packageName,
                0
            )
            currentVersionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val edit = LanmerexPrefs.globalPrefs().edit()
        edit.putInt("version_code", BuildVars.APP_ID)
        edit.putInt("version_code", currentVersionCode)
        edit.apply()
    }

    fun fetchRemoteConfig(context: Activity) {
        val mFirebaseRemoteConfig: FirebaseRemoteConfig? = ApplicationLoader.mFirebaseRemoteConfig
        val fetchTask: Task<Boolean>? = mFirebaseRemoteConfig?.fetchAndActivate()
        // Passing the activity makes this an activity-scoped Play services listener, so it is
        // removed when the activity stops.
        fetchTask?.addOnCompleteListener(context, OnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                TextStyleCapture.updateTimeoutConfig(ApplicationLoader.mFirebaseRemoteConfig)
                try {
                    val enableString = ApplicationLoader.mFirebaseRemoteConfig.getString("showGroupDialog")
                    // Only the exact string "true" enables the flag, and any other value,
                    // including null, stores false.
                    val enableForceJoinDialog = "true" == enableString
                    LanmerexPrefs.globalPrefs()
                        .edit()
                        .putBoolean("showGroupDialog", enableForceJoinDialog)
                        .apply()
                } catch (e: java.lang.Exception) {
                    FileLog.e("FirebaseRemoteConfig: activate failed", e)
                }
            } else {
                FileLog.d("FirebaseRemoteConfig: activate failed")
            }
        })
    }

    private class ReloginListener(
        private val stopDialog: StopLoadingDialog,
        private val dialog: Dialog?
    ) : LoginConfirmListener {

        override fun onCancel() {
            stopDialog.dismiss()
        }

        /**
         * Confirm also dismisses the splash dialog, while cancel closes only the prompt.
         */
        override fun onConfirm() {
            dialog?.dismiss()
            MessagesController.getInstance(UserConfig.selectedAccount).performLogout(1)
            stopDialog.dismiss()
        }
    }
}
