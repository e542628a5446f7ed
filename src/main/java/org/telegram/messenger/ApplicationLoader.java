package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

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
    }

    /** Records an error that should not happen in the program's log. */
    public static void appCenterLog(Throwable e) {
        FileLog.e(e);
    }
}
