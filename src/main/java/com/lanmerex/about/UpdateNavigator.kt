/*
 * Where the About and tools screens lead: the store page (rate, update), the in-app update, the
 * policy and news pages and the share sheet. The work is AboutPresenter's, the older helper the
 * upgrade dialog still calls; this one adds the version name and the child-safety page.
 */
package com.lanmerex.about

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import org.telegram.group.R
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BuildVars
import org.telegram.messenger.LocaleController
import org.telegram.messenger.browser.Browser

class UpdateNavigator {
    private val presenter = AboutPresenter()

    /** "Version 1.2.3": the installed package's version name, or the build's when unknown. */
    fun getVersionName(): String {
        val context = ApplicationLoader.applicationContext
        val name = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return LocaleController.getString(R.string.version) + " " + (name ?: BuildVars.BUILD_VERSION_STRING)
    }

    fun openPrivacyPolicy(activity: Activity?) {
        presenter.openPrivacyPolicy(activity)
    }

    fun openChildAbusePolicy(activity: Activity?) {
        Browser.openUrl(activity, LocaleController.getString(R.string.ChildAbusePolicyUrl))
    }

    /** The app's news channel, where new features are announced. */
    fun openFeatures(activity: Activity?) {
        presenter.openLanmerexNewFeature(activity)
    }

    fun showWhatsNew(activity: Activity?) {
        openFeatures(activity)
    }

    /** The system share sheet with the invitation text. */
    fun share(activity: Activity?) {
        presenter.openShare(activity)
    }

    fun shareApp(activity: Activity?) {
        share(activity)
    }

    companion object {
        /** The app's store page (the store app when installed, else the web page). */
        @JvmStatic
        fun openStore(context: Context?) {
            AboutPresenter.openAppDetailInGp(context)
        }

        /** Rating happens on the store page. */
        @JvmStatic
        fun openRatePage(context: Context?) {
            openStore(context)
        }

        /**
         * Starts the in-app update from an activity or a context that wraps one (it falls back to
         * the store page when the store offers none); from any other context opens the store page.
         */
        @JvmStatic
        fun startUpgrade(context: Context?) {
            val activity = findActivity(context)
            if (activity != null) {
                AboutPresenter().inAppUpdate(activity)
            } else {
                openStore(context)
            }
        }

        /** The activity behind a context (a dialog's context wraps it), or null. */
        private fun findActivity(context: Context?): Activity? {
            var current = context
            while (current is ContextWrapper) {
                if (current is Activity) {
                    return current
                }
                current = current.baseContext
            }
            return null
        }
    }
}
