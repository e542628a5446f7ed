package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmerex.TmExtApp.NexusApp;
import com.lanmerex.TmExtApp.app.ContextProvider;
import com.lanmerex.common.IMainEntrance;
import com.lanmerex.label_manage.Unit;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

import app.labels.ChatActions;
import search.theme.delegates.SearchOptions;

/**
 * The application object named in the manifest. Holds the application context and the main-thread
 * handler that the rest of the program reaches statically, and is the program's IMainEntrance:
 * the factory of the app's screens that MainEntranceHelper hands out.
 */
public class ApplicationLoader extends Application implements IMainEntrance {

    public static ApplicationLoader applicationLoaderInstance;
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;

    public static ApplicationLoader getInstance() {
        return applicationLoaderInstance;
    }

    @Override
    public void onCreate() {
        applicationLoaderInstance = this;
        startTime = android.os.SystemClock.elapsedRealtime();
        launchedBefore = false;
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());

        // The in-house SDK: its context, toasts and app id, then the network engine (which also
        // starts the network monitor).
        ContextProvider.init(this);
        NexusApp.INSTANCE.initConfig(this, getPackageName());
        // Every request to the app's backend carries the device's ids and language (HeaderInterceptor).
        ArrayList<okhttp3.Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new app.bot.auth.HeaderInterceptor());
        // The bot web-app sign-in (G-Token, G-B) on every path outside the no-auth set, and the
        // business errors (HTTP 201 err_code, failed /disk calls) shown as toasts.
        interceptors.addAll(com.lanmerex.TmExApp.netconfig.BotNetConfig.INSTANCE.getNexusInterceptors());
        interceptors.add(new com.lanmerex.TmExApp.netconfig.BusinessErrorInterceptor());
        NexusApp.INSTANCE.initNetConfig(this, interceptors);
        // The newer client (app.httpclient) that the repositories and service locator use: same chain.
        app.httpclient.ApiClient.INSTANCE.init(this, interceptors);
        // What the web pages' JS bridge asks the messenger for: pinned messages, the backend
        // sign-in, the user's rights in a chat, adding the bot as admin, theme and language.
        NexusApp.INSTANCE.initProviders(
                com.lanmerex.TmExApp.ext.NexusAuthUrlHelper.INSTANCE,
                com.lanmerex.TmExApp.ext.NexusChatPinnedMsgHelper.INSTANCE,
                com.lanmerex.TmExApp.feature.bot.CyvoRoInfoCache.INSTANCE,
                com.lanmerex.TmExApp.ext.NexusUserInChatRightProvider.INSTANCE,
                com.lanmerex.TmExApp.feature.bot.BotAddedToChatHelper.INSTANCE,
                com.lanmerex.TmExApp.feature.tg.TGInfoBridge.INSTANCE);

        // The reporters' analytics clients (Firebase Analytics, Mixpanel): events queued before
        // this point are replayed once they exist.
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        mMixpanelAPI = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(this, MIXPANEL_TOKEN, true);

        // Launch analytics: first open and install/update once per saved version (the installed one is saved then), and a launch
        // event (cold for the process's first LaunchActivity, hot for later ones) per LaunchActivity.
        app.analytics4.LaunchReporter.INSTANCE.reportFirstOpen();
        app.analytics4.LaunchReporter.INSTANCE.reportInstallLaunch(this);
        app.db.migration.ReLoginDialogHelper.INSTANCE.saveVersionCode();
        registerActivityLifecycleCallbacks(new LaunchTracker());
        // The app's event tracker hands its events (performance, network times, clicks) to Mixpanel.
        app.analytics2.EventTracker.INSTANCE.setListener(app.analytics3.MixpanelReporter.INSTANCE);

        // The launch sequence: accounts, controllers, the network probe hub and billing on an IO
        // coroutine, the system receivers at the main thread's first idle moment, and the push
        // token a second later.
        app.startup.AppStarter appStarter = new app.startup.AppStarter(this);
        appStarter.startAccountInit();
        appStarter.schedulePushRegistration();
        // The app's log (TLog) to logcat and to the day's file in the logs folder, which the log upload zips.
        app.log2.LogManager.initLogAsync(this);
    }

    /** Records an error that should not happen in the program's log. */
    public static void appCenterLog(Throwable e) {
        FileLog.e(e);
    }

    // IMainEntrance

    /** The index of the home tab that HomeFragment selects when it is next built (through its selectedTabId). */
    public static int homeFragmentLastSelectType;

    @Override
    public Class<? extends Activity> getMainEnTranceActivityClass() {
        return LaunchActivity.class;
    }

    @Override
    public Class<? extends BaseFragment> getHomeFragmentClass() {
        return com.lanmerex.main.HomeFragment.class;
    }

    @Override
    public BaseFragment newLanmerexSettingFragment(@NonNull Bundle oldUserUi) {
        return new com.lanmerex.setting.LanmerexSettingFragment(oldUserUi);
    }

    @Override
    public BaseFragment newHomeFragment() {
        return new com.lanmerex.main.HomeFragment();
    }

    @Override
    public BaseFragment newTimelineViewFragment2() {
        return new com.lanmerex.explore.fragment.TimelineViewFragment2();
    }

    @Override
    public BaseFragment newLanmerexContactsActivity(@Nullable Bundle arg) {
        return new com.lanmerex.contact.LanmerexContactsActivity(arg);
    }

    @Override
    public BaseFragment newWaitDownloadFragment() {
        return new com.lanmerex.download.WaitDownloadFragment();
    }

    @Override
    public BaseFragment newVideoFragment() {
        return new com.lanmerex.explore.fragment.VideoFragment(null);
    }

    @Override
    public BaseFragment newDownloadActivity() {
        return new com.lanmerex.download.DownloadActivity();
    }

    @Override
    public BaseFragment newGeneralActivity() {
        return new com.lanmerex.setting.GeneralActivity();
    }

    @Override
    public BaseFragment newAboutLanmerexFragment() {
        return new com.lanmerex.about.AboutLanmerexFragment();
    }

    @Override
    public BaseFragment newPersonalBriveBexFragment(List<Unit> mLabelUnits, ChatActions mChatActions) {
        return new com.lanmerex.label_manage.PersonalBriveBexFragment(mLabelUnits, mChatActions);
    }

    @Override
    public void setHomeFragmentLastSelectType(int index) {
        homeFragmentLastSelectType = index;
        // the index counts the home's tab row: chats, contacts (unless Customize hides it), settings
        com.lanmerex.main.HomeFragment.Companion home = com.lanmerex.main.HomeFragment.Companion;
        List<Integer> tabs = new ArrayList<>(java.util.Arrays.asList(home.getMessageTabId(), home.getContactTabId(), home.getSettingTabId()));
        if (com.lanmerex.setting.LanmerexSettings.Companion.getInstance().isCloseNavigationContactTab()) {
            tabs.remove(1);
        }
        if (index >= 0 && index < tabs.size()) {
            home.setSelectedTabId(tabs.get(index));
        }
    }

    @Override
    public BaseFragment newContactPrivacyFragment() {
        return new com.lanmerex.contact.privacy.ContactPrivacySettingFragment();
    }

    @Override
    public BaseFragment newGeneralFragment() {
        return new com.lanmerex.general.GeneralFragment(null);
    }

    @Override
    public BaseFragment newSearchExploreFragment() {
        // The explore page (public channels, groups and bots by category) as a screen of its own.
        return new com.lanmerex.search.SearchExploreFragment();
    }

    @Override
    public BaseFragment newSearchFragment(@Nullable Bundle bundle, @Nullable SearchOptions searchOptions) {
        // The search pages: a "search_key" in the bundle fills the field when it opens.
        return new com.lanmerex.search.SearchActivity(bundle);
    }

    @Override
    public BaseFragment newUsefulToolFragment() {
        return new com.lanmerex.setting.UsefulToolsFragment();
    }

    @Override
    public BaseFragment newDiscoverFragment() {
        return new com.lanmerex.explore.discover.DiscoverFragment(null);
    }

    /** The app's Remote Config: callers read its keys and fetch-and-activate through it. */
    public static com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
    /** The Mixpanel project the app reports to. */
    public static final String MIXPANEL_TOKEN = "messenger-app";
    /** Firebase Analytics, set in onCreate; the reporters log events and user properties to it. */
    public static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /** The Mixpanel client, set in onCreate; null before, while the reporters queue events. */
    public static volatile com.mixpanel.android.mpmetrics.MixpanelAPI mMixpanelAPI;

    /** Set by AppStarter when it registers its network receiver, which reads it on each change. */
    public static volatile android.net.ConnectivityManager connectivityManager;
    /** The active network as last seen by AppStarter's network receiver; null before or when none. */
    public static volatile android.net.NetworkInfo currentNetworkInfo;
    /** Whether the screen is on: read at launch from PowerManager, then kept by ScreenReceiver. */
    public static volatile boolean isScreenOn;

    /** The push service the app takes its token from. */
    public static PushListenerController.IPushListenerServiceProvider getPushProvider() {
        return PushListenerController.GooglePushListenerServiceProvider.INSTANCE;
    }

    /** Creates the Mixpanel client unless onCreate already did. */
    public static void initMixpanel() {
        if (mMixpanelAPI == null) {
            synchronized (ApplicationLoader.class) {
                if (mMixpanelAPI == null) {
                    mMixpanelAPI = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(applicationContext, MIXPANEL_TOKEN, true);
                }
            }
        }
    }

    /** True on a 2G-class mobile network (GPRS, EDGE, CDMA, 1xRTT, iDEN). */
    public static boolean isConnectionSlow() {
        android.net.NetworkInfo info = currentNetworkInfo;
        if (info == null && connectivityManager != null) {
            try {
                info = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        if (info == null || info.getType() != android.net.ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /** elapsedRealtime at the process's start (onCreate); -1 once the startup time was reported. */
    public static volatile long startTime = -1;
    /** Set once the first LaunchActivity of this process was created. */
    private static volatile boolean launchedBefore;

    /** True until the process's first LaunchActivity was reported: a launch into a new process. */
    public static boolean isColdStart() {
        return !launchedBefore;
    }

    /** Marks the startup time as reported, so it is sent once per recorded start. */
    public static void clearStartTime() {
        startTime = -1;
    }

    /** Reports each LaunchActivity creation as a launch, cold for the first in the process. */
    private static class LaunchTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
            if (activity instanceof org.telegram.ui.LaunchActivity) {
                app.analytics4.LaunchReporter.INSTANCE.reportLaunch();
                launchedBefore = true;
            }
        }

        @Override public void onActivityStarted(android.app.Activity activity) {}
        @Override public void onActivityResumed(android.app.Activity activity) {}
        @Override public void onActivityPaused(android.app.Activity activity) {}
        @Override public void onActivityStopped(android.app.Activity activity) {}
        @Override public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {}
        @Override public void onActivityDestroyed(android.app.Activity activity) {}
    }

    /**
     * Whether the device has a connected (or connecting) network right now, asked of the
     * ConnectivityManager at the call rather than read from the cached currentNetworkInfo.
     */
    public static boolean isNetworkOnlineRealtime() {
        try {
            android.net.ConnectivityManager manager = connectivityManager;
            if (manager == null && applicationContext != null) {
                manager = (android.net.ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (manager == null) {
                return false;
            }
            android.net.NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    /** The application's id (its package name), as FileProvider authorities are built from it. */
    public static String getApplicationId() {
        return applicationContext.getPackageName();
    }
}
