/*
 * Adapts SeekBar delegate callbacks for one ArticleViewer.BlockAudioCell. Only a completed drag
 * reaches the cell, through BlockAudioCell.seekAudio with the stored cell and the progress value.
 * The press, release, continuous-drag, drag-permission and waveform-direction callbacks all go to
 * SeekBarDragHelper with this delegate as the argument.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SeekBar;
import org.telegram.ui.Components.SeekBarDragHelper;

public final class BlockAudioSeekBarDelegate implements SeekBar.SeekBarDelegate {
    public final ArticleViewer.BlockAudioCell cell;

    public BlockAudioSeekBarDelegate(ArticleViewer.BlockAudioCell cell) {
        this.cell = cell;
    }

    @Override
    public boolean isSeekBarDragAllowed() {
        return SeekBarDragHelper.isSeekEnabled(this);
    }

    @Override
    public void onSeekBarContinuousDrag(float progress) {
        SeekBarDragHelper.onSeekBarDrag(this, progress);
    }

    @Override
    public final void onSeekBarDrag(float progress) {
        // The cell is fixed at construction, so each delegate instance seeks exactly one cell.
        ArticleViewer.BlockAudioCell.seekAudio(this.cell, progress);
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
        return SeekBarDragHelper.canDrag(this);
    }
}
