/*
 * The app backend connection's settings and health, as NetworkProbeManager uses them: the time
 * limit for the backend's domain, the delay of the last good probe, and the pooled connections,
 * which are dropped when the app goes to the background or the proxy settings change (they were
 * opened on the old route).
 */
package com.lanmerex.config

import com.lanmerex.TmExtApp.network.NexusHttpEngine

object ConfigHelper {

    /**
     * Time limit in milliseconds for requests to the backend's domain.
     */
    @JvmStatic
    @Volatile
    var domainTimeout: Long = 10_000L

    /**
     * The delay recorded by the last successful probe, -1 while there is none (or after the
     * route changed).
     */
    @JvmStatic
    @Volatile
    var lastDelay: Long = -1L
        private set

    @JvmStatic
    fun recordDelay(delay: Long) {
        lastDelay = delay
    }

    @JvmStatic
    fun onAppBackground() {
        NexusHttpEngine.client.connectionPool.evictAll()
    }

    @JvmStatic
    fun reloadProxy() {
        lastDelay = -1L
        NexusHttpEngine.client.connectionPool.evictAll()
    }

    /** The backend operations that carry a request setting (see ConfigResult). */
    enum class ConfigKey {
        SHIELD_CREATE_PLAN,
        SHIELD_MERGE_PLAN,
        SHIELD_REMOVE_PLAN,
        SEARCH_REORDER,
        SEARCH_REMOVE,
        SEARCH_RESTORE,
        SEARCH_ADD,
        SHIELD_TOGGLE,
        SHIELD_PLAN_TOGGLE,
        SHIELD_UPDATE_DIALOGS,
        SHIELD_REFRESH,
        SHIELD_SAVE_PLAN,
        /** The explore page's pull-to-refresh (ExploreContentView). */
        EXPLORE_REFRESH,
        /** Creating a label (AddLabelDialog through BriveBexPresenter.createLabel). */
        LABEL_CREATE,
        /** The profile's label and block switches (UserLabelPresenter). */
        PROFILE_LABEL_ADD,
        PROFILE_LABEL_REMOVE,
        PROFILE_BAN,
        PROFILE_UNBAN,
    }

    /**
     * One operation's request setting: its key and the dialog (a progress or edit dialog) that
     * waits for it. It rides in the operation's coroutine context, so the code inside can read
     * it, and on failure it closes that dialog before the error goes on to the caller's listener.
     */
    class ConfigResult(val configKey: ConfigKey, val dialog: android.app.Dialog?) :
        kotlin.coroutines.AbstractCoroutineContextElement(ConfigResult) {
        companion object Key : kotlin.coroutines.CoroutineContext.Key<ConfigResult>

        fun handleError(error: Throwable, next: () -> Unit) {
            org.telegram.messenger.FileLog.e("$configKey failed: ${error.javaClass.simpleName}")
            org.telegram.messenger.AndroidUtilities.runOnUIThread {
                if (dialog?.isShowing == true) {
                    dialog.dismiss()
                }
                next()
            }
        }

        /** The screen the setting was obtained for (obtain), held weakly. */
        var host: java.lang.ref.WeakReference<org.telegram.ui.ActionBar.BaseFragment>? = null

        /**
         * Takes a failure that needs no message: a cancelled operation, or one whose screen is gone
         * (finished or without its activity). Its dialog is closed either way; false means the
         * caller shows the error.
         */
        fun tryHandle(error: Throwable): Boolean {
            if (dialog?.isShowing == true) {
                dialog.dismiss()
            }
            if (error is java.util.concurrent.CancellationException) {
                return true
            }
            val fragment = host?.get() ?: return false
            return fragment.isFinishing || fragment.parentActivity == null
        }

        /** tryHandle under the name AddSearchServiceDialog calls. */
        fun handleError(error: Throwable): Boolean = tryHandle(error)

        /** handleError for a result that may carry no error (a reply without the expected body): the dialog is closed and false means the caller shows its message. */
        @JvmName("handleErrorOrNull")
        fun handleError(error: Throwable?): Boolean {
            if (error != null) {
                return tryHandle(error)
            }
            if (dialog?.isShowing == true) {
                dialog.dismiss()
            }
            return false
        }
    }

    @JvmStatic
    fun getConfig(key: ConfigKey, dialog: android.app.Dialog? = null): ConfigResult = ConfigResult(key, dialog)

    /** The context element for a launch: the setting itself, or nothing when there is none. */
    @JvmStatic
    fun configContext(config: ConfigResult?): kotlin.coroutines.CoroutineContext =
        config ?: kotlin.coroutines.EmptyCoroutineContext

    @JvmStatic
    fun getCoroutineContext(config: ConfigResult?): kotlin.coroutines.CoroutineContext = configContext(config)

    @JvmStatic
    fun createContext(config: ConfigResult?): kotlin.coroutines.CoroutineContext = configContext(config)

    /** The setting of one operation started from fragment (no dialog); see ConfigResult.tryHandle. */
    @JvmStatic
    fun obtain(key: ConfigKey, fragment: org.telegram.ui.ActionBar.BaseFragment?): ConfigResult =
        ConfigResult(key, null).also { result ->
            if (fragment != null) {
                result.host = java.lang.ref.WeakReference(fragment)
            }
        }

    /** The setting of one operation started from fragment whose dialog waits for it. */
    @JvmStatic
    fun createResult(key: ConfigKey, fragment: org.telegram.ui.ActionBar.BaseFragment?, dialog: android.app.Dialog?): ConfigResult =
        ConfigResult(key, dialog).also { result ->
            if (fragment != null) {
                result.host = java.lang.ref.WeakReference(fragment)
            }
        }

    /** The shield screens' name for [createResult]. */
    @JvmStatic
    fun request(key: ConfigKey, fragment: org.telegram.ui.ActionBar.BaseFragment?, dialog: android.app.Dialog?): ConfigResult =
        createResult(key, fragment, dialog)

    /** The label screens' name for [createResult]: the setting of key for fragment, closing dialog on failure. */
    @JvmStatic
    fun bindErrorHandler(key: ConfigKey, fragment: org.telegram.ui.ActionBar.BaseFragment?, dialog: android.app.Dialog?): ConfigResult =
        createResult(key, fragment, dialog)

    /** The label screens' name for [configContext]. */
    @JvmStatic
    fun errorHandlerContext(config: ConfigResult?): kotlin.coroutines.CoroutineContext = configContext(config)

    /** The clock a request's start and lastDelay are measured on. */
    @JvmStatic
    fun currentTimestamp(): Long = android.os.SystemClock.elapsedRealtime()

    /** A real answer of the backend to a request started at requestStartMillis: its delay is the last good one. */
    @JvmStatic
    fun markConnected(requestStartMillis: Long) {
        recordDelay(currentTimestamp() - requestStartMillis)
    }
}
