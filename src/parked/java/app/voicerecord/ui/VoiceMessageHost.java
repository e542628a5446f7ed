/*
 * Declares what a voice message host supplies or accepts: progress, duration, paths, title,
 * message object, suggestion parameters, waveform bytes, a release hook and getViewScope's value.
 */
package app.voicerecord.ui;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessageSuggestionParams;

import o0ooO0O0.Oooo0_2;

public interface VoiceMessageHost{
    public int getProgress();
    public void setPath(String path);
    public void setTitle(String title);
    public long getDuration();
    public MessageSuggestionParams getSuggestionParams();
    public void onRelease();
    public String getFilePath();
    public MessageObject getMessageObject();
    public void setPlaybackProgress(float value);
    public Oooo0_2 getViewScope();
    public void setWaveform(byte[] generateDefaultWaveform);
}
