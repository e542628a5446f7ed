/*
 * Forwards SeekBar drag progress to RichAudioBlock.seekToProgress. It passes the block bound at
 * construction, so one delegate always drives one block.
 */
package org.telegram.messenger;

import org.telegram.ui.Components.SeekBar;

public final class RichAudioSeekDelegate implements SeekBar.SeekBarDelegate {
    public final RichMessageLayout.RichAudioBlock block;

    public RichAudioSeekDelegate(RichMessageLayout.RichAudioBlock block) {
        this.block = block;
    }

    @Override
    public void onSeekBarDrag(float progress) {
        RichMessageLayout.RichAudioBlock.seekToProgress(block, progress);
    }
}
