/*
 * Controls media playback on a remote cast receiver and answers state queries from the receiver
 * status cached in a CastChannel. Each command method checks that it runs on the main thread and
 * that a CastSession is attached, builds a request object, and passes it through runRequest, which
 * always hands back a PendingResult. State queries take the lock and read the channel's
 * MediaStatus and MediaInfo, then derive booleans and codes from those snapshots. setSession must
 * be called before any command can reach the receiver. attachSession then routes incoming device
 * messages back into the channel through onCastDeviceEvent.
 */
package cast.media2;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import api.client.Preconditions;

import cast.CastApi;
import cast.CastSession;
import cast.MediaLoadOptions;
import cast.MediaPlaybackState;
import cast.media.CastChannel;
import cast.media.Logger2;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.SessionState;
import com.google.android.gms.cast.internal.zzao;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.cast.OoooOoo_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Implements CastDeviceListener so that a session can deliver raw receiver messages to this
 * client, which passes them on to the shared CastChannel.
 */
public class RemoteMediaClient2 implements CastApi.CastDeviceListener {
    public static final Logger2 logger = new Logger2("RemoteMediaClient");
    public static final String namespace = CastChannel.NAMESPACE;

    /**
     * Null means detached, and every command method then returns a result already failed with
     * status 17 without building a request.
     */
    public CastSession session;
    /**
     * Replaced on every getSessionStateAsync call that finds a session, so only the most recent
     * task is held here.
     */
    public TaskCompletionSource sessionStateSource;

    public final CastChannel castChannel;
    public final MediaQueue requestBuffer;
    /**
     * Copy-on-write lists let other code iterate listeners and pending requests while main-thread
     * callers add or remove entries, without a ConcurrentModificationException.
     */
    public final List pendingRequests = new CopyOnWriteArrayList<>();
    public final List listeners = new CopyOnWriteArrayList<>();

    public final Map resultCallbacks = new ConcurrentHashMap();
    public final Map pendingResults = new ConcurrentHashMap();

    /**
     * Guards reads of the channel's position, duration, status and info so each getter sees one
     * consistent snapshot.
     */
    public final Object lock = new Object();

    /**
     * Bound to the main looper; setSession clears all of its queued callbacks when a session is
     * detached.
     */
    public final Handler handler = new OoooOoo_2(Looper.getMainLooper());
    public final ProgressReporter progressReporter = new ProgressReporter(this);

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it needs.
     */
    public abstract static class Listener {
        public void onMessageReceived(@NonNull String message, long uptimeMillis, int sequence, long millisecondsPerTick, long uptimeThreshold) {}
        public void onQueueItemsLoaded(@NonNull MediaQueueItem[] queryItems) {}

        public void onItemsInserted(@NonNull int[] ids) {}
        public void onItemsUpdated(@NonNull int[] ids, int mode) {}
        public void onItemsReordered(@NonNull int[] ids) {}
        public void onItemsRemoved(@NonNull int[] ids) {}
        public void onQueueUpdated(@NonNull List itemIds, @NonNull List orderedIds, int mode) {}
        public void onQueueEmptied() {}

        public void onStatusUpdated() {}
        public void onMetadataUpdated() {}
        public void onSendingRemoteMediaRequest() {}
        public void onMediaError(MediaError error) {}
        public void onQueueStatusUpdated() {}
        public void onAdBreakStatusUpdated() {}
        public void onPreloadStatusUpdated() {}
    }

    public interface ResultCallbacks extends Result {

    }

    public interface StatusListener {
    }

    /**
     * The channel must be non-null. It is wired to report events and progress back into this
     * client before the MediaQueue is created with both sizes set to 20.
     */
    public RemoteMediaClient2(CastChannel castChannel) {
        this.castChannel = (CastChannel) Preconditions.checkNotNull(castChannel);
        this.castChannel.setEventDispatcher(new MediaEventDispatcher(this, null));
        this.castChannel.setProgressReporter(progressReporter);
        this.requestBuffer = new MediaQueue(this, 20, 20);
    }

    public static Logger2 getLogger() {
        return logger;
    }

    // No status listener is kept, so this always yields null.
    public static StatusListener getStatusListener(RemoteMediaClient2 client) {
        return null;
    }

    public static CastChannel getCastChannel(RemoteMediaClient2 client) {
        return client.castChannel;
    }

    public static List getListeners(RemoteMediaClient2 client) {
        return client.listeners;
    }

    public static Object getLock(RemoteMediaClient2 client) {
        return client.lock;
    }

    public static List getPendingRequests(RemoteMediaClient2 client) {
        return client.pendingRequests;
    }

    /**
     * Null is ignored. Because the list is copy-on-write, removal during a dispatch does not
     * disturb that iteration.
     */
    public void removeListener(Listener listener) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns 0 unless media info exists and the session is active. Checks then run in priority
     * order: paused gives 6, playing gives 3, and loading gives 2. Otherwise a current queue item
     * with a non-null o0000OO0() also gives 6. For example, a status whose o0000o0() is 2 yields 3
     * even when queue items exist.
     */
    public final int getPlaybackType() {
        int playbackType = 0;
        if (getMediaInfo() != null && isMediaSessionActive()) {
            if (isPaused()) {
                playbackType = 6;
            } else if (isPlaying()) {
                playbackType = 3;
            } else if (isLoading()) {
                playbackType = 2;
            } else if (hasQueueItems()) {
                MediaQueueItem item = getCurrentQueueItem();
                if (item != null && item.o0000OO0() != null) {
                    playbackType = 6;
                }
            }
        }
        return playbackType;
    }

    /**
     * checkNotNull cannot fail here, because every check inside isMediaSessionActive requires a
     * non-null status. The answer is true when flag 64 is set, or when o0000oOO() is nonzero. When
     * o0000oOO() is zero, it is false if the current index is missing or is at least o0000oO0() -
     * 1. With a count of 5, index 4 gives false and index 2 gives true.
     */
    public final boolean hasPrevious() {
        if (!isMediaSessionActive()) {
            return false;
        } else {
            MediaStatus status = (MediaStatus) Preconditions.checkNotNull(getMediaStatus());
            if (status.o000(64L)) {
                return true;
            } else {
                if (status.o0000oOO() == 0) {
                    Integer index = status.o0000OO(status.o000OO());
                    if (index == null || index >= status.o0000oO0() - 1) {
                        return false;
                    }
                }

                return true;
            }
        }
    }


    /**
     * Mirror of hasPrevious using flag 128, except that the index test is against the start. When
     * o0000oOO() is zero, a missing index or index 0 gives false, while index 3 gives true.
     */
    public final boolean hasNext() {
        if (!isMediaSessionActive()) {
            return false;
        } else {
            MediaStatus status = (MediaStatus) Preconditions.checkNotNull(getMediaStatus());
            if (status.o000(128L)) {
                return true;
            } else {
                if (status.o0000oOO() == 0) {
                    Integer index = status.o0000OO(status.o000OO());
                    if (index == null || index <= 0) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Fails immediately with status 17 when no session is attached. Otherwise the ids go into a
     * QueueRemoveRequest built with its flag set to true.
     */
    public final PendingResult queueRemoveItems(int[] ids) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }
        QueueRemoveRequest request = new QueueRemoveRequest(this, true, ids);
        return runRequest(request);
    }

    /**
     * The position, player state and custom data are packed into a MediaPlaybackState and sent
     * through sendRequest, so the main-thread and session checks happen there.
     */
    public PendingResult seek(long position, int playerState, JSONObject customData) {
        MediaPlaybackState.Builder builder = new MediaPlaybackState.Builder();
        builder.setPosition(position);
        builder.setPlayerState(playerState);
        builder.setCustomData(customData);

        return sendRequest(builder.build());
    }

    /**
     * Calls stop(), which runs stop2(null) and so sends a pause, when the player state is 4 or 2,
     * the same values that make isPaused and isPlaying true. Any other state, including 1 when no
     * status exists, goes to play().
     */
    public void togglePlayback() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        int playerState = getPlayerState();
        if (playerState == 4 || playerState == 2) {
            stop();
            return;
        }

        play();
    }

    public PendingResult setVolume(double volumeLevel) {
        return setVolume(volumeLevel, null);
    }

    public PendingResult queueInsert(int id, JSONObject var) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }
        QueueInsertRequest request = new QueueInsertRequest(this, id, var);
        return runRequest(request);
    }

    /**
     * Shorthand that sends player state 0 and no custom data.
     */
    public PendingResult seek(long position) {
        return seek(position, 0, null);
    }

    public PendingResult queueNext() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }
        StopRequest request = new StopRequest(this);
        return runRequest(request);
    }

    public PendingResult setPlaybackRate(double rate) {
        return setPlaybackRate(rate, null);
    }

    public PendingResult setPlaybackRate(double rate, JSONObject customData) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }

        PlaybackRateRequest request = new PlaybackRateRequest(this, rate, customData);
        return runRequest(request);
    }

    /**
     * The status-17 shortcut means a missing session never reaches SendRequest construction.
     */
    public PendingResult sendRequest(MediaPlaybackState state) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }
        SendRequest request = new SendRequest(this, state);
        return runRequest(request);
    }

    public void addListener(Listener listener) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final PendingResult mute() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }
        MuteRequest request = new MuteRequest(this, true);
        return runRequest(request);
    }

    /**
     * Like isPaused and isPlaying, but tests for state 5. A missing status yields false rather
     * than an exception.
     */
    public final boolean isLoadingMedia() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        return status != null && status.o0000o0() == 5;
    }


    public String getSessionId() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");

        return castChannel.getSessionId();
    }

    /**
     * Completes the returned task synchronously from cached values, with no receiver round trip.
     * With no session, the task fails with zzao. With a session, it succeeds only when both media
     * info and status are cached, and any other case fails with zzao. The load data copies the
     * stream duration and several status fields into a SessionState that restoreSessionState can
     * later replay.
     */
    public final Task getSessionStateAsync(JSONObject customData) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!this.hasSession()) {
            return Tasks.forException(new zzao());
        } else {
            this.sessionStateSource = new TaskCompletionSource();
            logger.debug("create SessionState with cached mediaInfo and mediaStatus");
            MediaInfo info = this.getMediaInfo();
            MediaStatus status = this.getMediaStatus();
            SessionState state = null;
            if (info != null) {
                if (status != null) {
                    MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
                    builder.OooO0oo(info);
                    builder.OooO0o(this.getStreamDuration());
                    builder.OooOO0(status.o0000o0o());
                    builder.OooO(status.o0000OoO());
                    builder.OooO0O0(status.o0000O0());
                    builder.OooO0oO(status.o0000O());
                    MediaLoadRequestData data = builder.OooO00o();
                    SessionState.Builder stateBuilder = new SessionState.Builder();
                    stateBuilder.OooO0O0(data);
                    state = stateBuilder.OooO00o();
                }
            }

            if (state != null) {
                this.sessionStateSource.setResult(state);
            } else {
                this.sessionStateSource.setException(new zzao());
            }

            return this.sessionStateSource.getTask();
        }
    }

    /**
     * The lock is taken before the main-thread check, so a wrong-thread caller fails while still
     * holding the lock and releases it on the way out.
     */
    public long getStreamPosition() {
        synchronized (lock) {
            Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");

            return castChannel.getStreamPosition();
        }
    }

    public PendingResult load(MediaLoadRequestData data) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");

        if (!hasSession()) {
            return createFailedResult(17, null);
        }

        LoadRequest request = new LoadRequest(this, data);
        return runRequest(request);
    }

    /**
     * Does nothing without a session. Otherwise it registers this client for incoming messages
     * under the current session id, then issues queueNext() to the receiver.
     */
    public final void attachSession() {
        if (session == null) {
            return;
        }
        session.setMessageListener(getSessionId(), this);
        queueNext();
    }

    /**
     * Silently ignores a null state or a state without load data. Replay goes through load(),
     * which still fails with status 17 if no session is attached.
     */
    public final void restoreSessionState(SessionState state) {
        if (state == null) {
            return;
        }
        MediaLoadRequestData data = state.o0000O0();
        if (data == null) {
            return;
        }
        logger.debug("resume SessionState");
        load(data);
    }

    /**
     * True if any single state probe holds. Each probe reads the status again, and each needs a
     * non-null status, so an absent status makes the whole result false.
     */
    public boolean isMediaSessionActive() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        return isPaused() || isLoadingMedia() || isPlaying() || isLoading() || hasQueueItems();
    }

    public PendingResult play() {
        return play(null);
    }

    /**
     * The only gate that command methods use before building a request.
     */
    public final boolean hasSession() {
        return session != null;
    }

    public boolean isMuted() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        return status != null && status.o000OoO();
    }

    public boolean isPaused() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        if (status == null || status.o0000o0() != 4) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares o0000o0O() of the media info with 2. Missing info gives false.
     */
    public boolean isLiveStream() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaInfo info = getMediaInfo();
        if (info == null || info.o0000o0O() != 2) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The device and namespace arguments are ignored; only the message text is forwarded to the
     * channel for parsing.
     */
    @Override
    public void onCastDeviceEvent(CastDevice device, String namespace, String operator) {
        this.castChannel.onMessageReceived(operator);
    }

    /**
     * Looks up the item using the same o0000Oo0() value that hasQueueItems tests, so a null status
     * gives null here.
     */
    public MediaQueueItem getCurrentQueueItem() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        if (status == null) {
            return null;
        } else {
            return status.o0000o(status.o0000Oo0());
        }
    }

    /**
     * True for state 3. Otherwise it is also true when the media is live and the idle reason is 2,
     * which lets a live stream count as loading while its state code says otherwise.
     */
    public boolean isLoading() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        if (status != null) {
            if (status.o0000o0() == 3) {
                return true;
            } else {
                return isLiveStream() && getIdleReason() == 2;
            }
        } else {
            return false;
        }
    }

    /**
     * The result is completed at creation, so callers that await it or attach callbacks get the
     * given status at once. Every command uses code 17 for the no-session case.
     */
    public static PendingResult createFailedResult(int statusCode, String message) {
        ImmediatePendingResult pendingResult = new ImmediatePendingResult();
        Status status = new Status(statusCode, message);
        pendingResult.setResult(new ResultSetter(pendingResult, status));
        return pendingResult;
    }

    /**
     * Falls back to 0 when no status is cached, so callers can compare without a null check.
     */
    public int getIdleReason() {
        synchronized (lock) {
            Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
            MediaStatus status = this.getMediaStatus();
            return status != null ? status.o0000OO0() : 0;
        }
    }

    /**
     * Falls back to 1 when no status is cached. togglePlayback relies on this to pick play() when
     * there is nothing to pause.
     */
    public int getPlayerState() {
        synchronized (lock) {
            Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
            MediaStatus status = this.getMediaStatus();
            return status != null ? status.o0000o0() : 1;
        }
    }

    /**
     * A zero o0000Oo0() counts as no queue item.
     */
    public boolean hasQueueItems() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        return status != null && status.o0000Oo0() != 0;
    }

    public boolean isPlaying() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        if (status == null || status.o0000o0() != 2) {
            return false;
        } else {
            return true;
        }
    }

    public MediaInfo getMediaInfo() {
        synchronized (lock) {
            Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
            return castChannel.getMediaInfo();
        }
    }

    public MediaStatus getMediaStatus() {
        synchronized (lock) {
            Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
            return castChannel.getMediaStatus();
        }
    }

    public PendingResult play(JSONObject customData) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }
        PlayRequest request = new PlayRequest(this, customData);
        return runRequest(request);
    }

    /**
     * Also feeds getSessionStateAsync, which copies this duration into the rebuilt load data.
     */
    public long getStreamDuration() {
        synchronized (lock) {
            Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
            return castChannel.getStreamDuration();
        }
    }

    /**
     * options must be non-null, since its getters are called unconditionally. Every option,
     * including content id and type, is copied into the load data before
     * load(MediaLoadRequestData) runs the session check.
     */
    public PendingResult load(MediaInfo info, MediaLoadOptions options) {
        MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
        builder.OooO0oo(info);
        builder.OooO0OO(options.isAutoplay());
        builder.OooO0o(options.getPlayPosition());
        builder.OooO(options.getPlaybackRate());
        builder.OooO0O0(options.getActiveTrackIds());
        builder.OooO0oO(options.getCustomData());
        builder.OooO0Oo(options.getContentId());
        builder.OooO0o0(options.getContentType());
        MediaLoadRequestData data = builder.OooO00o();

        return load(data);
    }

    /**
     * This overload builds a SeekRequest, while stop() goes through stop2 and a PauseRequest, so
     * the two overloads send different requests.
     */
    public PendingResult stop(JSONObject customData) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");

        if (!hasSession()) {
            return createFailedResult(17, null);
        }

        SeekRequest request = new SeekRequest(this, customData);
        return runRequest(request);
    }

    public PendingResult sendCustomDataRequest(JSONObject customData) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");

        if (!hasSession()) {
            return createFailedResult(17, null);
        }

        CustomDataRequest request = new CustomDataRequest(this, customData);
        return runRequest(request);
    }

    public PendingResult stop() {
        return stop2(null);
    }

    /**
     * Setting the same session again is a no-op. When an old session exists, the channel and queue
     * are reset, the message listener is removed, progress reporting is detached and pending
     * main-thread callbacks are dropped, in that order, before the new session is stored. Passing
     * null leaves the client detached, so commands return status 17.
     */
    public final void setSession(CastSession newSession) {
        if (this.session != newSession) {
            if (this.session != null) {
                this.castChannel.reset();
                this.requestBuffer.reset();
                this.session.removeMessageListener(this.getSessionId());
                this.progressReporter.setSession(null);
                this.handler.removeCallbacksAndMessages(null);
            }

            this.session = newSession;
            if (newSession != null) {
                this.progressReporter.setSession(newSession);
            }

        }
    }

    /**
     * An IllegalArgumentException is rethrown so bad arguments reach the caller. Any other
     * throwable becomes a result with status 2100 on the same request. In both non-throwing cases
     * the request itself is returned as the PendingResult.
     */
    public static final MediaRequest runRequest(MediaRequest request) {
        try {
            request.execute();
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        } catch (Throwable throwable) {
            // Any other failure completes the request with status 2100.
            Status status = new Status(2100);
            FailedRequest failedRequest = new FailedRequest(request, status);
            request.setResult(failedRequest);
        }
        return request;
    }

    public static void cancelPendingResults(RemoteMediaClient2 client) {
        Iterator iterator = client.pendingResults.values().iterator();
        if (iterator.hasNext()) {
            android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
            if (client.isMediaSessionActive()) {
                throw null;
            }
            if (!client.isMediaSessionActive()) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Goes through the same status-17 shortcut and runRequest path as the other commands, but with
     * a PauseRequest carrying the optional custom data.
     */
    public PendingResult stop2(JSONObject customData) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!this.hasSession()) {
            return createFailedResult(17, null);
        } else {
            PauseRequest request = new PauseRequest(this, customData);
            return runRequest(request);
        }
    }

    /**
     * The one-argument overload passes null data. The level is forwarded unchanged, so any range
     * check happens in VolumeRequestWithData or beyond.
     */
    public PendingResult setVolume(double volumeLevel, JSONObject data) {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (!hasSession()) {
            return createFailedResult(17, null);
        }
        VolumeRequestWithData request = new VolumeRequestWithData(this, volumeLevel, data);
        return runRequest(request);
    }
}
