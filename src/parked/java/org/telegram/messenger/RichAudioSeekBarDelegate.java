/*
 * Connects a seek bar to an audio block in a rich message layout. A final drag position goes to
 * RichAudioBlock.onSeekBarDragged with the held block. Press, release, continuous drag, drag
 * permission and waveform direction are each delegated to SeekBarDragHelper with this delegate.
 */
package org.telegram.messenger;

import org.telegram.ui.Components.SeekBar;
import org.telegram.ui.Components.SeekBarDragHelper;

public final class RichAudioSeekBarDelegate implements SeekBar.SeekBarDelegate {
    public final RichMessageLayout.RichAudioBlock audioBlock;

    public RichAudioSeekBarDelegate(RichMessageLayout.RichAudioBlock audioBlock) {
        this.audioBlock = audioBlock;
    }

    @Override
    public final void onSeekBarDrag(float progress) {
        RichMessageLayout.RichAudioBlock.onSeekBarDragged(audioBlock, progress);
    }

    /**
     * Returns whatever SeekBarDragHelper decides; this class adds no condition of its own.
     */
    @Override
    public boolean isSeekBarDragAllowed() {
        return SeekBarDragHelper.isSeekBarDragAllowed(this);
    }

    @Override
    public void onSeekBarContinuousDrag(float f) {
        SeekBarDragHelper.onSeekBarContinuousDrag(this, f);
    }

    @Override
    public void onSeekBarPressed() {
        SeekBarDragHelper.onSeekBarPressed(this);
    }

    @Override
    public void onSeekBarReleased() {
        SeekBarDragHelper.onSeekBarReleased(this);
    }

    @Override
    public boolean reverseWaveform() {
        return SeekBarDragHelper.reverseWaveform(this);
    }
}
