/*
 * Opens a chat once the messages for an invite have loaded, or shows a not-exist alert if loading
 * failed. Both outcomes first run the caller's runnable, with any exception logged. The caller
 * keeps the one-element cancelled array, so it can stop the fragment from opening after this
 * callback is created.
 */
package com.lanmerex.slidemenu;

import android.os.Bundle;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.LaunchActivity;

public class ChatInviteCallback implements MessagesController.MessagesLoadedCallback {

    public final LaunchActivity activity;
    public final Runnable runnable;
    /**
     * The caller owns this one-element array. Only index 0 is read, and it is checked after the
     * runnable has run.
     */
    public final boolean[] cancelled;
    public final Bundle args;
    public final TLRPC.ChatInvite invite;

    public ChatInviteCallback(LaunchActivity activity, Runnable runnable, boolean[] cancelled, Bundle args, TLRPC.ChatInvite invite) {
        this.activity = activity;
        this.runnable = runnable;
        this.cancelled = cancelled;
        this.args = args;
        this.invite = invite;
    }

    @Override
    public void onError() {
        if (!activity.isFinishing() && !LaunchActivity.getFragmentStack(activity).isEmpty()) {
            AlertsCreator.showSimpleAlert(LaunchActivity.getFragmentStack(activity).get(LaunchActivity.getFragmentStack(activity).size() - 1), LocaleController.getString("JoinToGroupErrorNotExist", org.telegram.messenger.R.string.JoinToGroupErrorNotExist));
        }
        try {
            runnable.run();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public void onMessagesLoaded(boolean fromCache) {
        try {
            runnable.run();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Even when cancelled, the runnable has already been run above. Only the push of the
        // fragment is skipped.
        if (cancelled[0]) {
            return;
        }
        ChatActivity fragment = new ChatActivity(args);
        // Only a peek invite is attached to the new fragment. Other invite types open the chat
        // from args alone.
        if (invite instanceof TLRPC.TL_chatInvitePeek) {
            fragment.setChatInvite(invite);
        }
        activity.getActionBarLayout().presentFragment(fragment);
    }

}
