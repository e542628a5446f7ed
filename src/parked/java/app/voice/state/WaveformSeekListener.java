/*
 * Forwards seek-bar drag events to a waveform view. Each drag progress value goes unchanged to
 * SeekBarWaveformView.seekAudioProgress, along with the view captured at construction.
 */
package app.voice.state;

import com.lanmerex.record.SeekBarWaveformView;

import org.telegram.ui.Components.SeekBar;

/**
 * 波形频谱监听器
 */
public final class WaveformSeekListener implements SeekBar.SeekBarDelegate {
    public final SeekBarWaveformView waveformView;

    public WaveformSeekListener(SeekBarWaveformView waveformView) {
        this.waveformView = waveformView;
    }

    @Override
    public final void onSeekBarDrag(float progress) {
        SeekBarWaveformView.seekAudioProgress(this.waveformView, progress);
    }
}
