/*
 * Holds an activity's screen orientation for the screens that need one (the QR screen wants
 * portrait): each request is released by its holder, and the activity goes back to the
 * orientation it had once the last request is released.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.util.WeakHashMap;

public class OrientationController {

    private static final WeakHashMap<Activity, OrientationController> controllers = new WeakHashMap<>();

    /** One held orientation; release gives it up (again does nothing). */
    public class Request {
        private boolean released;

        public void release() {
            if (released) return;
            released = true;
            held--;
            if (held == 0) activity.setRequestedOrientation(savedOrientation);
        }
    }

    private final Activity activity;
    private int held;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private OrientationController(Activity activity) {
        this.activity = activity;
    }

    /** The controller of the activity, null without one. */
    public static OrientationController of(Activity activity) {
        if (activity == null) return null;
        synchronized (controllers) {
            OrientationController controller = controllers.get(activity);
            if (controller == null) controllers.put(activity, controller = new OrientationController(activity));
            return controller;
        }
    }

    /** Locks the activity in portrait until the returned request is released. */
    public Request requestPortrait() {
        if (held == 0) savedOrientation = activity.getRequestedOrientation();
        held++;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return new Request();
    }
}
