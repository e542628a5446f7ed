package com.lanmerex.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

/** An invite's chat opens once its messages have loaded, with a peek invite kept on it, unless the caller cancelled meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class ChatInviteCallbackTest {

    @Test
    public void loadedMessagesOpenTheChatUnlessCancelled() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        BaseFragment home = activity.getLastFragment();
        Bundle args = new Bundle();
        args.putLong("chat_id", 3001L);
        int[] ran = {0};
        boolean[] cancelled = {true};
        TLRPC.ChatInvite invite = new TLRPC.TL_chatInvitePeek();

        new ChatInviteCallback(activity, () -> ran[0]++, cancelled, args, invite).onMessagesLoaded(false);
        assertSame(home, activity.getLastFragment());

        cancelled[0] = false;
        new ChatInviteCallback(activity, () -> ran[0]++, cancelled, args, invite).onMessagesLoaded(false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ran[0]);
        assertTrue(activity.getLastFragment() instanceof ChatActivity);
        assertSame(invite, ((ChatActivity) activity.getLastFragment()).chatInvite);
        activity.getActionBarLayout().removeAllFragments();
    }
}
