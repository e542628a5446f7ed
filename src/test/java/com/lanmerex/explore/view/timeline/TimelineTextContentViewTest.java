package com.lanmerex.explore.view.timeline;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.tgnet.TLRPC;

import app.tabs.ForwardMessageObject;

/** A timeline post's text card shows the post's text, and hides itself for a post without any. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTextContentViewTest {

    private static ForwardMessageObject post(String text) {
        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = 3001;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 11;
        message.peer_id = peer;
        message.message = text;
        return new ForwardMessageObject(0, message, null, 0, null, null, null, null);
    }

    @Test
    public void showsThePostsTextAndHidesForAnEmptyPost() {
        TimelineTextContentView view = new TimelineTextContentView(RuntimeEnvironment.getApplication());

        view.bindContent(post("Harbour opens at nine"), false, false);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Harbour opens at nine", view.getContentView().getText().toString());

        view.bindContent(post(""), false, false);
        assertEquals(View.GONE, view.getVisibility());
    }

    /** A drawable invalidating the card before any translation shimmer was shown does not crash. */
    @Test
    public void invalidatingADrawableBeforeAnyLoadingDoesNotCrash() {
        TimelineTextContentView view = new TimelineTextContentView(RuntimeEnvironment.getApplication());
        view.invalidateDrawable(new ColorDrawable());
    }
}
