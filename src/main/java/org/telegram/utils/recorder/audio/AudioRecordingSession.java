/*
 * Records voice audio in segments into files in an output directory. The user can pause into a
 * trimmed ExoPlayer preview, resume from the kept span, and finish into one completed file. Public
 * calls run on the main thread and move a single state field through IDLE, STARTING, RECORDING,
 * PAUSING, PREVIEWING, RESUMING and FINISHING, ending in COMPLETED, ERROR or RELEASED. Capture
 * callbacks and file-worker results are posted back to the main handler and dropped unless their
 * capture token or the current state still matches. Each output file is an OutputGeneration whose
 * start, byte growth, completion, invalidation or error reach the OutputListener in order on one
 * serial thread, guarded by outputLock because byte counts also arrive from capture and worker
 * threads.
 */
package org.telegram.utils.recorder.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Orchestrates a recording session: native capture, cache-backed output files and Media3 preview.
 *
 * <p>This class owns session/result state, main-thread callbacks, output files,
 * {@link AudioRecorderNative}/{@link AudioCapture}, and the preview player. Capture/resume/final/trim
 * actions are serialized through an explicit state machine and every output callback carries an
 * output generation id.</p>
 *
 * <p>Public methods must be called on the main thread. Capture runs on a thread owned by
 * {@link AudioCapture}; waveform and trim work runs on a single private file worker.</p>
 */
public final class AudioRecordingSession {

    /**
     * Default logger when the builder gets none or null; it discards every entry, so diagnostics
     * calls need no null checks.
     */
    private static final Logger NO_OP_LOGGER = new Logger() {
        @Override
        public void log(@NonNull String message) {
        }

        @Override
        public void error(@NonNull String message, @NonNull Throwable throwable) {
        }
    };
    /**
     * Serves both as the builder's default shortest accepted recording and, through setTrimRange,
     * as the shortest span a trim may leave.
     */
    private static final long DEFAULT_MINIMUM_DURATION_MS = 700L;
    /**
     * Delay between preview progress polls while the player is playing, giving about thirty
     * updates per second.
     */
    private static final long PREVIEW_PROGRESS_INTERVAL_MS = 32L;
    /**
     * Static, so the counter is shared by every session in the process and temporary file names
     * differ even when two are created in the same millisecond.
     */
    private static final AtomicLong NEXT_FILE_ID = new AtomicLong(1L);

    /**
     * Capture, worker and timer results are all funnelled through this handler so session state is
     * only read and written on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so waveform extraction, trimming and temporary-file deletion run one at a
     * time in submission order.
     */
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "AudioRecorderFiles"));
    /**
     * Single thread, so OutputListener callbacks for all generations arrive in the order they were
     * queued under outputLock.
     */
    private final ExecutorService outputExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "AudioRecorderOutput"));
    /**
     * Guards the valid, completed and announcedBytes fields of generations and the swap of
     * outputGeneration, which the main, capture and file threads all touch.
     */
    private final Object outputLock = new Object();
    /**
     * Every file made by createTemporaryFile; at teardown all but the result file are deleted. It
     * is synchronized on itself because deletion runs on the file worker.
     */
    private final ArrayList<File> temporaryFiles = new ArrayList<>();
    private final Listener listener;
    private final OutputListener outputListener;
    private final AudioRecorderDiagnostics diagnostics;
    private final Runnable maximumDurationRunnable;
    private final Runnable previewProgressRunnable;
    private final Context context;
    private final File outputDirectory;
    private final long minimumDurationMs;
    private final long maximumDurationMs;
    private final NoiseSuppression noiseSuppression;
    private final boolean previewPlaybackEnabled;
    /**
     * Changed only through setState, which skips same-state writes and notifies the listener.
     */
    private State state = State.IDLE;
    private ExoPlayer player;
    /**
     * The file currently being written or previewed, or null before start. Volatile because
     * capture callbacks and workers read it off the main thread.
     */
    private volatile OutputGeneration outputGeneration;
    private AudioCapture capture;
    private Result result;
    /**
     * Id for the next generation, starting at 1; logSummary also derives the number of generations
     * made from it.
     */
    private long nextOutputId = 1L;
    /**
     * Incremented by each startCapture and captured by that capture's callbacks; a callback
     * carrying an older token belongs to a replaced capture and is ignored.
     */
    private long captureToken;
    /**
     * Samples reported so far by the running capture; folded into retainedSamples and reset to
     * zero when it stops.
     */
    private long activeSegmentSamples;
    /**
     * Samples already kept from earlier segments, or from the trimmed prefix after a resume.
     * Recorded duration is retainedSamples plus activeSegmentSamples, converted at 48,000 samples
     * per second.
     */
    private long retainedSamples;
    private long recordingStartedAtRealtimeMs;
    /**
     * Preview trim window in milliseconds from the start of the current file. It is reset to cover
     * the whole file whenever a preview is prepared or a prefix is rebuilt.
     */
    private long trimStartMs;
    private long trimEndMs;
    private boolean previewPlaying;
    /**
     * Set once the maximum-duration pause fires for the current segment, so the timer and the
     * sample-count check in onCaptureProgress cannot both trigger it; cleared when a new segment
     * starts.
     */
    private boolean maximumDurationDispatched;
    private byte[] previewWaveform;
    /**
     * Tells onCaptureStopped that the stop came from finish rather than pause, so it goes straight
     * to finalization instead of preparing a preview.
     */
    private boolean finishAfterCaptureStops;
    /**
     * Makes temporary-file deletion a one-time step, although cancel, fail, complete and the
     * capture stop and error callbacks may each request it.
     */
    private boolean cleanupStarted;
    private boolean summaryLogged;
    /**
     * On end of media the player rewinds to the trim start and pauses, so the next play starts
     * inside the window. Any playback error fails the whole session.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_ENDED && state == State.PREVIEWING && player != null) {
                player.seekTo(trimStartMs);
                player.pause();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            updatePreviewPlaying(isPlaying);
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            fail(error);
        }
    };

    /**
     * Prefers the application context and uses the given one only if that is null. Without a
     * configured directory, files go to the cache directory.
     */
    private AudioRecordingSession(@NonNull Builder builder) {
        requireMainThread();
        Context applicationContext = builder.context.getApplicationContext();
        this.context = applicationContext == null ? builder.context : applicationContext;
        outputDirectory = builder.outputDirectory == null ? context.getCacheDir() : builder.outputDirectory;
        minimumDurationMs = builder.minimumDurationMs;
        maximumDurationMs = builder.maximumDurationMs;
        noiseSuppression = builder.noiseSuppression;
        previewPlaybackEnabled = builder.previewPlaybackEnabled;
        listener = builder.listener;
        outputListener = builder.outputListener;
        diagnostics = new AudioRecorderDiagnostics(builder.logger);
        maximumDurationRunnable = this::onMaximumDurationTimer;
        previewProgressRunnable = this::updatePreviewProgress;
        diagnostics.log("session created: device=" + Build.MANUFACTURER + " " + Build.MODEL +
                ", sdk=" + Build.VERSION.SDK_INT +
                ", sampleRate=" + SAMPLE_RATE +
                ", noiseSuppression=" + noiseSuppression +
                ", minimumDurationMs=" + minimumDurationMs +
                ", maximumDurationMs=" + maximumDurationMs);
    }

    /**
     * Returns false once completed or released. The order matters: timers and player go first, the
     * generation is marked CANCELLED while still valid, and state becomes RELEASED before capture
     * is stopped, so onCaptureStopped sees RELEASED and does the deletion and executor shutdown.
     * With no capture running, that work happens here directly.
     */
    @MainThread
    public boolean cancel() {
        requireMainThread();
        if (state == State.RELEASED || state == State.COMPLETED) {
            return false;
        }
        diagnostics.log("cancel requested: state=" + state);
        removeScheduledCallbacks();
        releasePlayer();
        invalidateCurrentOutput(OutputInvalidationReason.CANCELLED);
        setState(State.RELEASED);
        if (capture != null) {
            capture.stop();
        } else {
            cleanupUnfinishedFiles();
            shutdownExecutors();
        }
        return true;
    }

    /**
     * Hands the current preview file over as the final output without re-encoding, but only while
     * the whole recording is kept (trim 0 to the full duration). The OutputListener gets the
     * completion, but the Listener gets no onCompleted; the Result is returned to the caller
     * instead. Returns null when trimmed, not previewing, or when the generation was already
     * invalidated or completed.
     */
    @MainThread
    @Nullable
    public Result detachPreviewOutput() {
        requireMainThread();
        if (state != State.PREVIEWING || outputGeneration == null ||
                trimStartMs != 0L || trimEndMs != getRecordedDurationMs()) {
            return null;
        }

        releasePlayer();
        OutputGeneration currentGeneration = outputGeneration;
        long durationMs = getRecordedDurationMs();
        long fileSize = currentGeneration.file.length();
        // Announced before the completed flag is set, so the last byte range is queued ahead of
        // onOutputCompleted.
        announceBytes(currentGeneration, fileSize);
        synchronized (outputLock) {
            if (!currentGeneration.valid || currentGeneration.completed) {
                return null;
            }
            currentGeneration.completed = true;
            outputExecutor.execute(() -> outputListener.onOutputCompleted(
                    currentGeneration.id, currentGeneration.file, fileSize, durationMs));
        }
        result = new Result(currentGeneration.id, currentGeneration.file, durationMs, cloneOrNull(previewWaveform));
        setState(State.COMPLETED);
        cleanupUnfinishedFiles();
        shutdownExecutors();
        logSummary("detached_preview");
        return result;
    }

    /**
     * From RECORDING, sets finishAfterCaptureStops and stops capture; finalization then runs in
     * onCaptureStopped once the last segment's sample count is known. From PREVIEWING, the player
     * is released and finishFromPreview trims or finalizes directly. Returns false in any other
     * state, including STARTING and PAUSING.
     */
    @MainThread
    public boolean finish() {
        requireMainThread();
        if (state != State.RECORDING && state != State.PREVIEWING) {
            return false;
        }
        diagnostics.log("finish requested: state=" + state +
                ", durationMs=" + getRecordedDurationMs() +
                ", trim=" + trimStartMs + ".." + trimEndMs);
        if (state == State.RECORDING) {
            finishAfterCaptureStops = true;
            mainHandler.removeCallbacks(maximumDurationRunnable);
            setState(State.FINISHING);
            capture.stop();
        } else {
            releasePlayer();
            setState(State.FINISHING);
            finishFromPreview();
        }
        return true;
    }

    /**
     * Returns null outside PREVIEWING, even while a generation exists.
     */
    @MainThread
    @Nullable
    public File getPreviewFile() {
        requireMainThread();
        OutputGeneration generation = outputGeneration;
        return state == State.PREVIEWING && generation != null ? generation.file : null;
    }

    /**
     * Truncates to whole milliseconds: 72,000 samples give 1,500 ms and 47 samples give 0.
     */
    @MainThread
    public long getRecordedDurationMs() {
        requireMainThread();
        return samplesToMs(retainedSamples + activeSegmentSamples);
    }

    @MainThread
    @Nullable
    public Result getResult() {
        requireMainThread();
        return result;
    }

    @MainThread
    @NonNull
    public StateInfo getStateInfo() {
        requireMainThread();
        return createStateInfo();
    }

    /**
     * Also pushes one progress update, because the polling loop stops once playback is no longer
     * playing.
     */
    @MainThread
    public boolean pausePreview() {
        requireMainThread();
        if (state != State.PREVIEWING || player == null) {
            return false;
        }
        player.pause();
        updatePreviewPlaying(false);
        listener.onPreviewProgress(player.getCurrentPosition(), getRecordedDurationMs());
        return true;
    }

    /**
     * Removes the limit timer first. The move to preview is asynchronous: onCaptureStopped calls
     * preparePreview, which later calls enterPreview, and state stays PAUSING meanwhile. The
     * maximum-duration handler also calls this.
     */
    @MainThread
    public boolean pauseRecording() {
        requireMainThread();
        if (state != State.RECORDING || capture == null) {
            return false;
        }
        diagnostics.log("pause requested: durationMs=" + getRecordedDurationMs());
        mainHandler.removeCallbacks(maximumDurationRunnable);
        setState(State.PAUSING);
        capture.stop();
        return true;
    }

    /**
     * If the playhead is outside the half-open window, for example at 9,000 ms with trim
     * 2,000..7,000, it is moved to 2,000 before playing.
     */
    @MainThread
    public boolean playPreview() {
        requireMainThread();
        if (state != State.PREVIEWING || player == null) {
            return false;
        }
        long positionMs = player.getCurrentPosition();
        if (positionMs < trimStartMs || positionMs >= trimEndMs) {
            player.seekTo(trimStartMs);
        }
        player.play();
        updatePreviewPlaying(true);
        return true;
    }

    /**
     * From COMPLETED, the session ends in RELEASED and the result file is excluded from deletion;
     * from any active state this behaves like cancel.
     */
    @MainThread
    public void release() {
        requireMainThread();
        if (state == State.RELEASED) {
            return;
        }
        if (state == State.COMPLETED) {
            releasePlayer();
            cleanupUnfinishedFiles();
            setState(State.RELEASED);
            logSummary("released");
        } else {
            cancel();
        }
    }

    /**
     * Refused when the kept span already reaches the limit, for example trim 0..60,000 with a
     * 60,000 ms maximum. Otherwise the player is released and the kept span becomes the prefix of
     * a new output file.
     */
    @MainThread
    public boolean resumeRecording() {
        requireMainThread();
        if (state != State.PREVIEWING) {
            return false;
        }
        long durationMs = trimEndMs - trimStartMs;
        if (maximumDurationMs > 0L && durationMs >= maximumDurationMs) {
            return false;
        }
        diagnostics.log("resume requested: trim=" + trimStartMs + ".." + trimEndMs +
                ", sourceDurationMs=" + getRecordedDurationMs());
        releasePlayer();
        setState(State.RESUMING);
        rebuildPrefixAndResume();
        return true;
    }

    /**
     * The upper bound is trimEnd minus 1, so the position stays inside the window the progress
     * loop checks; Math.max keeps the bounds ordered when the window is empty. Example: trim
     * 1,000..4,000 and a seek to 10,000 gives 3,999.
     */
    @MainThread
    public boolean seekPreview(long positionMs) {
        requireMainThread();
        if (state != State.PREVIEWING || player == null) {
            return false;
        }
        long clampedPosition = clamp(positionMs, trimStartMs, Math.max(trimStartMs, trimEndMs - 1L));
        player.seekTo(clampedPosition);
        listener.onPreviewProgress(clampedPosition, getRecordedDurationMs());
        return true;
    }

    @MainThread
    public boolean setPreviewVolume(float volume) {
        requireMainThread();
        if (state != State.PREVIEWING || player == null) {
            return false;
        }
        player.setVolume(clamp(volume, 0f, 1f));
        return true;
    }

    /**
     * Start is clamped into 0..duration and end into start..duration. The span must reach the
     * minimum duration, or the whole recording if that is shorter. With duration 5,000 and minimum
     * 700, 0..600 is rejected; with duration 500, only 0..500 is allowed.
     */
    @MainThread
    public boolean setTrimRange(long startMs, long endMs) {
        requireMainThread();
        if (state != State.PREVIEWING) {
            return false;
        }
        long durationMs = getRecordedDurationMs();
        long newStartMs = clamp(startMs, 0L, durationMs);
        long newEndMs = clamp(endMs, newStartMs, durationMs);
        if (newEndMs - newStartMs < Math.min(minimumDurationMs, durationMs)) {
            return false;
        }
        trimStartMs = newStartMs;
        trimEndMs = newEndMs;
        if (player != null) {
            player.seekTo(newStartMs);
        }
        listener.onPreviewProgress(trimStartMs, durationMs);
        notifyState();
        return true;
    }

    /**
     * Only valid from IDLE. A directory that cannot be written fails the session into ERROR and
     * returns false. Otherwise the first generation exists before capture starts, and capture gets
     * no prefix file and -1 as its end trim.
     */
    @MainThread
    public boolean start() {
        requireMainThread();
        if (state != State.IDLE) {
            return false;
        }
        if (!ensureOutputDirectory()) {
            return false;
        }
        diagnostics.log("start requested");
        createOutputGeneration();
        setState(State.STARTING);
        startCapture(null, 0L, -1L);
        return true;
    }

    /**
     * Called from capture, file-worker and main threads, and reports only growth. With 4,096 bytes
     * announced and a total of 10,240, it queues onBytesAvailable(id, file, 4096, 6144). Totals of
     * zero or less, totals not above the announced count, and invalid or completed generations are
     * dropped. Queuing inside the lock keeps byte events ahead of a later completion or
     * invalidation.
     */
    final void announceBytes(@NonNull OutputGeneration generation, long totalBytes) {
        if (totalBytes <= 0L) {
            return;
        }
        synchronized (outputLock) {
            if (!generation.valid || generation.completed || totalBytes <= generation.announcedBytes) {
                return;
            }
            long previousBytes = generation.announcedBytes;
            long deltaBytes = totalBytes - previousBytes;
            generation.announcedBytes = totalBytes;
            outputExecutor.execute(() -> outputListener.onBytesAvailable(
                    generation.id, generation.file, previousBytes, deltaBytes));
        }
    }

    /**
     * Wraps throwables that are not Exceptions, such as Errors, so they fit the Listener's
     * Exception parameter.
     */
    @NonNull
    private static Exception asException(@NonNull Throwable throwable) {
        return throwable instanceof Exception ? (Exception) throwable : new RuntimeException(throwable);
    }

    private static long clamp(long value, long minimum, long maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Reads the result file now so a completed output is never deleted. If the file worker is
     * already shut down, execute throws RejectedExecutionException and deletion runs inline on the
     * calling thread.
     */
    private void cleanupUnfinishedFiles() {
        if (cleanupStarted) {
            return;
        }
        cleanupStarted = true;
        File finishedFile = result == null ? null : result.file;
        Runnable cleanup = () -> deleteTemporaryFiles(finishedFile);
        try {
            fileExecutor.execute(cleanup);
        } catch (RejectedExecutionException ignored) {
            cleanup.run();
        }
    }

    @Nullable
    private static byte[] cloneOrNull(@Nullable byte[] value) {
        return value == null ? null : value.clone();
    }

    /**
     * Runs on the main thread after the final waveform is read, and is ignored if cancel or an
     * error moved the state away from FINISHING meanwhile. File length is announced before
     * onOutputCompleted, and both are queued in order on the output thread. State becomes
     * COMPLETED before the listener receives the Result.
     */
    private void complete(@NonNull OutputGeneration generation, long durationMs, @Nullable byte[] waveform) {
        if (state != State.FINISHING) {
            return;
        }
        long fileSize = generation.file.length();
        announceBytes(generation, fileSize);
        synchronized (outputLock) {
            if (!generation.valid || generation.completed) {
                return;
            }
            generation.completed = true;
            outputExecutor.execute(() -> outputListener.onOutputCompleted(
                    generation.id, generation.file, fileSize, durationMs));
        }
        result = new Result(generation.id, generation.file, durationMs, waveform);
        setState(State.COMPLETED);
        listener.onCompleted(result);
        cleanupUnfinishedFiles();
        shutdownExecutors();
        logSummary("completed");
    }

    /**
     * Publishes the new generation and queues onOutputStarted under the lock, so no byte,
     * completion or invalidation event for it can be queued ahead of its start.
     */
    @NonNull
    private OutputGeneration createOutputGeneration() {
        File file = createTemporaryFile("voice", ".ogg");
        OutputGeneration generation = new OutputGeneration(nextOutputId++, file);
        synchronized (outputLock) {
            outputGeneration = generation;
            outputExecutor.execute(() -> outputListener.onOutputStarted(generation.id, file));
        }
        diagnostics.log("output generation started: id=" + generation.id + ", file=" + file.getName());
        return generation;
    }

    /**
     * Uses the same duration formula as getRecordedDurationMs, without the thread check.
     */
    @NonNull
    private StateInfo createStateInfo() {
        return new StateInfo(state, samplesToMs(retainedSamples + activeSegmentSamples), recordingStartedAtRealtimeMs,
                minimumDurationMs, maximumDurationMs, trimStartMs, trimEndMs, previewPlaying);
    }

    /**
     * The name combines wall-clock time and the process-wide counter. The file is only registered
     * for deletion here; nothing is created on disk.
     */
    @NonNull
    private File createTemporaryFile(@NonNull String prefix, @NonNull String extension) {
        File file = new File(outputDirectory, "audio_recording_" + prefix + "_" +
                System.currentTimeMillis() + "_" + NEXT_FILE_ID.getAndIncrement() + extension);
        synchronized (temporaryFiles) {
            temporaryFiles.add(file);
        }
        return file;
    }

    /**
     * Runs on the file worker, or inline if that is shut down. It skips the finished file and only
     * logs failed deletions. Clearing the list means a later pass finds nothing.
     */
    private void deleteTemporaryFiles(@Nullable File finishedFile) {
        synchronized (temporaryFiles) {
            for (int i = 0; i < temporaryFiles.size(); i++) {
                File file = temporaryFiles.get(i);
                if ((finishedFile == null || !finishedFile.equals(file)) && file.exists() && !file.delete()) {
                    diagnostics.log("temporary file deletion failed: " + file.getName());
                }
            }
            temporaryFiles.clear();
        }
    }

    /**
     * Creates a missing directory tree first, then requires write access.
     */
    private boolean ensureOutputDirectory() {
        if ((outputDirectory.isDirectory() || outputDirectory.mkdirs()) && outputDirectory.canWrite()) {
            return true;
        }
        fail(new IllegalStateException("Output directory is not writable: " + outputDirectory));
        return false;
    }

    /**
     * Posted by preparePreview after waveform work, and ignored unless the state is still PAUSING,
     * so a cancel or error during extraction wins. With preview playback disabled no player
     * exists, so play, pause, seek and volume return false, while trim, resume and finish still
     * work. An exception while building the player fails the session.
     */
    private void enterPreview(@NonNull File audioFile, @Nullable byte[] waveform) {
        if (state != State.PAUSING) {
            return;
        }
        previewWaveform = waveform;
        try {
            releasePlayer();
            if (previewPlaybackEnabled) {
                player = new ExoPlayer.Builder(context).build();
                player.addListener(playerListener);
                player.setMediaItem(MediaItem.fromUri(Uri.fromFile(audioFile)));
                player.prepare();
            }
            setState(State.PREVIEWING);
            listener.onPreviewReady(getRecordedDurationMs(), trimStartMs, trimEndMs, cloneOrNull(previewWaveform));
        } catch (Throwable error) {
            fail(asException(error));
        }
    }

    /**
     * The first failure wins; later ones, or failures after completion or release, are ignored.
     * The generation is invalidated with ERROR and then also gets onOutputError. If capture is
     * still running, file deletion and executor shutdown wait for its stop or error callback.
     */
    private void fail(@NonNull Exception error) {
        if (state == State.ERROR || state == State.RELEASED || state == State.COMPLETED) {
            return;
        }
        diagnostics.error("fatal error in state=" + state, error);
        removeScheduledCallbacks();
        releasePlayer();
        invalidateCurrentOutput(OutputInvalidationReason.ERROR);
        setState(State.ERROR);
        OutputGeneration generation = outputGeneration;
        if (generation != null) {
            outputExecutor.execute(() -> outputListener.onOutputError(generation.id, error));
        }
        listener.onError(error);
        if (capture != null) {
            capture.stop();
        } else {
            cleanupUnfinishedFiles();
            shutdownExecutors();
        }
        logSummary("error");
    }

    /**
     * Recordings shorter than the minimum end as RELEASED with onRecordingTooShort instead of
     * onCompleted, and the output is invalidated as CANCELLED. For example, with a 700 ms minimum,
     * 650 ms is rejected. Otherwise the waveform is read on the file worker; an extraction failure
     * leaves it null and does not fail the session.
     */
    private void finishFinalGeneration() {
        if (state != State.FINISHING) {
            return;
        }
        OutputGeneration generation = outputGeneration;
        if (generation == null) {
            fail(new IllegalStateException("Output generation is missing"));
            return;
        }
        long durationMs = getRecordedDurationMs();
        if (durationMs < minimumDurationMs) {
            diagnostics.log("recording rejected as too short: durationMs=" + durationMs);
            listener.onRecordingTooShort(durationMs);
            invalidateCurrentOutput(OutputInvalidationReason.CANCELLED);
            setState(State.RELEASED);
            cleanupUnfinishedFiles();
            shutdownExecutors();
            logSummary("too_short");
            return;
        }
        fileExecutor.execute(() -> {
            byte[] waveform = null;
            try {
                waveform = AudioRecorderNative.getWaveform(generation.file.getAbsolutePath());
            } catch (Throwable error) {
                diagnostics.error("final waveform extraction failed", error);
            }
            byte[] finalWaveform = waveform;
            mainHandler.post(() -> complete(generation, durationMs, finalWaveform));
        });
    }

    /**
     * When the trim covers the whole file, the current file is finalized as is. Otherwise the old
     * generation is invalidated as REBUILT and the kept window is cropped into a new generation on
     * the file worker. Trim 2,000..7,000 gives a 5,000 ms file and sets retainedSamples to
     * 240,000. Trim bounds are copied to locals so the worker uses the values at finish time.
     */
    private void finishFromPreview() {
        OutputGeneration sourceGeneration = outputGeneration;
        if (sourceGeneration == null) {
            fail(new IllegalStateException("Output generation is missing"));
            return;
        }
        long recordedDurationMs = samplesToMs(retainedSamples);
        long startMs = trimStartMs;
        long endMs = trimEndMs;
        if (startMs == 0L && endMs == recordedDurationMs) {
            finishFinalGeneration();
            return;
        }
        invalidateCurrentOutput(OutputInvalidationReason.REBUILT);
        OutputGeneration finalGeneration = createOutputGeneration();
        fileExecutor.execute(() -> {
            long startedAt = SystemClock.elapsedRealtime();
            try {
                if (!AudioRecorderNative.cropOpusFile(sourceGeneration.file.getAbsolutePath(),
                        finalGeneration.file.getAbsolutePath(), startMs, endMs)) {
                    throw new IllegalStateException("Unable to trim final Opus output");
                }
                diagnostics.log("final trim completed: source=" + sourceGeneration.file.getName() +
                        ", output=" + finalGeneration.file.getName() + ", trim=" + startMs + ".." + endMs +
                        ", bytes=" + finalGeneration.file.length() +
                        ", elapsedMs=" + (SystemClock.elapsedRealtime() - startedAt));
                // Announced from the worker thread, under outputLock, before finalization is
                // posted back.
                announceBytes(finalGeneration, finalGeneration.file.length());
                mainHandler.post(() -> {
                    // A cancel or error during the crop leaves the state outside FINISHING, so the
                    // cropped output is not finalized.
                    if (state != State.FINISHING) {
                        return;
                    }
                    retainedSamples = msToSamples(endMs - startMs);
                    trimStartMs = 0L;
                    trimEndMs = samplesToMs(retainedSamples);
                    finishFinalGeneration();
                });
            } catch (Throwable error) {
                mainHandler.post(() -> fail(asException(error)));
            }
        });
    }

    /**
     * Does nothing if there is no generation or it is already invalidated or completed, so each
     * generation gets at most one invalidation. Once valid is false, announceBytes and completion
     * skip it.
     */
    private void invalidateCurrentOutput(@NonNull OutputInvalidationReason reason) {
        OutputGeneration generation;
        synchronized (outputLock) {
            generation = outputGeneration;
            if (generation == null || !generation.valid || generation.completed) {
                return;
            }
            generation.valid = false;
            outputExecutor.execute(() -> outputListener.onOutputInvalidated(generation.id, reason));
        }
        diagnostics.log("output generation invalidated: id=" + generation.id + ", reason=" + reason);
    }

    private boolean isTerminalState() {
        return state == State.ERROR || state == State.RELEASED || state == State.COMPLETED;
    }

    /**
     * Only the first terminal path logs a summary.
     */
    private void logSummary(@NonNull String reason) {
        if (summaryLogged) {
            return;
        }
        summaryLogged = true;
        diagnostics.log("session summary: terminal=" + reason +
                ", durationMs=" + samplesToMs(retainedSamples + activeSegmentSamples) +
                ", generations=" + (nextOutputId - 1L));
    }

    /**
     * Truncating integer conversion: 5,000 ms gives 240,000 samples.
     */
    private static long msToSamples(long milliseconds) {
        return milliseconds * SAMPLE_RATE / 1000L;
    }

    private void notifyState() {
        listener.onStateChanged(createStateInfo());
    }

    /**
     * Stale tokens are ignored. If the session already ended, the error is only logged, and
     * deferred file deletion and executor shutdown happen here in place of onCaptureStopped.
     */
    final void onCaptureError(long token, @NonNull Exception error) {
        if (token != captureToken) {
            return;
        }
        capture = null;
        if (state == State.RELEASED || state == State.ERROR) {
            diagnostics.error("capture error after session end", error);
            cleanupUnfinishedFiles();
            shutdownExecutors();
            return;
        }
        fail(error);
    }

    /**
     * Counts only while RECORDING. This sample-based check catches the limit even before the
     * wall-clock timer fires: with a 60,000 ms limit, 12,000 ms retained and 2,304,000 segment
     * samples (48,000 ms), the pause runs now. A negative sendProgress skips the listener update.
     */
    final void onCaptureProgress(long token, long retainedSampleCount, double sendProgress) {
        if (token != captureToken || state != State.RECORDING) {
            return;
        }
        activeSegmentSamples = retainedSampleCount;
        long durationMs = getRecordedDurationMs();
        if (maximumDurationMs > 0L && durationMs >= maximumDurationMs) {
            maximumDurationRunnable.run();
            return;
        }
        if (sendProgress >= 0.0) {
            listener.onRecordingProgress(durationMs, sendProgress);
        }
    }

    /**
     * Records the elapsedRealtime start for StateInfo and arms the limit timer for the remaining
     * duration.
     */
    final void onCaptureStarted(long token) {
        if (token != captureToken || isTerminalState()) {
            return;
        }
        recordingStartedAtRealtimeMs = SystemClock.elapsedRealtime();
        maximumDurationDispatched = false;
        setState(State.RECORDING);
        scheduleMaximumDuration();
        diagnostics.log("recording started: retainedDurationMs=" + samplesToMs(retainedSamples));
    }

    /**
     * Stale tokens are ignored. The segment's samples are folded into retainedSamples, and the
     * state then picks the next step: RELEASED or ERROR leads to deferred deletion and shutdown, a
     * pending finish leads to finalization, and PAUSING leads to the preview.
     */
    final void onCaptureStopped(long token, long retainedSampleCount) {
        if (token != captureToken) {
            return;
        }
        capture = null;
        retainedSamples += retainedSampleCount;
        activeSegmentSamples = 0L;
        recordingStartedAtRealtimeMs = 0L;
        mainHandler.removeCallbacks(maximumDurationRunnable);
        if (state == State.RELEASED) {
            cleanupUnfinishedFiles();
            shutdownExecutors();
            logSummary("cancelled");
            return;
        }
        if (state == State.ERROR) {
            cleanupUnfinishedFiles();
            shutdownExecutors();
            return;
        }
        if (finishAfterCaptureStops) {
            finishAfterCaptureStops = false;
            finishFinalGeneration();
            return;
        }
        if (state == State.PAUSING) {
            preparePreview();
        }
    }

    /**
     * Fires at most once per segment. It notifies the listener and then pauses into preview rather
     * than finishing.
     */
    private void onMaximumDurationTimer() {
        if (state != State.RECORDING || maximumDurationDispatched) {
            return;
        }
        maximumDurationDispatched = true;
        diagnostics.log("maximum duration reached: durationMs=" + getRecordedDurationMs());
        listener.onMaximumDurationReached();
        pauseRecording();
    }

    /**
     * Resets the trim to the whole recording before posting. The waveform is read off the main
     * thread, and a failure leaves it null instead of failing.
     */
    private void preparePreview() {
        OutputGeneration generation = outputGeneration;
        if (generation == null) {
            fail(new IllegalStateException("Output generation is missing"));
            return;
        }
        long durationMs = getRecordedDurationMs();
        trimStartMs = 0L;
        trimEndMs = durationMs;
        fileExecutor.execute(() -> {
            byte[] waveform = null;
            try {
                waveform = AudioRecorderNative.getWaveform(generation.file.getAbsolutePath());
            } catch (Throwable error) {
                diagnostics.error("waveform extraction failed", error);
            }
            byte[] finalWaveform = waveform;
            mainHandler.post(() -> enterPreview(generation.file, finalWaveform));
        });
    }

    /**
     * With 10,000 ms retained and trim 2,000..7,000, retainedSamples becomes 240,000, the trim
     * becomes 0..5,000, and capture gets the old file with bounds 2,000 and 7,000. With trim
     * 2,000..10,000, keepEntirePrefix is true and -1 is passed as the end. The old generation is
     * invalidated before the new one is created.
     */
    private void rebuildPrefixAndResume() {
        OutputGeneration sourceGeneration = outputGeneration;
        if (sourceGeneration == null) {
            fail(new IllegalStateException("Output generation is missing"));
            return;
        }
        long startMs = trimStartMs;
        long endMs = trimEndMs;
        boolean keepEntirePrefix = endMs >= samplesToMs(retainedSamples);
        invalidateCurrentOutput(OutputInvalidationReason.REBUILT);
        retainedSamples = msToSamples(endMs - startMs);
        trimStartMs = 0L;
        trimEndMs = samplesToMs(retainedSamples);
        createOutputGeneration();
        diagnostics.log("resume prefix selected: source=" + sourceGeneration.file.getName() +
                ", trim=" + startMs + ".." + endMs);
        startCapture(sourceGeneration.file, startMs, keepEntirePrefix ? -1L : endMs);
    }

    /**
     * Also stops the progress loop. It sets previewPlaying to false without notifying the
     * listener.
     */
    private void releasePlayer() {
        mainHandler.removeCallbacks(previewProgressRunnable);
        previewPlaying = false;
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    private void removeScheduledCallbacks() {
        mainHandler.removeCallbacks(maximumDurationRunnable);
        mainHandler.removeCallbacks(previewProgressRunnable);
    }

    /**
     * Compares the calling thread's looper with the main looper, and throws on any other thread.
     */
    private static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("AudioRecordingSession must be used on the main thread");
        }
    }

    private static long samplesToMs(long samples) {
        return samples * 1000L / SAMPLE_RATE;
    }

    /**
     * Zero means no limit. With a 60,000 ms limit and 58,500 ms already recorded, the pause is
     * posted 1,500 ms later; an exhausted budget posts it immediately.
     */
    private void scheduleMaximumDuration() {
        mainHandler.removeCallbacks(maximumDurationRunnable);
        if (maximumDurationMs == 0L) {
            return;
        }
        long durationMs = maximumDurationMs - getRecordedDurationMs();
        if (durationMs <= 0L) {
            mainHandler.post(maximumDurationRunnable);
        } else {
            mainHandler.postDelayed(maximumDurationRunnable, durationMs);
        }
    }

    /**
     * Notifies the listener synchronously on every real change, and skips same-state writes.
     */
    private void setState(@NonNull State newState) {
        if (state == newState) {
            return;
        }
        State previousState = state;
        state = newState;
        diagnostics.log("state: " + previousState + " -> " + newState +
                ", durationMs=" + samplesToMs(retainedSamples + activeSegmentSamples));
        notifyState();
    }

    /**
     * shutdown lets already queued tasks, including deletion and listener callbacks, still run,
     * while rejecting new submissions.
     */
    private void shutdownExecutors() {
        fileExecutor.shutdown();
        outputExecutor.shutdown();
    }

    /**
     * The token is bumped before anything else, so callbacks from a previous capture are ignored
     * from now on. Callbacks arrive on the capture's thread. Byte counts are announced there
     * directly, while the others are posted to the main thread with this token.
     */
    private void startCapture(@Nullable File prefixFile, long startTrimMs, long endTrimMs) {
        long token = ++captureToken;
        OutputGeneration generation = outputGeneration;
        if (generation == null) {
            fail(new IllegalStateException("Output generation is missing"));
            return;
        }
        capture = new AudioCapture(generation.file, prefixFile, startTrimMs, endTrimMs, noiseSuppression, diagnostics,
                new AudioCapture.Callback() {
                    @Override
                    public void onStarted() {
                        mainHandler.post(() -> onCaptureStarted(token));
                    }

                    @Override
                    public void onProgress(long retainedSampleCount, double sendProgress) {
                        mainHandler.post(() -> onCaptureProgress(token, retainedSampleCount, sendProgress));
                    }

                    @Override
                    public void onStopped(long retainedSampleCount, long bytesWritten) {
                        announceBytes(generation, bytesWritten);
                        mainHandler.post(() -> onCaptureStopped(token, retainedSampleCount));
                    }

                    @Override
                    public void onError(@NonNull Exception error) {
                        mainHandler.post(() -> onCaptureError(token, error));
                    }

                    @Override
                    public void onOutputCommitted(long bytesWritten) {
                        announceBytes(generation, bytesWritten);
                    }
                });
        activeSegmentSamples = 0L;
        capture.start();
    }

    /**
     * Reached both from the preview controls and from the player listener; repeats are dropped.
     * Starting playback posts the polling loop at once and stopping removes it.
     */
    private void updatePreviewPlaying(boolean playing) {
        if (previewPlaying == playing) {
            return;
        }
        previewPlaying = playing;
        mainHandler.removeCallbacks(previewProgressRunnable);
        if (playing) {
            mainHandler.post(previewProgressRunnable);
        }
        listener.onPreviewPlaybackChanged(playing);
        notifyState();
    }

    /**
     * Reposts itself every 32 ms while playing. If the playhead leaves the window, for example on
     * reaching trimEnd, it is sent back to trimStart before progress is reported.
     */
    private void updatePreviewProgress() {
        if (state != State.PREVIEWING || player == null || !previewPlaying) {
            return;
        }
        long positionMs = player.getCurrentPosition();
        if (positionMs < trimStartMs || positionMs >= trimEndMs) {
            player.seekTo(trimStartMs);
            positionMs = trimStartMs;
        }
        listener.onPreviewProgress(positionMs, getRecordedDurationMs());
        mainHandler.postDelayed(previewProgressRunnable, PREVIEW_PROGRESS_INTERVAL_MS);
    }

    /**
     * Sample rate of the recorded audio.
     */
    public static final int SAMPLE_RATE = 48000;
    /**
     * Mime type of {@link Result#getFile()}.
     */
    public static final String MIME_TYPE = "audio/ogg";

    /**
     * COMPLETED, ERROR and RELEASED are terminal; release moves COMPLETED to RELEASED.
     */
    public enum State {
        IDLE,
        STARTING,
        RECORDING,
        PAUSING,
        PREVIEWING,
        RESUMING,
        FINISHING,
        COMPLETED,
        ERROR,
        RELEASED
    }

    public enum NoiseSuppression {
        DISABLED,
        RNNOISE
    }

    /**
     * REBUILT when a trim or resume replaces the file with a new generation, CANCELLED for cancel
     * and too-short recordings, and ERROR from fail.
     */
    public enum OutputInvalidationReason {
        REBUILT,
        CANCELLED,
        ERROR
    }

    /**
     * Diagnostics sink supplied by the caller.
     *
     * <p>Entries may contain file names, timings, capture sizes, and device information.</p>
     */
    public interface Logger {
        void log(@NonNull String message);

        void error(@NonNull String message, @NonNull Throwable throwable);
    }

    /**
     * Main-thread callbacks for UI state.
     */
    public interface Listener {
        /** Receives a state snapshot after state changes. */
        void onStateChanged(@NonNull StateInfo state);

        /**
         * Receives the recorded duration and the capture's sendProgress value, and only when that
         * value is not negative.
         */
        void onRecordingProgress(long durationMs, double waveformAmplitude);

        void onMaximumDurationReached();

        void onRecordingTooShort(long durationMs);

        void onPreviewReady(long durationMs, long trimStartMs, long trimEndMs, @Nullable byte[] waveform);

        void onPreviewProgress(long positionMs, long durationMs);

        void onPreviewPlaybackChanged(boolean playing);

        void onCompleted(@NonNull Result result);

        void onError(@NonNull Exception error);
    }

    /**
     * Called only on the single output thread. Per generation: onOutputStarted, then
     * onBytesAvailable with ranges that follow each other without gaps, then at most one of
     * completed or invalidated, with onOutputError after invalidation on failure.
     */
    public interface OutputListener {
        void onOutputStarted(long outputId, @NonNull File file);

        void onBytesAvailable(long outputId, @NonNull File file, long fromBytes, long byteCount);

        void onOutputCompleted(long outputId, @NonNull File file, long totalBytes, long durationMs);

        void onOutputInvalidated(long outputId, @NonNull OutputInvalidationReason reason);

        void onOutputError(long outputId, @NonNull Exception error);
    }

    /**
     * Per-session builder.
     */
    public static final class Builder {
        private final Context context;
        private Listener listener;
        private OutputListener outputListener;
        private File outputDirectory;
        private long minimumDurationMs = DEFAULT_MINIMUM_DURATION_MS;
        /**
         * Zero, the default, means no maximum.
         */
        private long maximumDurationMs;
        private NoiseSuppression noiseSuppression = NoiseSuppression.DISABLED;
        private boolean previewPlaybackEnabled = true;
        private Logger logger = NO_OP_LOGGER;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * A maximum of 0 passes; a maximum of 500 with a 700 ms minimum is rejected.
         */
        @NonNull
        public AudioRecordingSession build() {
            if (minimumDurationMs < 0L) {
                throw new IllegalStateException("Minimum duration cannot be negative");
            }
            if (maximumDurationMs < 0L) {
                throw new IllegalStateException("Maximum duration cannot be negative");
            }
            if (maximumDurationMs > 0L && maximumDurationMs < minimumDurationMs) {
                throw new IllegalStateException("Maximum duration is shorter than minimum duration");
            }
            if (listener == null) {
                throw new IllegalStateException("Session listener is required");
            }
            if (outputListener == null) {
                throw new IllegalStateException("Output listener is required");
            }
            return new AudioRecordingSession(this);
        }

        @NonNull
        public Builder setListener(@NonNull Listener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder setOutputListener(@NonNull OutputListener outputListener) {
            this.outputListener = outputListener;
            return this;
        }

        @NonNull
        public Builder setOutputDirectory(@NonNull File outputDirectory) {
            this.outputDirectory = outputDirectory;
            return this;
        }

        @NonNull
        public Builder setMinimumDurationMs(long minimumDurationMs) {
            this.minimumDurationMs = minimumDurationMs;
            return this;
        }

        @NonNull
        public Builder setMaximumDurationMs(long maximumDurationMs) {
            this.maximumDurationMs = maximumDurationMs;
            return this;
        }

        @NonNull
        public Builder setNoiseSuppression(@NonNull NoiseSuppression noiseSuppression) {
            // Checked at run time despite the annotation.
            if (noiseSuppression == null) {
                throw new IllegalArgumentException("Noise suppression mode is required");
            }
            this.noiseSuppression = noiseSuppression;
            return this;
        }

        /**
         * Whether a Media3 player is created for preview playback.
         */
        @NonNull
        public Builder setPreviewPlaybackEnabled(boolean previewPlaybackEnabled) {
            this.previewPlaybackEnabled = previewPlaybackEnabled;
            return this;
        }

        /** Caller-owned diagnostics sink; {@code null} disables diagnostics. */
        @NonNull
        public Builder setLogger(@Nullable Logger logger) {
            this.logger = logger == null ? NO_OP_LOGGER : logger;
            return this;
        }
    }

    /**
     * Mutable fields are read and written under the session's outputLock.
     */
    public static final class OutputGeneration {
        final long id;
        final File file;
        /**
         * Cleared once by invalidation; afterwards no bytes or completion are reported for this
         * generation.
         */
        boolean valid = true;
        boolean completed;
        /**
         * Highest total byte count already reported; the next onBytesAvailable starts from this
         * offset.
         */
        long announcedBytes;

        public OutputGeneration(long id, @NonNull File file) {
            this.id = id;
            this.file = file;
        }
    }

    /**
     * Immutable completed-output snapshot returned on the main thread.
     */
    public static final class Result {
        private final long outputId;
        private final File file;
        private final long durationMs;
        private final byte[] waveform;

        /**
         * Copies the waveform so later changes to the passed array do not alter the result.
         */
        private Result(long outputId, @NonNull File file, long durationMs, @Nullable byte[] waveform) {
            this.outputId = outputId;
            this.file = file;
            this.durationMs = durationMs;
            this.waveform = waveform == null ? null : waveform.clone();
        }

        public long getDurationMs() {
            return durationMs;
        }

        @NonNull
        public File getFile() {
            return file;
        }

        @NonNull
        public String getMimeType() {
            return MIME_TYPE;
        }

        public long getOutputId() {
            return outputId;
        }

        public int getSampleRate() {
            return SAMPLE_RATE;
        }

        /**
         * Returns a fresh copy on each call.
         */
        @Nullable
        public byte[] getWaveform() {
            return waveform == null ? null : waveform.clone();
        }
    }

    /**
     * Immutable UI snapshot delivered only on the main thread.
     */
    public static final class StateInfo {
        private final State state;
        private final long recordedDurationMs;
        /**
         * Zero while no capture segment is running.
         */
        private final long recordingStartedAtRealtimeMs;
        private final long minimumDurationMs;
        private final long maximumDurationMs;
        private final long trimStartMs;
        private final long trimEndMs;
        private final boolean previewPlaying;

        private StateInfo(@NonNull State state, long recordedDurationMs, long recordingStartedAtRealtimeMs,
                          long minimumDurationMs, long maximumDurationMs, long trimStartMs, long trimEndMs,
                          boolean previewPlaying) {
            this.state = state;
            this.recordedDurationMs = recordedDurationMs;
            this.recordingStartedAtRealtimeMs = recordingStartedAtRealtimeMs;
            this.minimumDurationMs = minimumDurationMs;
            this.maximumDurationMs = maximumDurationMs;
            this.trimStartMs = trimStartMs;
            this.trimEndMs = trimEndMs;
            this.previewPlaying = previewPlaying;
        }

        public boolean canControlPreview() {
            return state == State.PREVIEWING;
        }

        public boolean canFinish() {
            return state == State.RECORDING || state == State.PREVIEWING;
        }

        public boolean canPauseRecording() {
            return state == State.RECORDING;
        }

        /**
         * Uses the same test as resumeRecording, so the UI enables resume exactly when the call
         * would be accepted.
         */
        public boolean canResumeRecording() {
            return state == State.PREVIEWING &&
                    (maximumDurationMs == 0L || trimEndMs - trimStartMs < maximumDurationMs);
        }

        public long getMaximumDurationMs() {
            return maximumDurationMs;
        }

        public long getMinimumDurationMs() {
            return minimumDurationMs;
        }

        public long getRecordedDurationMs() {
            return recordedDurationMs;
        }

        public long getRecordingStartedAtRealtimeMs() {
            return recordingStartedAtRealtimeMs;
        }

        @NonNull
        public State getState() {
            return state;
        }

        public long getTrimEndMs() {
            return trimEndMs;
        }

        public long getTrimStartMs() {
            return trimStartMs;
        }

        public boolean isPreviewPlaying() {
            return previewPlaying;
        }
    }
}
