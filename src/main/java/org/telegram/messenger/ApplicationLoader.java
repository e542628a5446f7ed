package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.lanmerex.TmExtApp.NexusApp;
import com.lanmerex.TmExtApp.app.ContextProvider;

import java.util.ArrayList;

/**
 * The application object named in the manifest. Holds the application context and the main-thread
 * handler that the rest of the program reaches statically.
 */
public class ApplicationLoader extends Application {

    public static ApplicationLoader applicationLoaderInstance;
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;

    public static ApplicationLoader getInstance() {
        return applicationLoaderInstance;
    }

    @Override
    public void onCreate() {
        applicationLoaderInstance = this;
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
        NexusApp.INSTANCE.initNetConfig(this, interceptors);

        // The reporters' analytics clients (Firebase Analytics, Mixpanel): events queued before
        // this point are replayed once they exist.
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        mMixpanelAPI = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(this, MIXPANEL_TOKEN, true);
    }

    /** Records an error that should not happen in the program's log. */
    public static void appCenterLog(Throwable e) {
        FileLog.e(e);
    }

    /** The app's Remote Config: callers read its keys and fetch-and-activate through it. */
    public static com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
    /** The Mixpanel project the app reports to. */
    public static final String MIXPANEL_TOKEN = "messenger-app";
    /** Firebase Analytics, set in onCreate; the reporters log events and user properties to it. */
    public static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /** The Mixpanel client, set in onCreate; null before, while the reporters queue events. */
    public static volatile com.mixpanel.android.mpmetrics.MixpanelAPI mMixpanelAPI;
}
