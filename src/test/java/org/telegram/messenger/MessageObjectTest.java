package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class MessageObjectTest {

    private static TLRPC.Message messageWith(TLRPC.DocumentAttribute attribute, String mime) {
        TLRPC.Message message = new TLRPC.TL_message();
        message.peer_id = new TLRPC.TL_peerChannel();
        message.peer_id.channel_id = 77;
        message.media = new TLRPC.TL_messageMediaDocument();
        message.media.document = new TLRPC.Document() {};
        message.media.document.mime_type = mime;
        if (attribute != null) {
            message.media.document.attributes.add(attribute);
        }
        return message;
    }

    @Test
    public void typeAndDialogFollowMedia() {
        TLRPC.DocumentAttribute voice = new TLRPC.TL_documentAttributeAudio();
        voice.voice = true;
        MessageObject voiceMessage = new MessageObject(0, messageWith(voice, "audio/ogg"), false);
        assertEquals(MessageObject.TYPE_VOICE, voiceMessage.type);
        assertTrue(voiceMessage.isVoice());
        assertEquals(-77, voiceMessage.getDialogId());

        TLRPC.DocumentAttribute song = new TLRPC.TL_documentAttributeAudio();
        song.title = "Song";
        MessageObject music = new MessageObject(0, messageWith(song, "audio/mpeg"), false);
        assertEquals(MessageObject.TYPE_MUSIC, music.type);
        assertEquals("Song", music.getMusicTitle());

        TLRPC.DocumentAttribute round = new TLRPC.TL_documentAttributeVideo();
        round.round_message = true;
        assertEquals(MessageObject.TYPE_ROUND_VIDEO, new MessageObject(0, messageWith(round, "video/mp4"), false).type);
        assertEquals(MessageObject.TYPE_GIF, new MessageObject(0, messageWith(null, "image/gif"), false).type);
        assertEquals(MessageObject.TYPE_FILE, new MessageObject(0, messageWith(null, "application/pdf"), false).type);
    }

    @Test
    public void translatedPollKeepsItsText() {
        TLRPC.TL_messageMediaPoll media = new TLRPC.TL_messageMediaPoll();
        media.poll = new TLRPC.TL_poll();
        media.poll.question.text = "Which one?";
        TLRPC.PollAnswer answer = new TLRPC.TL_pollAnswer();
        answer.text.text = "Tea";
        media.poll.answers.add(answer);
        TLRPC.Message message = new TLRPC.TL_message();
        message.peer_id = new TLRPC.TL_peerUser();
        message.message = "";
        message.media = media;
        MessageObject poll = new MessageObject(0, message, false);
        String text = poll.messageText.toString();
        message.translatedPoll = new TLRPC.TL_poll();
        message.translatedToLanguage = "de";
        assertTrue(poll.updateTranslation(false, 0));
        assertEquals(text, poll.messageText.toString());
        assertTrue(text.startsWith("Which one?"));
    }
}
