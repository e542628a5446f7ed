package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekBarWaveformTest {

    @Test
    public void unpacksFiveBitSamplesAndReportsTheDragEnd() {
        // samples 31, 0, 17, 5 packed low bits first: 11111 00000 10001 00101
        byte[] packed = {(byte) 0x1f, (byte) 0xc4, (byte) 0x02};
        assertEquals(31, SeekBarWaveform.sampleAt(packed, 0));
        assertEquals(0, SeekBarWaveform.sampleAt(packed, 1));
        assertEquals(17, SeekBarWaveform.sampleAt(packed, 2));
        assertEquals(5, SeekBarWaveform.sampleAt(packed, 3));

        float[] dragged = {-1f};
        SeekBarWaveform bar = new SeekBarWaveform(RuntimeEnvironment.getApplication());
        bar.setSize(200, 40);
        bar.setDelegate(progress -> dragged[0] = progress);
        bar.onTouch(MotionEvent.ACTION_DOWN, 20, 10);
        bar.onTouch(MotionEvent.ACTION_MOVE, 150, 10);
        assertEquals(-1f, dragged[0], 0f);
        bar.onTouch(MotionEvent.ACTION_UP, 150, 10);
        assertEquals(0.75f, dragged[0], 0.001f);
        assertEquals(false, bar.isDragging());
    }
}
