package app.scope;

import android.app.Activity;

/** Gives the activity that hosts the program's screens (the launch activity). */
public interface LaunchActivityProvider {

    Activity getActivity();
}
