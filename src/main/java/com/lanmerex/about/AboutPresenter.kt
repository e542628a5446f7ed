package com.lanmerex.about

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import org.telegram.group.R
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.browser.Browser

class AboutPresenter {

    /**
     * The version number is a fixed literal appended to the localized label, not read from package
     * info; if R.string.version is "Version", the result is "Version: 1.4.2.0.0".
     */
    fun getVersionText() = ApplicationLoader.applicationContext.getString(R.string.version) + ": 1.4.2.0.0"

    fun openTGNewFeature(activity: Activity?) {
        Browser.openUrl(activity, LocaleController.getString("TelegramFeaturesUrl", R.string.TelegramFeaturesUrl))
    }

    fun openLanmerexNewFeature(activity: Activity?) {
        Browser.openUrl(activity, "https://t.me/SampleNewsChannel")
    }

    fun openPrivacyPolicy(context: Context?) {
        Browser.openUrl(context, LocaleController.getString("PrivacyPolicyUrl", R.string.PrivacyPolicyUrl))
    }

    /**
     * With a null activity the share text falls back to "" and the safe-call startActivity is
     * skipped, so nothing is shown.
     */
    fun openShare(activity: Activity?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity?.resources?.getString(R.string.share_content) ?: "")
        shareIntent.type = "text/plain"
        activity?.startActivity(Intent.createChooser(shareIntent, activity.resources?.getString(R.string.share_lanmerex) ?: ""))
    }

    /**
     * The activity must still be alive when the async info task completes, because it hosts the
     * update flow.
     */
    fun inAppUpdate(parentActivity: Activity) {
        val appUpdateManager = AppUpdateManagerFactory.create(parentActivity)
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        // Only success is handled; if the info task fails, neither the update flow nor the store
        // fallback runs.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // The listener is registered before the flow starts so that no download state
                // change is missed.
                appUpdateManager.registerListener(object : InstallStateUpdatedListener {
                    override fun onStateUpdate(installState: InstallState) {
                        if (installState.installStatus() == InstallStatus.DOWNLOADING) {
                            val bytesDownloaded = installState.bytesDownloaded()
                            val totalBytesToDownload = installState.totalBytesToDownload()
                        } else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                            // The listener removes itself on each final state so it does not
                            // outlive the flow; completeUpdate then installs the downloaded
                            // flexible update.
                            appUpdateManager.unregisterListener(this)
                            //  Completing an update
                            appUpdateManager.completeUpdate()
                        } else if (installState.installStatus() == InstallStatus.FAILED || installState.installStatus() == InstallStatus.CANCELED) {
                            appUpdateManager.unregisterListener(this)
                        }
                    }
                })
                // Request code 1 is what parentActivity receives with the flow's result.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, parentActivity, 1)
            } else {
                // This branch also runs when an update exists but only the immediate type is
                // allowed.
                openAppDetailInGp(parentActivity)
            }
        }
    }

    companion object {
        fun openAppDetailInGp(context: Context?) {
            // A null context returns without doing anything.
            context ?: return

            val packageName = context.packageName
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName")
            )
            val pm = context.packageManager
            var hasGP = false
            // Every activity that can handle the market URI is listed, and the loop takes the
            // first one belonging to the Play Store package.
            val list = pm.queryIntentActivities(intent, 0)
            for (resolveInfo in list) {
                if (resolveInfo.activityInfo.applicationInfo.packageName == "com.android.vending") {
                    val activityInfo: ActivityInfo = resolveInfo.activityInfo
                    val comp = ComponentName(
                        activityInfo.applicationInfo.packageName,
                        activityInfo.name
                    )
                    // NEW_TASK lets a non-activity context start the store; the explicit component
                    // keeps other store apps from handling the intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.component = comp
                    context.startActivity(intent)
                    hasGP = true
                    break
                }
            }
            // Reached when no Play Store activity resolved, so the same details page opens in
            // whatever handles the https link.
            if (!hasGP) {
                val viewIntent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(viewIntent)
            }
        }
    }
}
