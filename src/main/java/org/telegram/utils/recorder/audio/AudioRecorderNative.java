/*
 * Wraps a native Opus recorder handle that AudioCapture uses to write PCM frames, flush committed
 * output and finalize the file. create returns null when native creation yields a zero handle.
 * finish and recycle both consume the handle through the same released flag, so whichever runs
 * first wins. After that, flush and writeFrame throw. cropOpusFile and getWaveform are static
 * helpers that work on file paths without any handle.
 */
package org.telegram.utils.recorder.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns a native Opus recorder handle.
 *
 * <p>{@link #finish()} and {@link #recycle()} use an atomic state transition
 * so the handle is released only once; repeated calls are harmless.</p>
 */
final class AudioRecorderNative {

    @NonNull
    private final AtomicBoolean released = new AtomicBoolean(false);
    private long nativeHandle;

    private AudioRecorderNative(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Nullable
    public static AudioRecorderNative create(
            @NonNull File outputFile,
            int sampleRate,
            @Nullable File prefixFile,
            long prefixStartMs,
            long prefixEndMs
    ) {
        // When there is no prefix file, native code receives a null prefix path.
        long handle = nCreate(
                outputFile.getAbsolutePath(),
                sampleRate,
                prefixFile == null ? null : prefixFile.getAbsolutePath(),
                prefixStartMs,
                prefixEndMs
        );
        return handle == 0L ? null : new AudioRecorderNative(handle);
    }

    /**
     * Passes the paths and millisecond range straight through to native code; this method needs no
     * recorder instance.
     */
    public static boolean cropOpusFile(
            @NonNull String inputPath,
            @NonNull String outputPath,
            long startMs,
            long endMs
    ) {
        return nCropOpusFile(inputPath, outputPath, startMs, endMs);
    }

    @Nullable
    public static byte[] getWaveform(@NonNull String path) {
        return nGetWaveform(path);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns false if recycle or an earlier finish already released the handle. Because finish
     * marks the handle released, a later recycle does not call nDestroy.
     */
    public boolean finish() {
        if (!released.compareAndSet(false, true)) {
            return false;
        }
        long handle = nativeHandle;
        nativeHandle = 0L;
        return handle != 0L && nFinish(handle);
    }

    /**
     * Returns the committed output size in bytes reported by the native recorder.
     */
    public long flush() {
        checkNotReleased();
        return nFlush(nativeHandle);
    }

    public void recycle() {
        if (released.compareAndSet(false, true)) {
            long handle = nativeHandle;
            nativeHandle = 0L;
            if (handle != 0L) {
                nDestroy(handle);
            }
        }
    }

    /**
     * Returns the native result unchanged; AudioCapture treats 0 as a failed write.
     */
    public int writeFrame(@NonNull ByteBuffer pcm, int sizeBytes) {
        checkNotReleased();
        return nWriteFrame(nativeHandle, pcm, sizeBytes);
    }

    private static native long nCreate(
            String outputPath,
            int sampleRate,
            @Nullable String prefixPath,
            long prefixStartMs,
            long prefixEndMs
    );

    private static native boolean nCropOpusFile(
            String inputPath,
            String outputPath,
            long startMs,
            long endMs
    );

    private static native byte[] nGetWaveform(String path);

    private static native int nWriteFrame(long handle, ByteBuffer pcm, int sizeBytes);

    private static native long nFlush(long handle);

    private static native boolean nFinish(long handle);

    private static native void nDestroy(long handle);

    private void checkNotReleased() {
        if (released.get()) {
            throw new IllegalStateException("Native audio recorder is already released");
        }
    }
}
