/*
 * Defines what a voice composer host must supply: the recording duration, the message, suggestion
 * and send arguments, and a view scope. It also receives waveform bytes, draft text, a hint and
 * progress updates.
 */
package app.voice.state;

import o0OoOoo.Oooo0o_2;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessageSuggestionParams;
import org.telegram.messenger.SendMessageChatArguments;

/**
 * 消息发送回调
 */
public interface MessageComposerCallback {
    long getDuration();
    
    void setWaveform(byte[] waveform);
    
    MessageSuggestionParams getMessageSuggestionParams();
    MessageObject getMessageObject();
    SendMessageChatArguments getSendMessageChatArguments();

    void setDraftMessage(String message);

    void clearTextMessage();

    void setTextMessageHint(String hint);

    void setProgress(float progress);

    Oooo0o_2 getViewScope();
}
