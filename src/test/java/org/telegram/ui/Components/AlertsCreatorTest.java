package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

/** Server errors become readable text in a shown alert; the peer rule tells users from chats. */
@RunWith(RobolectricTestRunner.class)
public class AlertsCreatorTest {

    @Test
    public void processErrorShowsReadableText() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment() {};
        activity.presentFragment(fragment);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = 420;
        error.text = "FLOOD_WAIT_35";
        Dialog dialog = AlertsCreator.processError(0, error, fragment, null);
        assertTrue(dialog.isShowing());
        assertEquals("Too many attempts. Please try again in 35 seconds.",
                ((AlertDialog) dialog).getMessageTextView().getText().toString());

        error.text = "SOMETHING_ELSE";
        dialog = AlertsCreator.processError(0, error, fragment, null);
        assertEquals("An error occurred.\nSOMETHING_ELSE",
                ((AlertDialog) dialog).getMessageTextView().getText().toString());
        assertNull(AlertsCreator.processError(0, null, fragment, null));
    }

    @Test
    public void peerPredicateMatchesUsersAndNegatedChats() {
        PeerTlObjectPredicate user7 = new PeerTlObjectPredicate(7);
        PeerTlObjectPredicate chat7 = new PeerTlObjectPredicate(-7);
        TLRPC.Peer peer = new TLRPC.TL_peerUser();
        peer.user_id = 7;
        TLRPC.Peer channel = new TLRPC.TL_peerChannel();
        channel.channel_id = 7;
        assertTrue(user7.test(peer));
        assertFalse(chat7.test(peer));
        assertTrue(chat7.test(channel));
        assertFalse(user7.test(channel));
        assertFalse(user7.test(null));
    }
}
