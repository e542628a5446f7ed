package com.lanmerex.explore.view.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLRPC;

import app.tabs.ForwardMessageObject;

/** A timeline post's media grid shows a cell for the post's photo, sized by it, and hides for a text post. */
@RunWith(RobolectricTestRunner.class)
public class TimelineMediaViewTest {

    private static ForwardMessageObject post(int id, TLRPC.MessageMedia media) {
        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = 3001;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = id;
        message.peer_id = peer;
        message.message = "";
        message.media = media;
        return new ForwardMessageObject(0, message, null, 0, null, null, null, null);
    }

    @Test
    public void photoPostGetsOneCellAndTextPostHidesTheGrid() {
        TLRPC.TL_photoSize size = new TLRPC.TL_photoSize();
        size.type = "x";
        size.w = 800;
        size.h = 400;
        size.size = 50_000;
        TLRPC.Photo photo = new TLRPC.Photo() { };
        photo.id = 99;
        photo.sizes.add(size);
        TLRPC.TL_messageMediaPhoto media = new TLRPC.TL_messageMediaPhoto();
        media.photo = photo;
        ForwardMessageObject photoPost = post(21, media);

        TimelineMediaView view = new TimelineMediaView(RuntimeEnvironment.getApplication());
        view.setMessageObject(photoPost);
        assertEquals(View.VISIBLE, view.getVisibility());
        ImageReceiver cell = view.findReceiver(photoPost);
        assertNotNull(cell);
        assertSame(photoPost, cell.getParentObject());

        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(2f, cell.getImageWidth() / cell.getImageHeight(), 0.05f);

        view.setMessageObject(post(22, null));
        assertEquals(View.GONE, view.getVisibility());
    }
}
