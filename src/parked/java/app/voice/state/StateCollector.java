/*
 * Bridges a stream of Voice2TextGroupState values to VoiceAction. Each value is passed with the
 * held action to VoiceAction.handleState, and then the shared OooOOo_2.OooO00o constant is
 * returned.
 */
package app.voice.state;

import o0OoO0oO.OooO0o0_2;
import o0OoO0OO.OooOOo_2;
import o0Ooo00.OooO0o;

/**
 * 收集 Voice2TextGroupState 并交给 VoiceAction 处理。
 */
public final class StateCollector implements OooO0o {
    public final VoiceAction voiceAction;

    public StateCollector(VoiceAction voiceAction) {
        this.voiceAction = voiceAction;
    }

    public final Object collect(Voice2TextGroupState voice2TextGroupState, OooO0o0_2 continuation) {
        VoiceAction.handleState(this.voiceAction, voice2TextGroupState);
        return OooOOo_2.OooO00o;
    }

    @Override
    public Object emit(Object value, OooO0o0_2 continuation) {
        return collect((Voice2TextGroupState) value, continuation);
    }
}
