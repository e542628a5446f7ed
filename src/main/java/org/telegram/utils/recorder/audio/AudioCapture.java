/*
 * Records mono 16-bit PCM at 48 kHz from the microphone and streams it into a native Opus encoder,
 * optionally passing each frame through RNNoise first. The capture thread runs a read loop that
 * reposts itself, fills pooled direct buffers and posts each buffer to the encoder thread. The
 * encoder thread re-packs those buffers into 960-sample frames, encodes them and flushes output
 * about every 100 ms. Every stop path goes through stopCapture on the capture thread, which
 * releases the AudioRecord and posts finishEncoding behind all queued chunks, so buffered audio is
 * encoded before the file is finalized. Failures from either thread end in at most one onStopped
 * or onError callback.
 */
package org.telegram.utils.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns the lifetime of one Android microphone capture and one native encoder.
 * <p>
 * AudioRecord is created and read on a private capture thread; the encoder
 * and noise suppressor are created and used on a private encoder thread.
 */
final class AudioCapture {

    static final int SAMPLE_RATE = 48_000;
    /**
     * 960 samples at 48 000 Hz is 20 ms of audio per encoded frame.
     */
    static final int FRAME_SAMPLES = 960;
    /**
     * 960 samples times 2 bytes gives 1920 bytes, which is also the capacity of every pooled
     * chunk.
     */
    static final int FRAME_BYTES = FRAME_SAMPLES * Short.BYTES;
    private static final long OUTPUT_FLUSH_INTERVAL_MS = 100L;
    private static final long PROGRESS_INTERVAL_MS = 32L;

    public interface Callback {
        /** Called on the capture thread after recording has started. */
        void onStarted();

        /**
         * Called on the capture thread at most every 32 ms with the cumulative
         * sample count and the root-mean-square amplitude of the last read.
         */
        void onProgress(long capturedSamples, double rmsLevel);

        /** Called on the encoder thread with the size returned by a native flush. */
        void onOutputCommitted(long committedBytes);

        /** Called on the encoder thread after the output file has been finalized. */
        void onStopped(long capturedSamples, long fileSize);

        /** Called on the encoder thread if capture or encoding fails. */
        void onError(@NonNull Exception error);
    }

    private final File outputFile;
    @Nullable
    private final File prefixFile;
    private final long prefixStartMs;
    private final long prefixEndMs;
    private final AudioRecordingSession.NoiseSuppression noiseSuppression;
    private final AudioRecorderDiagnostics diagnostics;
    private final Callback callback;
    private final HandlerThread captureThread;
    private final Handler captureHandler;
    private final HandlerThread encoderThread;
    private final Handler encoderHandler;
    /**
     * The capture thread polls this pool and the encoder thread offers to it, which is why it is a
     * concurrent queue.
     */
    private final ConcurrentLinkedQueue<ByteBuffer> chunkPool = new ConcurrentLinkedQueue<>();
    /**
     * Incremented on the capture thread before each post and decremented when encodeChunk runs, so
     * it counts chunks still waiting for the encoder.
     */
    private final AtomicInteger queuedChunks = new AtomicInteger();
    /**
     * Used only on the encoder thread; its position carries the bytes of a partial frame from one
     * chunk to the next.
     */
    private final ByteBuffer frameBuffer =
            ByteBuffer.allocateDirect(FRAME_BYTES).order(ByteOrder.nativeOrder());

    /**
     * Touched only on the capture thread, between startCapture and stopCapture.
     */
    private AudioRecord audioRecord;
    /**
     * The encoder and the noise suppressor are created, used and released only on the encoder
     * thread.
     */
    private AudioRecorderNative encoder;
    private AudioNoiseSuppressor noiseSuppressor;
    /**
     * Written by the caller's thread, the capture thread and the encoder thread, so it is
     * volatile; the read loop checks it before every read.
     */
    private volatile boolean stopRequested;
    private volatile boolean captureStopped;
    private boolean encodingFinished;
    /**
     * Capture thread only; finishEncoding receives a copy of its final value.
     */
    private long capturedSamples;
    private long lastFlushMs;
    private long lastProgressMs;
    /**
     * The peak encoder backlog, which is logged when capture stops.
     */
    private int maximumQueuedChunks;
    private long noiseProcessingCount;
    private long noiseProcessingTotalNs;
    private long noiseProcessingMaxNs;
    /**
     * Holds the first encoder failure. In finishEncoding it takes precedence over any capture
     * error.
     */
    private Exception encoderFailure;

    public AudioCapture(
            @NonNull File outputFile,
            @Nullable File prefixFile,
            long prefixStartMs,
            long prefixEndMs,
            @NonNull AudioRecordingSession.NoiseSuppression noiseSuppression,
            @NonNull AudioRecorderDiagnostics diagnostics,
            @NonNull Callback callback
    ) {
        this.outputFile = outputFile;
        this.prefixFile = prefixFile;
        this.prefixStartMs = prefixStartMs;
        this.prefixEndMs = prefixEndMs;
        this.noiseSuppression = noiseSuppression;
        this.diagnostics = diagnostics;
        this.callback = callback;
        // Capture runs at audio priority, while the encoder thread gets default priority.
        captureThread = new HandlerThread(
                "AudioRecorderCapture",
                Process.THREAD_PRIORITY_AUDIO
        );
        captureThread.start();
        captureHandler = new Handler(captureThread.getLooper());
        encoderThread = new HandlerThread("AudioRecorderEncoder");
        encoderThread.start();
        encoderHandler = new Handler(encoderThread.getLooper());
    }

    public void start() {
        // startEncoder is posted first, and every encodeChunk goes through the same handler later,
        // so the encoder exists, or its failure is recorded, before any chunk is handled.
        encoderHandler.post(this::startEncoder);
        captureHandler.post(this::startCapture);
    }

    /**
     * The stop task is posted at the front of the queue, so it runs before a readOnce that is
     * already queued. The captureStopped check avoids posting to a capture looper that has already
     * been quit.
     */
    public void stop() {
        stopRequested = true;
        if (!captureStopped) {
            captureHandler.postAtFrontOfQueue(() -> stopCapture(null));
        }
    }

    private void startEncoder() {
        try {
            long encoderStartMs = SystemClock.elapsedRealtime();
            encoder = AudioRecorderNative.create(
                    outputFile,
                    SAMPLE_RATE,
                    prefixFile,
                    prefixStartMs,
                    prefixEndMs
            );
            if (encoder == null) {
                throw new IllegalStateException("Unable to initialize native Opus recorder");
            }
            if (noiseSuppression == AudioRecordingSession.NoiseSuppression.RNNOISE) {
                noiseSuppressor = AudioNoiseSuppressor.create();
                if (noiseSuppressor == null) {
                    diagnostics.log("RNNoise unavailable; recording unprocessed PCM");
                } else {
                    diagnostics.log("RNNoise started: sampleRate="
                            + SAMPLE_RATE
                            + ", captureFrameSamples="
                            + FRAME_SAMPLES);
                }
            }

            // This first flush reports only a positive byte count, whereas the periodic flush in
            // encodeChunk also reports zero.
            long committedBytes = encoder.flush();
            diagnostics.log(
                    "Opus encoder started: prefix="
                            + (prefixFile == null
                            ? "none"
                            : prefixFile.getName()
                            + " "
                            + prefixStartMs
                            + ".."
                            + prefixEndMs)
                            + ", initialBytes="
                            + committedBytes
                            + ", queuedChunks="
                            + queuedChunks.get()
                            + ", elapsedMs="
                            + (SystemClock.elapsedRealtime() - encoderStartMs)
            );
            // The 100 ms flush clock starts after setup rather than at construction.
            lastFlushMs = SystemClock.elapsedRealtime();
            if (committedBytes > 0L) {
                callback.onOutputCommitted(committedBytes);
            }
        } catch (Throwable throwable) {
            // The capture thread keeps reading until its next readOnce sees the stopRequested flag
            // that failEncoder sets.
            failEncoder(throwable);
        }
    }

    private void startCapture() {
        try {
            // A stop may arrive after start posted this task but before it runs.
            if (stopRequested) {
                stopCapture(null);
                return;
            }
            int minimumBufferSize = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );
            // getMinBufferSize returns a non-positive error code for unsupported parameters. The
            // fallback is four frames, 7680 bytes.
            if (minimumBufferSize <= 0) {
                minimumBufferSize = FRAME_BYTES * 4;
            }
            // Doubles the minimum but never goes below four frames. A minimum of 3840 gives 7680,
            // and the 7680 fallback gives 15360.
            int bufferSize = Math.max(minimumBufferSize * 2, FRAME_BYTES * 4);
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize
            );
            // If the device fails to open, it shows up in getState rather than as an exception
            // from the constructor.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("Unable to initialize AudioRecord");
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("Unable to start AudioRecord");
            }
            diagnostics.log(
                    "AudioRecord started: minBufferBytes="
                            + minimumBufferSize
                            + ", bufferBytes="
                            + bufferSize
                            + ", sessionId="
                            + audioRecord.getAudioSessionId()
            );
            // The throttle starts here, so the first onProgress comes no sooner than 32 ms after
            // onStarted.
            lastProgressMs = SystemClock.elapsedRealtime();
            callback.onStarted();
            // Reading is a chain of single reads reposted to the handler rather than a blocking
            // loop, so a stop task posted at the front can run between two reads.
            captureHandler.post(this::readOnce);
        } catch (Throwable throwable) {
            stopCapture(asException(throwable));
        }
    }

    private void readOnce() {
        if (captureStopped) {
            return;
        }
        if (stopRequested) {
            stopCapture(null);
            return;
        }

        // Captured PCM is read into pooled direct buffers that the encoder
        // thread hands back after use.
        ByteBuffer chunk = obtainChunk();
        boolean queued = false;
        try {
            // Reads at most 1920 bytes and may return fewer. Zero or a negative error code aborts
            // capture.
            int bytesRead = audioRecord.read(chunk, chunk.capacity());
            if (bytesRead <= 0) {
                throw new IllegalStateException("AudioRecord read failed: " + bytesRead);
            }
            chunk.limit(bytesRead);
            // An odd trailing byte is neither counted as a sample nor included in the sum.
            int sampleCount = bytesRead / Short.BYTES;
            long sumSquares = 0L;
            // A square is at most 32768² (about 1.07e9), and 960 of them fit easily in a long. A
            // steady amplitude of 1000 gives an RMS of 1000.
            for (int i = 0; i + 1 < bytesRead; i += Short.BYTES) {
                long sample = chunk.getShort(i);
                sumSquares += sample * sample;
            }
            capturedSamples += sampleCount;
            // Incrementing before the post keeps the counter from dipping below zero when
            // encodeChunk decrements it.
            queuedChunks.incrementAndGet();
            encoderHandler.post(() -> encodeChunk(chunk));
            // From here on the encoder thread owns the chunk, so the catch block must not recycle
            // it.
            queued = true;

            long nowMs = SystemClock.elapsedRealtime();
            if (nowMs - lastProgressMs >= PROGRESS_INTERVAL_MS) {
                double rmsLevel = sampleCount == 0
                        ? 0D
                        : Math.sqrt((double) sumSquares / sampleCount);
                callback.onProgress(capturedSamples, rmsLevel);
                lastProgressMs = nowMs;
            }
            // Queues the next read behind any messages that are already pending.
            captureHandler.post(this::readOnce);
        } catch (Throwable throwable) {
            if (!queued) {
                recycleChunk(chunk);
            }
            // A read error after a stop request counts as a normal stop, not a failure.
            stopCapture(stopRequested ? null : asException(throwable));
        }
    }

    private void encodeChunk(@NonNull ByteBuffer chunk) {
        // getAndDecrement returns the count including this chunk. If three chunks are queued when
        // this runs, the peak becomes 3.
        int queuedBefore = queuedChunks.getAndDecrement();
        try {
            // After a failure or after finishing, chunks are only returned to the pool, not
            // encoded.
            if (encoderFailure != null || encodingFinished) {
                return;
            }
            maximumQueuedChunks = Math.max(maximumQueuedChunks, queuedBefore);
            copyAndEncode(chunk);
            long nowMs = SystemClock.elapsedRealtime();
            if (nowMs - lastFlushMs >= OUTPUT_FLUSH_INTERVAL_MS) {
                long committedBytes = encoder.flush();
                lastFlushMs = nowMs;
                if (committedBytes >= 0L) {
                    callback.onOutputCommitted(committedBytes);
                }
            }
        } catch (Throwable throwable) {
            failEncoder(throwable);
        } finally {
            // Runs on every path, so each chunk handed over by readOnce goes back to the pool
            // unless encoding has finished.
            recycleChunk(chunk);
        }
    }

    /**
     * Example: reads of 1000 and then 1000 bytes. The first read fills frameBuffer to 1000 bytes.
     * The second copies 920 bytes, encodes a full frame, clears the buffer and then copies the
     * last 80 bytes.
     */
    private void copyAndEncode(@NonNull ByteBuffer chunk) {
        // Re-pack AudioRecord reads into fixed-size frames; a partial frame
        // is carried over to the next chunk.
        chunk.position(0);
        while (chunk.hasRemaining()) {
            int bytesToCopy = Math.min(chunk.remaining(), frameBuffer.remaining());
            int oldLimit = chunk.limit();
            // Narrowing the limit makes put copy only bytesToCopy bytes. The old limit is restored
            // so the loop sees the rest of the chunk.
            chunk.limit(chunk.position() + bytesToCopy);
            frameBuffer.put(chunk);
            chunk.limit(oldLimit);
            if (!frameBuffer.hasRemaining()) {
                encodeFrame(FRAME_BYTES);
                // Clearing lets the next bytes start a new frame at position 0.
                frameBuffer.clear();
            }
        }
    }

    /**
     * byteCount is 1920 for full frames. It is smaller only for the trailing partial frame that
     * finishEncoding writes.
     */
    private void encodeFrame(int byteCount) {
        frameBuffer.position(0);
        frameBuffer.limit(byteCount);

        if (noiseSuppressor != null) {
            long startNs = System.nanoTime();
            boolean success = noiseSuppressor.process(frameBuffer, byteCount / Short.BYTES);
            long elapsedNs = System.nanoTime() - startNs;
            noiseProcessingCount++;
            noiseProcessingTotalNs += elapsedNs;
            noiseProcessingMaxNs = Math.max(noiseProcessingMaxNs, elapsedNs);
            // The suppressor is released and later frames are encoded without processing; the
            // current frame is still written.
            if (!success) {
                diagnostics.log("RNNoise processing failed; recording unprocessed PCM");
                noiseSuppressor.recycle();
                noiseSuppressor = null;
            } else if (noiseProcessingCount % 100L == 0L) {
                diagnostics.log(
                        "RNNoise processing: averageMs="
                                + nsToMs(noiseProcessingTotalNs / noiseProcessingCount)
                                + ", maxMs="
                                + nsToMs(noiseProcessingMaxNs)
                );
            }
            // Position and limit are set again so the encoder gets the whole frame from byte 0.
            frameBuffer.position(0);
            frameBuffer.limit(byteCount);
        }

        // The exception reaches encodeChunk, which hands it to failEncoder, or reaches
        // finishEncoding, where it becomes the reported error.
        if (encoder == null || encoder.writeFrame(frameBuffer, byteCount) == 0) {
            throw new IllegalStateException("Native Opus encoding failed");
        }
    }

    /**
     * Runs only on the capture thread; the captureStopped guard makes repeated calls do nothing.
     */
    private void stopCapture(@Nullable Exception error) {
        if (captureStopped) {
            return;
        }
        captureStopped = true;
        stopRequested = true;
        if (error != null) {
            diagnostics.error("capture failed", error);
        }
        if (audioRecord != null) {
            try {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            } catch (Throwable throwable) {
                // A failure to stop is reported only if no earlier error is being reported.
                if (error == null) {
                    error = asException(throwable);
                }
            } finally {
                audioRecord.release();
                audioRecord = null;
            }
        }

        Exception finalError = error;
        long finalSamples = capturedSamples;
        // finishEncoding is posted after every chunk this thread has posted, so the encoder thread
        // handles those chunks first.
        encoderHandler.post(() -> finishEncoding(finalSamples, finalError));
        // Any readOnce still queued returns at once because captureStopped is already set.
        captureThread.quitSafely();
    }

    private void finishEncoding(long samples, @Nullable Exception error) {
        if (encodingFinished) {
            return;
        }
        encodingFinished = true;
        // An encoder failure replaces any capture error as the reported error.
        if (encoderFailure != null) {
            error = encoderFailure;
        }
        try {
            // Flushes the leftover partial frame only when nothing has failed. For example, 500
            // leftover bytes are encoded as a 250-sample frame.
            if (error == null && encoder != null && frameBuffer.position() > 0) {
                encodeFrame(frameBuffer.position());
                frameBuffer.clear();
            }
        } catch (Throwable throwable) {
            error = asException(throwable);
        } finally {
            if (noiseSuppressor != null) {
                noiseSuppressor.recycle();
                noiseSuppressor = null;
            }
            if (encoder != null) {
                try {
                    // A false result from finish becomes an error only when no earlier error
                    // exists.
                    if (!encoder.finish() && error == null) {
                        error = new IllegalStateException(
                                "Unable to finalize native Opus recorder"
                        );
                    }
                } catch (Throwable throwable) {
                    if (error == null) {
                        error = asException(throwable);
                    }
                } finally {
                    encoder.recycle();
                    encoder = null;
                }
            }
        }
        // If the output file does not exist, the reported size is 0.
        long fileSize = outputFile.isFile() ? outputFile.length() : 0L;
        if (noiseProcessingCount > 0L) {
            diagnostics.log(
                    "RNNoise summary: frames="
                            + noiseProcessingCount
                            + ", averageMs="
                            + nsToMs(noiseProcessingTotalNs / noiseProcessingCount)
                            + ", maxMs="
                            + nsToMs(noiseProcessingMaxNs)
            );
        }
        diagnostics.log(
                "capture stopped: samples="
                        + samples
                        + ", durationMs="
                        + samplesToMs(samples)
                        + ", bytes="
                        + fileSize
                        + ", maxQueuedChunks="
                        + maximumQueuedChunks
        );
        if (error == null) {
            callback.onStopped(samples, fileSize);
        } else {
            callback.onError(error);
        }
        encoderThread.quitSafely();
        // encodingFinished is already set, so later recycleChunk calls do not refill the cleared
        // pool.
        chunkPool.clear();
    }

    /**
     * Keeps only the first failure. Setting stopRequested stops the capture loop at its next read,
     * and finishEncoding then reports this failure.
     */
    private void failEncoder(@NonNull Throwable throwable) {
        if (encoderFailure != null) {
            return;
        }
        diagnostics.error("encoding failed", throwable);
        encoderFailure = asException(throwable);
        stopRequested = true;
    }

    @NonNull
    private ByteBuffer obtainChunk() {
        // Reuses a pooled buffer or allocates a new one of 1920 bytes. clear resets its position
        // and its limit to full capacity.
        ByteBuffer chunk = chunkPool.poll();
        if (chunk == null) {
            chunk = ByteBuffer.allocateDirect(FRAME_BYTES).order(ByteOrder.nativeOrder());
        }
        chunk.clear();
        return chunk;
    }

    private void recycleChunk(@NonNull ByteBuffer chunk) {
        if (!encodingFinished) {
            chunkPool.offer(chunk);
        }
    }

    /**
     * Multiplies before dividing to keep precision: 48 000 samples give 1000 ms and 960 samples
     * give 20 ms.
     */
    private static long samplesToMs(long samples) {
        return samples * 1000L / SAMPLE_RATE;
    }

    private static double nsToMs(long nanoseconds) {
        return nanoseconds / 1_000_000D;
    }

    @NonNull
    private static Exception asException(@NonNull Throwable throwable) {
        // Errors that are not Exceptions are wrapped, so callbacks and stored failures always hold
        // an Exception.
        return throwable instanceof Exception
                ? (Exception) throwable
                : new RuntimeException(throwable);
    }
}
