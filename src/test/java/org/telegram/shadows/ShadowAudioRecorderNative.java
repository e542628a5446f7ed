/*
 * Binds AudioRecorderNative's native methods to the recorder library's stand-in
 * (stubs/java OpusRecorderEngine) under Robolectric, for the tests and the start host alike;
 * registered in robolectric.properties together with the package to instrument.
 */
package org.telegram.shadows;

import java.nio.ByteBuffer;

import org.telegram.utils.recorder.audio.OpusRecorderEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.telegram.utils.recorder.audio.AudioRecorderNative", isInAndroidSdk = false)
public class ShadowAudioRecorderNative {

    @Implementation
    protected static long nCreate(String outputPath, int sampleRate, String prefixPath, long prefixStartMs, long prefixEndMs) {
        return OpusRecorderEngine.create(outputPath, sampleRate, prefixPath, prefixStartMs, prefixEndMs);
    }

    @Implementation
    protected static boolean nCropOpusFile(String inputPath, String outputPath, long startMs, long endMs) {
        return OpusRecorderEngine.crop(inputPath, outputPath, startMs, endMs);
    }

    @Implementation
    protected static byte[] nGetWaveform(String path) {
        return OpusRecorderEngine.waveform(path);
    }

    @Implementation
    protected static int nWriteFrame(long handle, ByteBuffer pcm, int sizeBytes) {
        return OpusRecorderEngine.writeFrame(handle, pcm, sizeBytes);
    }

    @Implementation
    protected static long nFlush(long handle) {
        return OpusRecorderEngine.flush(handle);
    }

    @Implementation
    protected static boolean nFinish(long handle) {
        return OpusRecorderEngine.finish(handle);
    }

    @Implementation
    protected static void nDestroy(long handle) {
        OpusRecorderEngine.destroy(handle);
    }
}
