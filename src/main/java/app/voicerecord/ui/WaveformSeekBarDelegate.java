/*
 * Adapts SeekBar callbacks to a SeekBarWaveformView. A drag is forwarded with its progress to the
 * view's static handleSeekBarDrag along with the held view. Every other callback passes this
 * delegate to SeekBarDragHelper. No state besides the view is kept.
 */
package app.voicerecord.ui;

import com.lanmerex.record.SeekBarWaveformView;

import org.telegram.ui.Components.SeekBar;
import org.telegram.ui.Components.SeekBarDragHelper;

public final class WaveformSeekBarDelegate implements SeekBar.SeekBarDelegate{
    /**
     * Set once at construction; each onSeekBarDrag reaches this view.
     */
    public final SeekBarWaveformView view;

    public WaveformSeekBarDelegate(SeekBarWaveformView seekBarWaveformView){
        this.view=seekBarWaveformView;
    }

    @Override
    public final void onSeekBarDrag(float progress){
        // Progress is passed on unchanged.
        SeekBarWaveformView.handleSeekBarDrag(this.view,progress);
    }

    // The remaining callbacks delegate to the delegate's shared default handling.
    @Override
    public boolean isSeekBarDragAllowed(){
        return SeekBarDragHelper.isSeekEnabled(this);
    }

    @Override
    public void onSeekBarContinuousDrag(float progress){
        SeekBarDragHelper.onSeekBarDrag(this,progress);
    }

    @Override
    public void onSeekBarPressed(){
        SeekBarDragHelper.onSeekBarPressed(this);
    }

    @Override
    public void onSeekBarReleased(){
        SeekBarDragHelper.onSeekBarReleased(this);
    }

    @Override
    public boolean reverseWaveform(){
        return SeekBarDragHelper.canDrag(this);
    }
}
