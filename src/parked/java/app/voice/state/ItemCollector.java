/*
 * Bridges a stream of LockVoiceGroupState values to VoiceAction. Each value is passed with the
 * held action to VoiceAction.handleItem, and then the shared OooOOo_2.OooO00o constant is
 * returned.
 */
package app.voice.state;

import o0OoO0oO.OooO0o0_2;
import o0OoO0OO.OooOOo_2;
import o0Ooo00.OooO0o;

/**
 * 收集 LockVoiceGroupState 并交给 VoiceAction 处理。
 */
public final class ItemCollector implements OooO0o {
    public final VoiceAction voiceAction;

    public ItemCollector(VoiceAction voiceAction) {
        this.voiceAction = voiceAction;
    }

    public final Object collect(LockVoiceGroupState lockVoiceGroupState, OooO0o0_2 continuation) {
        VoiceAction.handleItem(this.voiceAction, lockVoiceGroupState);
        return OooOOo_2.OooO00o;
    }

    @Override
    public Object emit(Object value, OooO0o0_2 continuation) {
        return collect((LockVoiceGroupState) value, continuation);
    }
}
