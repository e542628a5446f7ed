/*
 * Starts the app's per-account singletons and system receivers at launch. startAccountInit splits
 * this work: account setup runs on an IO coroutine, while receiver registration waits for the main
 * thread's first idle moment, so the two may finish in either order. schedulePushRegistration
 * separately posts push-token registration one second later through UiUtils. The network receiver
 * keeps ApplicationLoader's cached network info current and passes each change to all ten
 * accounts' connections and file loaders.
 */
package app.startup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import android.os.PowerManager

import app.ids.NetworkProbeManager

import app.settings.UserConfig2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BillingController
import org.telegram.messenger.BuildVars
import org.telegram.messenger.ContactsController
import org.telegram.messenger.DownloadController
import org.telegram.messenger.FileLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.LiteMode
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.ProxyRotationController
import org.telegram.messenger.PushListenerController
import org.telegram.messenger.ScreenReceiver
import org.telegram.messenger.SendMessagesHelper
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.SharedPrefsHelper
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.LauncherIconController

class AppStarter(private val context: Context) {
    /**
     * A plain parent Job that this class never cancels, so each launched coroutine becomes its
     * child and can outlive the call that started it.
     */
    private val scope = CoroutineScope(Job())

    fun schedulePushRegistration() {
        // The task is posted on ApplicationLoader's handler after 1000 ms, and it is dropped if
        // that handler is null.
        UiUtils.postDelayed({
            registerPushToken()
        }, 1000)
    }

    private fun registerPushToken() {
        // Without push services the token request is skipped. A null token is sent instead, with
        // the provider's push type, and the placeholder notification text records that case.
        if (ApplicationLoader.getPushProvider().hasServices()) {
            ApplicationLoader.getPushProvider().onRequestPushToken()
        } else {
            UserConfig2.notificationText = "__NO_GOOGLE_PLAY_SERVICES__"
            PushListenerController.sendRegistrationToServer(ApplicationLoader.getPushProvider().getPushType(), null)
        }
    }

    private fun initApp(context: Context) {
        registerScreenReceiver(context)
        LiteMode.registerBatteryReceiver()
        registerNetworkReceiver()

        ProxyRotationController.init()
    }

    /**
     * initializedAccounts holds account indices whose UserConfig is already loaded, so
     * initAccounts skips reloading them. For example, passing 0 leaves accounts 1 to 9 to load.
     */
    fun startAccountInit(vararg initializedAccounts: Int) {
        scope.launch(Dispatchers.IO) {
            initAccounts(initializedAccounts)
        }

        // Returning false removes the idle handler after its first run, so initApp registers its
        // receivers once, on the main thread.
        Looper.getMainLooper().queue.addIdleHandler {
            initApp(context)
            return@addIdleHandler false
        }
    }

    private fun initAccounts(initializedAccounts: IntArray) {
        ApplicationLoader.initMixpanel()
        SharedConfig.loadConfig()
        // A locale failure is only printed, so account setup still goes on.
        try {
            LocaleController.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LauncherIconController.tryFixLauncherIconIfNeeded()

        SharedPrefsHelper.init(ApplicationLoader.applicationContext)
        // Account indices run from 0 to 9, the same fixed count that the later loop and
        // NetworkReceiver use.
        for (a in 0 until 10) {
            if (!initializedAccounts.contains(a)) {
                UserConfig.getInstance(a).loadConfig()
            }
            MessagesController.getInstance(a)
            // For account 0, reading the current time for the placeholder text also creates its
            // ConnectionsManager. Other accounts create theirs directly.
            if (a == 0) {
                UserConfig2.notificationText = "__FIREBASE_GENERATING_SINCE_" + ConnectionsManager.getInstance(a).currentTime + "__"
            } else {
                ConnectionsManager.getInstance(a)
            }
            val user = UserConfig.getInstance(a).getCurrentUser()
            // Only accounts with a stored user get that user cached in MessagesController and
            // their unsent messages checked.
            if (user != null) {
                MessagesController.getInstance(a).putUser(user, true)
                SendMessagesHelper.getInstance(a).checkUnsentMessages()
            }
        }
        NetworkProbeManager.getInstance().init()

        if (BuildVars.LOGS_ENABLED) {
            FileLog.d("app initied")
        }

        MediaController.getInstance()
        // This second loop starts only after the first loop has loaded every account's UserConfig.
        for (a in 0 until 10) {
            ContactsController.getInstance(a).checkAppAccount()
            DownloadController.getInstance(a)
        }
        BillingController.getInstance().startConnection()
    }

    private fun registerNetworkReceiver() {
        try {
            val connectivityManager =
                ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The manager is stored on ApplicationLoader before registration, because
            // NetworkReceiver reads it from there on every broadcast. Any failure is printed and
            // leaves the receiver unregistered.
            ApplicationLoader.connectivityManager = connectivityManager
            val networkStateReceiver = NetworkReceiver()
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            ApplicationLoader.applicationContext.registerReceiver(networkStateReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerScreenReceiver(context: Context) {
        try {
            val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            context.registerReceiver(ScreenReceiver(), filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is a separate try, so a failed screen-receiver registration still lets the initial
        // screen state be read.
        try {
            val pm = ApplicationLoader.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The screen-on flag is set once from PowerManager at registration time.
            ApplicationLoader.isScreenOn = pm.isScreenOn
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registered for CONNECTIVITY_ACTION, so it runs on each connectivity change.
     */
    class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // A failure reading network info is ignored, so observers are still notified and
                // connections are rechecked against the previous cached value.
                ApplicationLoader.currentNetworkInfo = ApplicationLoader.connectivityManager.activeNetworkInfo
            } catch (_: Throwable) {}

            NotificationCenter.getGlobalInstance()
                .postNotificationName(NotificationCenter.didUpdateCurrentNetworkInfo)

            // Slowness is computed once and handed to every account's FileLoader.
            val state = ApplicationLoader.isConnectionSlow()
            for (a in 0 until 10) {
                ConnectionsManager.getInstance(a).checkConnection()
                FileLoader.getInstance(a).onNetworkChanged(state)
            }
        }
    }
}
