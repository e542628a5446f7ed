package org.telegram.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps ApplicationLoader.isScreenOn in step with the screen turning on and off. */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ApplicationLoader.isScreenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            ApplicationLoader.isScreenOn = true;
        } else {
            return;
        }
        if (BuildVars.LOGS_ENABLED) {
            FileLog.d("screen state changed: on = " + ApplicationLoader.isScreenOn);
        }
    }
}
