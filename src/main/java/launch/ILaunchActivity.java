package launch;

import android.app.Activity;

/**
 * The activity that hosts the fragment stack, as the rest of the program reaches it through
 * MainEntranceHelper.
 */
public interface ILaunchActivity {

    Activity getActivity();
}
