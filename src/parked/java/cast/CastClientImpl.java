/*
 * Keeps a client-side copy of a cast receiver's state and turns public calls into remote tasks.
 * Calls such as sendMessage, setMessageReceivedCallbacks and detach check their input and are
 * wrapped as task API calls. Launch, stop and request calls store a TaskCompletionSource that the
 * static completeLaunch, completeStop, completeRequest and failLaunch helpers settle later from
 * callbacks. updateDeviceStatus and updateApplicationStatus compare incoming status with the
 * cached fields and notify the CastListener only on a change, or on the first update after the
 * matching mark method sets its flag. Launch, stop and request bookkeeping each use their own
 * lock, and connectionState gates remote work.
 */
package cast;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.internal.zza;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.cast.zzav;
import com.google.android.gms.cast.zzbu;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import api.client.ApiExceptionUtil;
import api.client.Preconditions;
import cast.media.CastDeviceClient;
import cast.media.CastPlatformConfig;
import cast.media.CastSessionService;
import cast.media.ListenerKey;
import cast.media.Logger2;
import cast.media.QueueUtils;

public final class CastClientImpl extends GoogleApi implements CastSession {
    public static final Logger2 logger = new Logger2("CastClient");
    public static final Api.AbstractClientBuilder clientBuilder = new CastClientCreator();
    /**
     * Built in the static block from clientBuilder and CLIENT_KEY, and handed to the GoogleApi
     * constructor by every instance.
     */
    public static final Api cxlessApi;

    static {
        cxlessApi = new Api("Cast.API_CXLESS", clientBuilder, CastPlatformConfig.CLIENT_KEY);
    }

    /**
     * Bound to this instance; requestStatus registers it under the key name
     * "castDeviceControllerListenerKey", and detach passes it to registerListenerKey.
     */
    public final SessionCallbacks deviceControllerListener;
    public final CastApi.CastListener castListener;
    public final com.google.android.gms.cast.CastDevice castDevice;
    /**
     * Maps a Long request id to the TaskCompletionSource waiting for its reply; sendRequest adds
     * entries and completeRequest removes and settles them.
     */
    public final Map pendingRequests;
    /**
     * Maps namespace to callback; every read and write synchronizes on the map itself.
     */
    public final Map messageReceivedCallbacks;
    /**
     * Incremented before each send, so the first request id is 1 and ids are not reused within one
     * instance.
     */
    public final AtomicLong requestId;
    /**
     * Guards pendingLaunch; stopLock guards pendingStop, so launch and stop completion never wait
     * on each other.
     */
    public final Object launchLock;
    public final Object stopLock;
    public final List listeners;
    /**
     * Starts at 1; isConnected is true only at 2, and checkActiveConnection rejects only 1.
     */
    public int connectionState;
    public Handler handler;
    /**
     * Forces the next device status update to fire every listener callback even when nothing
     * changed; markFirstDeviceStatusUpdate sets it and updateDeviceStatus clears it.
     */
    public boolean firstDeviceStatusUpdate;
    public boolean firstApplicationStatusUpdate;
    /**
     * At most one launch and one stop are tracked at a time; each is cleared once settled.
     */
    public TaskCompletionSource pendingLaunch;
    public TaskCompletionSource pendingStop;
    public zzav sessionInfo;

    public String applicationStatus;
    public ApplicationMetadata applicationMetadata;

    /**
     * Cached device state that each status update is compared against; resetState sets the two int
     * fields to -1, so the first real value counts as a change.
     */
    public double volume;
    public boolean muted;
    public int activeInputState;
    public int standbyState;

    /**
     * castListener and castDevice are taken from the options, and connectionState starts at 1, so
     * checkConnected and checkActiveConnection fail until setConnectionState moves it.
     */
    public CastClientImpl(Context context, CastApi.CastOptions2 castOptions) {
        super(context, cxlessApi, castOptions, GoogleApi.Settings.OooO0OO);
        deviceControllerListener = new SessionCallbacks(this);
        launchLock = new Object();
        stopLock = new Object();
        listeners = Collections.synchronizedList(new ArrayList());
        Preconditions.requireNonNullWithObject(context, "context cannot be null");
        Preconditions.requireNonNullWithObject(castOptions, "CastOptions cannot be null");

        castListener = castOptions.listener;
        castDevice = castOptions.castDevice;

        pendingRequests = new HashMap();
        messageReceivedCallbacks = new HashMap();
        requestId = new AtomicLong(0L);
        connectionState = 1;
        getVolumeIncrement();
    }

    /**
     * Applies one device status to the cache in a fixed order: metadata, volume and mute, active
     * input, standby, session info; it clears firstDeviceStatusUpdate last. Each group fires its
     * callback when its value changed or when the first-update flag is still set.
     */
    public static void updateDeviceStatus(CastClientImpl castClient, zzab deviceStatus) {
        ApplicationMetadata applicationMetadata = deviceStatus.o0000OO0();
        if (!QueueUtils.areEqual(applicationMetadata, castClient.applicationMetadata)) {
            castClient.applicationMetadata = applicationMetadata;
            castClient.castListener.onApplicationMetadataChanged(castClient.applicationMetadata);
        }

        // Example: with a cached volume of 0.5, a reported 0.50000005 differs by 5e-8, within
        // 1e-7, so the volume stays 0.5 and only a mute change could fire onVolumeChanged.
        double volumeLevel = deviceStatus.o0000O0O();
        // NaN and differences within the tolerance keep the current volume.
        if (Double.isNaN(volumeLevel) || Math.abs(volumeLevel - castClient.volume) <= 1.0E-7 /* floating point epsilon */) {
            volumeLevel = castClient.volume;
        }

        boolean muted = deviceStatus.zzg();

        // Covers both level and mute, so one onVolumeChanged call reports either change.
        boolean volumeLevelChanged = false;
        if (volumeLevel != castClient.volume) {
            castClient.volume = volumeLevel;
            volumeLevelChanged = true;
        }
        if (muted != castClient.muted) {
            castClient.muted = muted;
            volumeLevelChanged = true;
        }
        logger.debug("hasVolumeChanged=%b, mFirstDeviceStatusUpdate=%b", new Object[]{volumeLevelChanged, castClient.firstDeviceStatusUpdate});
        CastApi.CastListener castApiCastListener = castClient.castListener;
        if (castApiCastListener != null && (volumeLevelChanged || castClient.firstDeviceStatusUpdate)) {
            castApiCastListener.onVolumeChanged();
        }

        Double.isNaN(deviceStatus.o0000O0());

        int activeInput = deviceStatus.o000OO();
        boolean activeInputChanged = false;
        if (activeInput != castClient.activeInputState) {
            castClient.activeInputState = activeInput;
            activeInputChanged = true;
        }
        logger.debug("hasActiveInputChanged=%b, mFirstDeviceStatusUpdate=%b", new Object[]{activeInputChanged, castClient.firstDeviceStatusUpdate});
        CastApi.CastListener castApiCastListener2 = castClient.castListener;
        if (castApiCastListener2 != null && (activeInputChanged || castClient.firstDeviceStatusUpdate)) {
            castApiCastListener2.onActiveInputStateChanged(castClient.activeInputState);
        }

        int standby = deviceStatus.o0000O();
        boolean standbyChanged = false;
        if (standby != castClient.standbyState) {
            castClient.standbyState = standby;
            standbyChanged = true;
        }
        logger.debug("hasStandbyStateChanged=%b, mFirstDeviceStatusUpdate=%b", new Object[]{standbyChanged, castClient.firstDeviceStatusUpdate});
        CastApi.CastListener castApiCastListener3 = castClient.castListener;
        if (castApiCastListener3 != null && (standbyChanged || castClient.firstDeviceStatusUpdate)) {
            castApiCastListener3.onStandbyStateChanged(castClient.standbyState);
        }

        // The session info is replaced quietly; no listener callback is tied to it.
        if (!QueueUtils.areEqual(castClient.sessionInfo, deviceStatus.o0000OO())) {
            castClient.sessionInfo = deviceStatus.o0000OO();
        }

        // Cleared here so later updates notify only on real changes.
        castClient.firstDeviceStatusUpdate = false;
    }

    /**
     * Same diff-and-notify pattern as updateDeviceStatus, limited to the status string; comparing
     * with QueueUtils.areEqual lets a null cached value count as different from a non-null one.
     */
    public static void updateApplicationStatus(CastClientImpl castClient, zza appStatus) {
        String applicationStatus = appStatus.o0000O0();
        boolean hasChanged = false;
        if (!QueueUtils.areEqual(applicationStatus, castClient.applicationStatus)) {
            castClient.applicationStatus = applicationStatus;
            hasChanged = true;
        }
        logger.debug("hasChanged=%b, mFirstApplicationStatusUpdate=%b", new Object[]{hasChanged, castClient.firstApplicationStatusUpdate});
        CastApi.CastListener castApiCastListener = castClient.castListener;
        if (castApiCastListener != null && (hasChanged || castClient.firstApplicationStatusUpdate)) {
            castApiCastListener.onApplicationStatusChanged();
        }
        castClient.firstApplicationStatusUpdate = false;
    }

    /**
     * The entry is looked up and removed under the map lock, and the task is settled outside it.
     * Status 0 gives a null result, any other code an ApiException. An unknown or already
     * completed id finds null and is ignored.
     */
    public static void completeRequest(CastClientImpl castClient, long requestId, int statusCode) {
        TaskCompletionSource taskCompletionSource;
        synchronized (castClient.pendingRequests) {
            Map pendingRequest = castClient.pendingRequests;
            Long reqId = requestId;
            taskCompletionSource = (TaskCompletionSource) pendingRequest.get(reqId);
            castClient.pendingRequests.remove(reqId);
        }
        if (taskCompletionSource != null) {
            if (statusCode == 0) {
                taskCompletionSource.setResult(null);
            } else {
                taskCompletionSource.setException(toApiException(statusCode));
            }
        }
    }

    /**
     * Wraps a raw status code in a Status and converts it through ApiExceptionUtil, so every
     * failure path reports errors the same way.
     */
    public static ApiException toApiException(int statusCode) {
        return ApiExceptionUtil.fromStatus(new Status(statusCode));
    }

    /**
     * Status 0 completes the stop with Status(0); other codes fail it. Clearing pendingStop lets
     * the next stopApplication register a new task.
     */
    public static void completeStop(CastClientImpl castClient, int statusCode) {
        synchronized (castClient.stopLock) {
            TaskCompletionSource pendingStop = castClient.pendingStop;
            if (pendingStop != null) {
                if (statusCode == 0) {
                    pendingStop.setResult(new Status(0));
                } else {
                    pendingStop.setException(toApiException(statusCode));
                }
                castClient.pendingStop = null;
            }
        }
    }

    /**
     * pendingLaunch is cleared even when it was already null, so a late launch result never
     * reaches a newer task.
     */
    public static void completeLaunch(CastClientImpl castClient, CastApi.CastSessionOptions result) {
        synchronized (castClient.launchLock) {
            TaskCompletionSource taskCompletionSource = castClient.pendingLaunch;
            if (taskCompletionSource != null) {
                taskCompletionSource.setResult(result);
            }
            castClient.pendingLaunch = null;
        }
    }

    public static void failLaunch(CastClientImpl castClient, int statusCode) {
        castClient.failPendingLaunch(statusCode);
    }

    /**
     * Returns the cache to its unknown state: -1 for input and standby, null for metadata, status
     * and session info, volume 0.0 and unmuted, so the next status update treats real values as
     * changes.
     */
    public static void resetState(CastClientImpl castClient) {
        castClient.activeInputState = -1;
        castClient.standbyState = -1;
        castClient.applicationMetadata = null;
        castClient.applicationStatus = null;
        castClient.volume = 0.0;
        castClient.getVolumeIncrement();
        castClient.muted = false;
        castClient.sessionInfo = null;
    }

    public static void clearMessageCallbacks(CastClientImpl castClient) {
        castClient.clearMessageReceivedCallbacks();
    }

    /**
     * Makes the next updateDeviceStatus fire volume, active-input and standby callbacks even when
     * nothing changed.
     */
    public static void markFirstDeviceStatusUpdate(CastClientImpl castClient, boolean value) {
        castClient.firstDeviceStatusUpdate = true;
    }

    /**
     * Makes the next updateApplicationStatus call onApplicationStatusChanged even when the status
     * string is unchanged.
     */
    public static void markFirstApplicationStatusUpdate(CastClientImpl castClient, boolean value) {
        castClient.firstApplicationStatusUpdate = true;
    }

    // Creates the handler lazily on the client's looper.
    public static Handler getHandler(CastClientImpl castClient) {
        if (castClient.handler == null) {
            castClient.handler = new com.google.android.gms.internal.cast.OoooOoo_2(castClient.OoooO0());
        }
        return castClient.handler;
    }

    public static void setApplicationMetadata(CastClientImpl castClient, ApplicationMetadata applicationMetadata) {
        castClient.applicationMetadata = applicationMetadata;
    }

    public static Task registerListenerKey(CastClientImpl castClient, ListenerKey castDeviceControllerListenerKey) {
        return castClient.registerListenerKey(castDeviceControllerListenerKey);
    }

    public static List getListeners(CastClientImpl castClient) {
        return castClient.listeners;
    }

    public static void setConnectionState(CastClientImpl castClient, int connectionState) {
        castClient.connectionState = connectionState;
    }

    public static CastApi.CastListener getCastListener(CastClientImpl castClient) {
        return castClient.castListener;
    }

    public static CastDevice getCastDevice(CastClientImpl castClient) {
        return castClient.castDevice;
    }

    public static Logger2 getLogger() {
        return logger;
    }

    public static void setApplicationStatus(CastClientImpl castClient, String applicationStatus) {
        castClient.applicationStatus = applicationStatus;
    }

    /**
     * Checks the namespace, rejects a null or empty payload and limits its length to 524288 chars
     * (UTF-16 units, not bytes): a payload of exactly 524288 passes, one more throws. The send is
     * then wrapped in a task tagged 8405.
     */
    @Override
    public final Task sendMessage(final String namespace, final String message) {
        QueueUtils.validateNamespace(namespace);
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("The message payload cannot be null or empty");
        }
        if (message.length() > 524288) {
            logger.warn("Message send failed. Message exceeds maximum size");
            throw new IllegalArgumentException("Message exceeds maximum size524288");
        }
        return Oooo0o0(TaskApiCall.OooO00o()
                .OooO0O0(new SendMessageOperation(this, null, namespace, message))
                .OooO0o0(8405).OooO00o());
    }

    @Override
    public final void addListener(SessionListener listener) {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * Registers deviceControllerListener with SessionSetupOperation on register and ResetOperation
     * on unregister, and requires the CXLESS_CLIENT_MINIMAL feature.
     */
    @Override
    public final Task requestStatus() {
        return Oooo0(RegistrationMethods.OooO00o()
                .OooO0oO(OoooO0O(deviceControllerListener, "castDeviceControllerListenerKey"))
                .OooO0O0(new SessionSetupOperation(this))
                .OooO0o(ResetOperation.INSTANCE)
                .OooO0Oo(CastFeatures.CXLESS_CLIENT_MINIMAL)
                .OooO0o0(8428).OooO00o());
    }

    /**
     * The callback is stored locally before the remote call is queued; a null callback leaves the
     * map untouched.
     */
    @Override
    public final Task setMessageReceivedCallbacks(final String namespace, final CastApi.CastDeviceListener callback) {
        QueueUtils.validateNamespace(namespace);
        if (callback != null) {
            synchronized (messageReceivedCallbacks) {
                messageReceivedCallbacks.put(namespace, callback);
            }
        }
        return Oooo0o0(TaskApiCall.OooO00o().OooO0O0((remoteCall, taskCompletionSource) -> {
            CastDeviceClient client = (CastDeviceClient) remoteCall;
            // Runs when the call executes rather than when it is submitted, so the connection
            // state is checked at that time; the remote call first unregisters the namespace and
            // registers it again only when a callback is given.
            checkActiveConnection();
            ((CastSessionService) client.getService()).unregisterNamespace(namespace);
            if (callback != null) {
                ((CastSessionService) client.getService()).registerNamespace(namespace);
            }
            ((TaskCompletionSource) taskCompletionSource).setResult(null);
        }).OooO0o0(8413).OooO00o());
    }

    /**
     * The remote unregister happens only when a local callback existed, so removing an unknown
     * namespace still succeeds as a task.
     */
    @Override
    public final Task removeMessageReceivedCallbacks(final String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("Channel namespace cannot be null or empty");
        }
        final CastApi.CastDeviceListener remove;
        synchronized (messageReceivedCallbacks) {
            remove = (CastApi.CastDeviceListener) messageReceivedCallbacks.remove(namespace);
        }
        return Oooo0o0(TaskApiCall.OooO00o().OooO0O0((remoteCall, taskCompletionSource) -> {
            CastDeviceClient client = (CastDeviceClient) remoteCall;
            checkActiveConnection();
            if (remove != null) {
                ((CastSessionService) client.getService()).unregisterNamespace(namespace);
            }
            ((TaskCompletionSource) taskCompletionSource).setResult(null);
        }).OooO0o0(8414).OooO00o());
    }

    /**
     * The stop task is submitted first, then local callbacks are cleared and the controller
     * listener is passed to registerListenerKey; the caller gets the stop task.
     */
    @Override
    public final Task detach() {
        Task task = Oooo0o0(TaskApiCall.OooO00o()
                .OooO0O0(StopCastSessionOperation.INSTANCE)
                .OooO0o0(8403).OooO00o());
        clearMessageReceivedCallbacks();
        registerListenerKey(deviceControllerListener);
        return task;
    }

    @Override
    public final boolean isConnected() {
        return connectionState == 2;
    }

    /**
     * checkConnected runs before the remote call, and the task is stored only after the remote
     * call returns, so a failure in either leaves pendingLaunch untouched.
     */
    public final void launchApplication(String appId, String registeredCapabilities, zzbu supportedApis, CastDeviceClient client, TaskCompletionSource app) {
        checkConnected();
        ((CastSessionService) client.getService()).launchApplication(appId, registeredCapabilities, supportedApis);
        setPendingLaunch(app);
    }

    public final void launchApplicationWithOptions(String appId, LaunchOptions options, CastDeviceClient client, TaskCompletionSource app) {
        checkConnected();
        ((CastSessionService) client.getService()).launchApplicationWithOptions(appId, options);
        setPendingLaunch(app);
    }

    /**
     * Only one launch is tracked: an earlier pending launch is failed with status 2477 before the
     * new task replaces it.
     */
    public final void setPendingLaunch(TaskCompletionSource task) {
        synchronized (launchLock) {
            if (pendingLaunch != null) {
                failPendingLaunch(2477);
            }
            pendingLaunch = task;
        }
    }

    /**
     * Picks the volume step from device checks in order: o0000OOo(2048) gives 0.02; lacking 4 or
     * having 1 gives 0.05; a matching fixed name from o0000OO() gives 0.05; otherwise 0.02.
     * Example: a device with only 4 set and another name gets 0.02, one with 4 and 1 gets 0.05.
     */
    public final double getVolumeIncrement() {
        if (castDevice.o0000OOo(2048)) {
            return 0.02;
        }

        if (!castDevice.o0000OOo(4) || castDevice.o0000OOo(1)) {
            return 0.05;
        }

        if ("Chromecast Audio".equals(castDevice.o0000OO())) {
            return 0.05;
        }

        return 0.02;
    }

    /**
     * Fails and clears the stored launch under launchLock; does nothing but clear when none is
     * pending.
     */
    public final void failPendingLaunch(int statusCode) {
        synchronized (launchLock) {
            TaskCompletionSource taskCompletionSource = pendingLaunch;
            if (taskCompletionSource != null) {
                taskCompletionSource.setException(toApiException(statusCode));
            }
            pendingLaunch = null;
        }
    }

    /**
     * Looser than checkConnected: any state except the initial 1 passes.
     */
    public final void checkActiveConnection() {
        Preconditions.checkStateWithObject(connectionState != 1, "Not active connection");
    }

    public final void checkConnected() {
        Preconditions.checkStateWithObject(isConnected(), "Not connected to device");
    }

    /**
     * The id is taken before checkConnected, so a failed check still uses one. The entry is stored
     * before the remote send so a quick reply can find it; on RemoteException it is removed and
     * the task fails with that exception.
     */
    public final void sendRequest(String target, String namespace, String message, CastDeviceClient castDeviceClient, TaskCompletionSource taskCompletionSource) {
        long incrementAndGet = requestId.incrementAndGet();
        checkConnected();
        try {
            synchronized (pendingRequests) {
                pendingRequests.put(Long.valueOf(incrementAndGet), taskCompletionSource);
            }
            ((CastSessionService) castDeviceClient.getService()).sendMessage(namespace, message, incrementAndGet);
        } catch (RemoteException e) {
            synchronized (pendingRequests) {
                pendingRequests.remove(Long.valueOf(incrementAndGet));
            }
            taskCompletionSource.setException(e);
        }
    }

    /**
     * The remote stop is sent before the pending check. Only one stop is tracked: while one is
     * pending, the new task fails with status 2001 and the earlier one stays.
     */
    public final void stopApplication(String sessionId, CastDeviceClient client, TaskCompletionSource app) {
        checkConnected();
        ((CastSessionService) client.getService()).stopApplication(sessionId);
        synchronized (stopLock) {
            if (pendingStop != null) {
                app.setException(toApiException(2001));
            } else {
                pendingStop = app;
            }
        }
    }

    /**
     * Clears only the local map; namespaces registered on the remote side are not touched here.
     */
    public final void clearMessageReceivedCallbacks() {
        logger.debug("removing all MessageReceivedCallbacks");
        synchronized (messageReceivedCallbacks) {
            messageReceivedCallbacks.clear();
        }
    }

    /**
     * Wraps the listener in a holder under the fixed key name, takes its key, requires it to be
     * non-null and passes it on with tag 8415; detach relies on this after clearing callbacks.
     */
    public final Task registerListenerKey(ListenerKey castDeviceControllerListenerKey) {
        return Oooo0O0((ListenerHolder.ListenerKey) Preconditions.requireNonNullWithObject(
                OoooO0O(castDeviceControllerListenerKey, "castDeviceControllerListenerKey").OooO0O0(),
                "Key must not be null"), 8415);
    }
}
