/*
 * Connects a seek bar to an audio block cell in ArticleViewer. Only the final drag position is
 * forwarded, to BlockAudioCell.onSeekDrag with the held cell. Drag permission, continuous drag,
 * press, release and waveform direction all come from SeekBarDelegateDefaults, which receives this
 * delegate.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SeekBar;
import org.telegram.ui.Components.SeekBarDelegateDefaults;

public final class ArticleAudioSeekDelegate implements SeekBar.SeekBarDelegate {
    public final ArticleViewer.BlockAudioCell blockCell;

    public ArticleAudioSeekDelegate(ArticleViewer.BlockAudioCell blockCell) {
        this.blockCell = blockCell;
    }

    @Override
    public boolean isSeekBarDragAllowed() {
        return SeekBarDelegateDefaults.isSeekDraggable(this);
    }

    @Override
    public void onSeekBarContinuousDrag(float progress) {
        SeekBarDelegateDefaults.onSeekProgressChanged(this, progress);
    }

    @Override
    public final void onSeekBarDrag(float progress) {
        // The progress value passes through unchanged, and this class neither clamps nor scales
        // it.
        ArticleViewer.BlockAudioCell.onSeekDrag(this.blockCell, progress);
    }

    @Override
    public void onSeekBarPressed() {
        SeekBarDelegateDefaults.onSeekStarted(this);
    }

    @Override
    public void onSeekBarReleased() {
        SeekBarDelegateDefaults.onSeekEnded(this);
    }

    @Override
    public boolean reverseWaveform() {
        return SeekBarDelegateDefaults.shouldSkipSeek(this);
    }
}
