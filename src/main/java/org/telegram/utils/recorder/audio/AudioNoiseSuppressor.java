/*
 * Holds one native denoise state behind a long handle. create returns null when native creation
 * yields a zero handle. process passes a buffer and sample count to native code and returns its
 * success flag. recycle frees the handle exactly once, and finalize calls recycle in case it was
 * never called.
 */
package org.telegram.utils.recorder.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper for one native RNNoise denoise state.
 */
final class AudioNoiseSuppressor {

    @NonNull
    private final AtomicBoolean released = new AtomicBoolean(false);
    private long nativeHandle;

    private AudioNoiseSuppressor(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Nullable
    public static AudioNoiseSuppressor create() {
        long nativeHandle = nCreate();
        return nativeHandle == 0L ? null : new AudioNoiseSuppressor(nativeHandle);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    public boolean process(@NonNull ByteBuffer buffer, int sampleCount) {
        // After recycle this throws instead of passing the zeroed handle to native code.
        if (released.get()) {
            throw new IllegalStateException("Native noise suppressor is already released");
        }
        return nProcess(nativeHandle, buffer, sampleCount);
    }

    public void recycle() {
        // Only the first caller wins the compareAndSet and destroys the handle.
        if (released.compareAndSet(false, true)) {
            long handle = nativeHandle;
            nativeHandle = 0L;
            if (handle != 0L) {
                nDestroy(handle);
            }
        }
    }

    private static native long nCreate();

    private static native boolean nProcess(long nativeHandle, ByteBuffer buffer, int sampleCount);

    private static native void nDestroy(long nativeHandle);
}
