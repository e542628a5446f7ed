/*
 * Defers a user-related ProfileActivity action. When run executes, the user, title and two flags
 * captured at construction go to the static ProfileActivity.runUserAction, in that order after the
 * activity.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

public final class ProfileUserRunnable implements Runnable {
    public final ProfileActivity activity;
    public final TLRPC.User user;
    public final String title;
    public final boolean flag;
    public final boolean flag2;

    public ProfileUserRunnable(ProfileActivity activity, TLRPC.User user, String title, boolean flag, boolean flag2) {
        this.activity = activity;
        this.user = user;
        this.title = title;
        this.flag = flag;
        this.flag2 = flag2;
    }

    @Override
    public final void run() {
        ProfileActivity.runUserAction(this.activity, this.user, this.title, this.flag, this.flag2);
    }
}
