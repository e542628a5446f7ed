package org.telegram.ui;

import android.content.Context;

import org.telegram.messenger.voip.VoIPService;

/**
 * The group call's screen. Only its leave action is here yet: the call picture-in-picture's end
 * button leaves the group call through it.
 */
public class GroupCallActivity {

    /** Leaves the running call; onLeave runs once it is left. */
    public static void onLeaveClick(Context context, Runnable onLeave, boolean fromOverlayWindow, boolean discard) {
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.hangUp();
        }
        if (onLeave != null) {
            onLeave.run();
        }
    }
}
