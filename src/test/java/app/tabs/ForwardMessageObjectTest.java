package app.tabs;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

/** A reply to a video links the timestamps of its text that lie within the video, and only those. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageObjectTest {

    @Test
    public void timestampsWithinTheRepliedVideoBecomeSeekLinks() {
        TLRPC.TL_documentAttributeVideo attribute = new TLRPC.TL_documentAttributeVideo();
        attribute.duration = 60;
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.mime_type = "video/mp4";
        document.attributes.add(attribute);
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = 3001;

        TLRPC.TL_message video = new TLRPC.TL_message();
        video.id = 2;
        video.peer_id = peer;
        video.media = media;
        video.message = "";
        TLRPC.TL_message reply = new TLRPC.TL_message();
        reply.id = 3;
        reply.peer_id = peer;
        reply.message = "Goal at 0:45, replay at 1:30";
        reply.reply_to = new TLRPC.TL_messageReplyHeader();
        reply.reply_to.reply_to_msg_id = 2;
        reply.replyMessage = video;

        ForwardMessageObject object = new ForwardMessageObject(0, reply, null, 0, null, null, null, null);
        Spanned text = (Spanned) object.spannableText;
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("video?45", links[0].getURL());
        assertEquals("0:45", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }
}
