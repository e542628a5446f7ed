/*
 * The microphone for tests: Robolectric's AudioRecord answers reads at once with nothing, so this
 * source plays a 440 Hz tone at the recording's pace (48 kHz mono 16-bit PCM, each read takes as
 * long as the audio it gives). Install with ShadowAudioRecord.setSource(new ToneMicrophone()).
 */
package org.telegram.shadows;

import java.nio.ByteBuffer;

import org.robolectric.shadows.ShadowAudioRecord;

public class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {

    private static final int SAMPLE_RATE = 48_000;
    private long sample;

    @Override
    public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
        int samples = Math.min(sizeInBytes, buffer.capacity()) / 2;
        for (int i = 0; i < samples; i++, sample++) {
            buffer.putShort(i * 2, (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE)));
        }
        try {
            Thread.sleep(samples * 1000L / SAMPLE_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return samples * 2;
    }
}
