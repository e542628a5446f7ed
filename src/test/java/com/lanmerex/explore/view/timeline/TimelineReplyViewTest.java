package com.lanmerex.explore.view.timeline;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;

import app.tabs.ForwardMessageObject;

/** A timeline post's reply preview shows the replied-to post's text, inflating its stub on first use. */
@RunWith(RobolectricTestRunner.class)
public class TimelineReplyViewTest {

    @Test
    public void replyPreviewShowsTheRepliedPostsText() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ViewStub stub = new ViewStub(RuntimeEnvironment.getApplication());
        parent.addView(stub);
        TimelineReplyView reply = new TimelineReplyView(stub);

        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = 3001;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 31;
        message.peer_id = peer;
        message.date = 1_700_000_000;
        message.message = "Ferry schedule changes tomorrow";
        reply.bind(new ForwardMessageObject(0, message, null, 0, null, null, null, null), null);

        View root = parent.getChildAt(0);
        assertEquals(View.VISIBLE, root.getVisibility());
        TimelineTextContentView text = root.findViewById(R.id.timelineReplyText);
        assertEquals("Ferry schedule changes tomorrow", text.getContentView().getText().toString());
    }
}
