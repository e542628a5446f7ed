/*
 * Runs one process-wide dispatcher that keeps one OooooO0_2 per OooO0O0_2 key and moves all work
 * onto a single Handler thread. The public methods only wrap their arguments and post numbered
 * messages. handleMessage then makes the map changes, routes requests, reports failures and
 * batches telemetry, in queue order. Callers get the shared instance through OooOOO, whose
 * constructor queues message 6. The map, the sign-out counter and the telemetry batch are shared
 * between the posting methods and the handler. o00000oO and o00000oo are guarded by the lock
 * o0000O0O.
 */
package com.google.android.gms.common.api.internal;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.collection.ArraySet;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import api.client.ConnectionManager;
import api.client.TelemetryConfigHolder;
import api.client.TelemetryService;
import api.client.TelemetryServiceFactory;
import api.client.VersionChecker;
import app.rpc.MainLooperHandler;
import app.build.WearUtils;

public class OooO0oO implements Handler.Callback {

    /**
     * Shared instance. It is created once in OooOOO and read by OooO00o, and both touch it only
     * while holding o0000O0O.
     */
    public static OooO0oO o000OO = null;

    /**
     * Handed to a queued request in the branch for messages 4, 8 and 13 when the sign-out counter
     * has moved since the request was posted.
     */
    public static final Status o0000oO = new Status(4, "Sign-out occurred while this API call was in progress.");
    public static final Status o0000O0 = new Status(4, "The user must be signed in to make this API call.");
    public static final Object o0000O0O = new Object();
    /**
     * When this is true at the moment OooOOO creates the instance, the new handler's post method
     * is passed to api.client.OooO0o0_2.oo000o.
     */
    public static volatile boolean o0000O = false;

    public final Context o00000O0;
    public final Handler o0000O00;
    public final app.play.services.OooO0o0_2 o00000O;
    public final VersionChecker o00000OO;
    public TelemetryService o00000;
    public TelemetryData o000000o;

    /**
     * Delay in milliseconds before each message 12. Case 1 sets it to 10000 or 300000, case 6 may
     * set it to 300000, and OooOooo reads it.
     */
    public long o000000 = 10000;
    /**
     * While true, OooOo0o returns false; Oooo000 sets it and only message 19 clears it.
     */
    public boolean o000000O = false;
    /**
     * OooOOOO hands out ids through getAndIncrement, so the first caller gets 1, the next gets 2,
     * and so on.
     */
    public final AtomicInteger o00000Oo = new AtomicInteger(1);
    /**
     * Sign-out counter. Each request records its value when posted and OooO00o increments it, so
     * requests queued before the increment carry a stale value when they are dispatched.
     */
    public final AtomicInteger o00000o0 = new AtomicInteger(0);

    /**
     * Holds one OooooO0_2 per key. OooO adds entries and only message 10 removes them.
     */
    public final Map o0000Ooo = new ConcurrentHashMap(5, 0.75f, 1);
    /**
     * This field and o00000oo are replaced and cleared under o0000O0O in OooOOo0 and OooOOo.
     */
    public OooOoO0_2 o00000oO = null;
    public final Set o00000oo = new ArraySet();
    /**
     * Keys whose handler answered OooOoOO() true when it passed through OooO; message 10 evicts
     * exactly these.
     */
    public final Set o0000 = new ArraySet();
    /**
     * Starts true and is cleared at construction when the context is a wearable; OooO0oo exposes
     * it.
     */
    public volatile boolean o0000oo = true;

    
    public OooO0oO(Context context, Looper looper, app.play.services.OooO0o0_2 availability) {
        this.o00000O0 = context;
        // Every message this class posts lands in handleMessage on the given looper's thread, so
        // the cases run one at a time in queue order.
        this.o0000O00 = new MainLooperHandler(looper, this);
        this.o00000O = availability;
        this.o00000OO = new VersionChecker(availability);
        if (WearUtils.isWearable(context)) {
            this.o0000oo = false;
        }
        // Queued by the constructor, so case 6 runs before any request that is posted normally
        // afterwards.
        this.o0000O00.sendMessage(this.o0000O00.obtainMessage(6));
    }

    /**
     * Does nothing when no instance exists. Otherwise it first bumps the counter, then posts
     * message 10 at the front of the queue. Eviction therefore runs before the requests already
     * waiting, and those requests still hold the old counter value.
     */
    public static void OooO00o() {
        synchronized (o0000O0O) {
            if (o000OO != null) {
                o000OO.o00000o0.incrementAndGet();
                Handler handler = o000OO.o0000O00;
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(10));
            }
        }
    }

    public static Status OooOO0O(OooO0O0_2 apiKey, ConnectionResult connectionResult) {
        String apiName = apiKey.OooO0O0();
        String resultText = String.valueOf(connectionResult);
        // 63 is the combined length of the two fixed strings, so the builder is sized exactly to
        // the final text.
        StringBuilder sb = new StringBuilder(resultText.length() + 63 + String.valueOf(apiName).length());
        sb.append("API: ");
        sb.append(apiName);
        sb.append(" is not available on this device. Connection failed with: ");
        sb.append(resultText);
        return new Status(connectionResult, sb.toString());
    }

    /**
     * Creates the instance on the first call only, using the application context and the looper of
     * ConnectionManager's handler thread. Later calls return that same instance and ignore their
     * context argument.
     */
    public static OooO0oO OooOOO(Context context) {
        OooO0oO googleApiManager;
        Handler handler;
        synchronized (o0000O0O) {
            if (o000OO == null) {
                Looper looper = ConnectionManager.getHandlerThread().getLooper();
                Context applicationContext = context.getApplicationContext();
                o000OO = new OooO0oO(applicationContext, looper, app.play.services.OooO0o0_2.OooOOOo());
                if (o0000O) {
                    handler = o000OO.o0000O00;
                    api.client.OooO0o0_2.oo000o(handler::post);
                }
            }
            googleApiManager = o000OO;
        }
        return googleApiManager;
    }

    public static Status OooOoo(OooO0O0_2 apiKey, ConnectionResult connectionResult) {
        return OooOO0O(apiKey, connectionResult);
    }

    public static Status OooOooO() {
        return o0000O0;
    }

    public static Object Oooo00O() {
        return o0000O0O;
    }

    /**
     * Gets or creates the handler for the API's key; it is reached on the handler thread through
     * messages 7, 4, 8 and 13. OooOoO runs on every call, not just on creation. The key joins
     * o0000 whenever its handler answers OooOoOO() true.
     */
    public final OooooO0_2 OooO(com.google.android.gms.common.api.OooO0Oo_2 googleApi) {
        Map map = this.o0000Ooo;
        OooO0O0_2 apiKey = googleApi.Oooo0oO();
        OooooO0_2 apiConnectionHandler = (OooooO0_2) map.get(apiKey);
        if (apiConnectionHandler == null) {
            apiConnectionHandler = new OooooO0_2(this, googleApi);
            this.o0000Ooo.put(apiKey, apiConnectionHandler);
        }
        if (apiConnectionHandler.OooOoOO()) {
            this.o0000.add(apiKey);
        }
        apiConnectionHandler.OooOoO();
        return apiConnectionHandler;
    }

    public final app.play.services.OooO0o0_2 OooO0O0() {
        return this.o00000O;
    }

    public final VersionChecker OooO0OO() {
        return this.o00000OO;
    }

    public final Map OooO0Oo() {
        return this.o0000Ooo;
    }

    public final Set OooO0o() {
        return this.o00000oo;
    }

    public final OooOoO0_2 OooO0o0() {
        return this.o00000oO;
    }

    public final Handler OooO0oO() {
        return this.o0000O00;
    }

    public final boolean OooO0oo() {
        return this.o0000oo;
    }

    public final void OooOO0(TaskCompletionSource taskCompletionSource, int timeoutMillis, com.google.android.gms.common.api.OooO0Oo_2 googleApi) {
        o00o0O_2 timeoutListener;
        Handler handler;
        // A timeout of 0 attaches nothing. Otherwise a non-null listener from o00o0O_2.OooO00o
        // runs through handler::post when the task completes, so it executes on the handler
        // thread.
        if (timeoutMillis != 0 && (timeoutListener = o00o0O_2.OooO00o(this, timeoutMillis, googleApi.Oooo0oO())) != null) {
            Task task = taskCompletionSource.getTask();
            handler = this.o0000O00;
            task.addOnCompleteListener(handler::post, timeoutListener);
        }
    }

    /**
     * Sends the batch only if o0000O0() is positive or OooOo0o() allows it, but discards it either
     * way, so a batch that isn't sent is lost.
     */
    public final void OooOO0o() {
        if (this.o000000o != null) {
            if (this.o000000o.o0000O0() > 0 || OooOo0o()) {
                OooOOO0().send(this.o000000o);
            }
            this.o000000o = null;
        }
    }

    public final TelemetryService OooOOO0() {
        if (this.o00000 == null) {
            this.o00000 = TelemetryServiceFactory.createDefaultService(this.o00000O0);
        }
        return this.o00000;
    }

    public final int OooOOOO() {
        return this.o00000Oo.getAndIncrement();
    }

    /**
     * Defers handler creation to message 7 so that OooO runs on the handler thread.
     */
    public final void OooOOOo(com.google.android.gms.common.api.OooO0Oo_2 apiClient) {
        Handler handler = this.o0000O00;
        handler.sendMessage(handler.obtainMessage(7, apiClient));
    }

    public final void OooOOo(OooOoO0_2 clientSettings) {
        synchronized (o0000O0O) {
            // Clears both fields only when the caller is still the current settings object; a
            // stale one leaves them alone.
            if (this.o00000oO == clientSettings) {
                this.o00000oO = null;
                this.o00000oo.clear();
            }
        }
    }

    public final void OooOOo0(OooOoO0_2 clientSettings) {
        synchronized (o0000O0O) {
            // Switching to a different settings object drops the old keys, while the same object
            // keeps adding to the keys it already has.
            if (this.o00000oO != clientSettings) {
                this.o00000oO = clientSettings;
                this.o00000oo.clear();
            }
            this.o00000oo.addAll(clientSettings.OooOO0());
        }
    }

    public final OooooO0_2 OooOOoo(OooO0O0_2 apiKey) {
        return (OooooO0_2) this.o0000Ooo.get(apiKey);
    }

    /**
     * Returns the task at once. The request runs later through message 8 and carries the counter
     * value read here; the timeout comes from registerHolder.OooO0o().
     */
    public final Task OooOo(com.google.android.gms.common.api.OooO0Oo_2 api, OooOOOO_2 registerHolder, OooOo0o_2 requestExecutor, Runnable runnable) {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        OooOO0(taskCompletionSource, registerHolder.OooO0o(), api);
        o00000_2 taskRequest = new o00000_2(new o00oO0O_2(registerHolder, requestExecutor, runnable), taskCompletionSource);
        Handler handler = this.o0000O00;
        handler.sendMessage(handler.obtainMessage(8, new o00oO0o_2(taskRequest, this.o00000o0.get(), api)));
        return taskCompletionSource.getTask();
    }

    /**
     * Posts message 4 with no task to return; type and apiMethodImpl travel together inside
     * o000000o_2.
     */
    public final void OooOo0(com.google.android.gms.common.api.OooO0Oo_2 api, int type, OooO0Oo_2 apiMethodImpl) {
        o000000o_2 failureRequest = new o000000o_2(type, apiMethodImpl);
        Handler handler = this.o0000O00;
        handler.sendMessage(handler.obtainMessage(4, new o00oO0o_2(failureRequest, this.o00000o0.get(), api)));
    }

    /**
     * Message 3 calls OooOo0O and then OooOoO on every handler in the map.
     */
    public final void OooOo00() {
        Handler handler = this.o0000O00;
        handler.sendMessage(handler.obtainMessage(3));
    }

    /**
     * Works like OooOo, but posts message 4, takes its timeout from factory.OooO0o0() and
     * completes the caller's own task source.
     */
    public final void OooOo0O(com.google.android.gms.common.api.OooO0Oo_2 api, int type, OooOo0_2 factory, TaskCompletionSource taskCompletionSource, OooOOoo_2 notifier) {
        OooOO0(taskCompletionSource, factory.OooO0o0(), api);
        o00000O0_2 taskRequest = new o00000O0_2(type, factory, taskCompletionSource, notifier);
        Handler handler = this.o0000O00;
        handler.sendMessage(handler.obtainMessage(4, new o00oO0o_2(taskRequest, this.o00000o0.get(), api)));
    }

    /**
     * Returns false while o000000O is set, or when a configuration exists and its o000OO() is
     * false. Otherwise the answer depends on checkVersion returning -1 or 0.
     */
    public final boolean OooOo0o() {
        if (this.o000000O) {
            return false;
        }
        RootTelemetryConfiguration config = TelemetryConfigHolder.getInstance().getConfiguration();
        if (config != null && !config.o000OO()) {
            return false;
        }
        int checkVersion = this.o00000OO.checkVersion(this.o00000O0, 203400000);
        return checkVersion == -1 || checkVersion == 0;
    }

    /**
     * Passes the result and client id, together with the stored context, to the availability
     * object and returns its answer.
     */
    public final boolean OooOoO(ConnectionResult connectionResult, int clientId) {
        return this.o00000O.OooOo0O(this.o00000O0, connectionResult, clientId);
    }

    @Override
    public final boolean handleMessage(Message message) {
        OooooO0_2 apiConnectionHandler = null;
        switch (message.what) {
            case 1:
                // true gives 10000 ms and false gives 300000 ms. Because all pending 12 messages
                // are removed before rescheduling, each key ends up with exactly one pending 12 at
                // the new delay.
                this.o000000 = ((Boolean) message.obj).booleanValue() ? 10000 : 300000;
                this.o0000O00.removeMessages(12);
                for (OooO0O0_2 apiKey : (Set<OooO0O0_2>) this.o0000Ooo.keySet()) {
                    Handler handler = this.o0000O00;
                    handler.sendMessageDelayed(handler.obtainMessage(12, apiKey), this.o000000);
                }
                break;
            case 2:
                android.support.v4.media.OooO00o_2.OooO00o(message.obj);
                throw new NullPointerException();
            case 3:
                for (OooooO0_2 apiConnectionHandler2 : (Collection<OooooO0_2>) this.o0000Ooo.values()) {
                    apiConnectionHandler2.OooOo0O();
                    apiConnectionHandler2.OooOoO();
                }
                break;
            case 4:
            case 8:
            case 13:
                o00oO0o_2 queuedRequest = (o00oO0o_2) message.obj;
                // A missing handler is created through OooO, which also calls OooOoO on it.
                OooooO0_2 instance = (OooooO0_2) this.o0000Ooo.get(queuedRequest.OooO0OO.Oooo0oO());
                if (instance == null) {
                    instance = OooO(queuedRequest.OooO0OO);
                }
                // Calls queued before a sign-out are failed instead of run
                if (instance.OooOoOO() && this.o00000o0.get() != queuedRequest.OooO0O0) {
                    // For example, a request posted with counter 0 arrives after OooO00o raised
                    // the counter to 1. Since 1 != 0, it gets o0000oO and OooOOoo runs if
                    // OooOoOO() is true; if OooOoOO() is false, the request still runs.
                    queuedRequest.OooO00o.OooO00o(o0000oO);
                    instance.OooOOoo();
                    break;
                } else {
                    instance.OooOOo(queuedRequest.OooO00o);
                    break;
                }
            case 5:
                // arg1 carries the client id posted by OooOoOO, and the handler is found by a
                // linear search on OooOoo0().
                int clientId = message.arg1;
                ConnectionResult connectionResult = (ConnectionResult) message.obj;
                for (OooooO0_2 candidate : (Collection<OooooO0_2>) this.o0000Ooo.values()) {
                    if (candidate.OooOoo0() == clientId) {
                        apiConnectionHandler = candidate;
                        break;
                    }
                }
                if (apiConnectionHandler == null) {
                    StringBuilder sb = new StringBuilder(65);
                    sb.append("Could not find API instance ");
                    sb.append(clientId);
                    sb.append(" while trying to fail enqueued calls.");
                    Log.wtf("GoogleApiManager", sb.toString(), new Exception());
                    break;
                } else if (connectionResult.o0000O0O() == 13) {
                    String errorString = this.o00000O.OooO0oO(connectionResult.o0000O0O());
                    String errorMessage = connectionResult.o000OO();
                    StringBuilder sb2 = new StringBuilder(String.valueOf(errorString).length() + 69 + String.valueOf(errorMessage).length());
                    sb2.append("Error resolution was canceled by the user, original error message: ");
                    sb2.append(errorString);
                    sb2.append(": ");
                    sb2.append(errorMessage);
                    apiConnectionHandler.Oooo00O(new Status(17, sb2.toString()));
                    break;
                } else {
                    apiConnectionHandler.Oooo00O(OooOO0O(apiConnectionHandler.OooO00o(), connectionResult));
                    break;
                }
            case 6:
                // Only an Application context gets the OoooOo0_2 listener; if OooO0o0(true) then
                // returns false, the delay becomes 300000 ms.
                if (this.o00000O0.getApplicationContext() instanceof Application) {
                    OooO0OO_2.OooO0OO((Application) this.o00000O0.getApplicationContext());
                    OooO0OO_2.OooO0O0().OooO00o(new OoooOo0_2(this));
                    if (!OooO0OO_2.OooO0O0().OooO0o0(true)) {
                        this.o000000 = 300000;
                        break;
                    }
                }
                break;
            case 7:
                OooO((com.google.android.gms.common.api.OooO0Oo_2) message.obj);
                break;
            case 9:
                // Messages 9, 11 and 12 target a single key; a key no longer in the map, for
                // example after message 10, is ignored.
                if (this.o0000Ooo.containsKey(message.obj)) {
                    ((OooooO0_2) this.o0000Ooo.get(message.obj)).OooOo0o();
                    break;
                }
                break;
            case 10:
                // Because entries leave the map first, any later request for an evicted key
                // creates a fresh handler through OooO.
                Iterator it2 = this.o0000.iterator();
                while (it2.hasNext()) {
                    OooooO0_2 apiConnectionHandler3 = (OooooO0_2) this.o0000Ooo.remove((OooO0O0_2) it2.next());
                    if (apiConnectionHandler3 != null) {
                        apiConnectionHandler3.OooOOoo();
                    }
                }
                this.o0000.clear();
                break;
            case 11:
                if (this.o0000Ooo.containsKey(message.obj)) {
                    ((OooooO0_2) this.o0000Ooo.get(message.obj)).OooOo();
                    break;
                }
                break;
            case 12:
                if (this.o0000Ooo.containsKey(message.obj)) {
                    ((OooooO0_2) this.o0000Ooo.get(message.obj)).OooOoO0();
                    break;
                }
                break;
            case 14:
                android.support.v4.media.OooO00o_2.OooO00o(message.obj);
                throw new NullPointerException();
            case 15:
                OooooOO_2 featureKey = (OooooOO_2) message.obj;
                // Messages 15 and 16 route an OooooOO_2 to its key's handler, through Oooo00o and
                // Oooo0 respectively, and are dropped if the key is gone.
                if (this.o0000Ooo.containsKey(featureKey.OooO00o())) {
                    ((OooooO0_2) this.o0000Ooo.get(featureKey.OooO00o())).Oooo00o(featureKey);
                    break;
                }
                break;
            case 16:
                OooooOO_2 featureKey2 = (OooooOO_2) message.obj;
                if (this.o0000Ooo.containsKey(featureKey2.OooO00o())) {
                    ((OooooO0_2) this.o0000Ooo.get(featureKey2.OooO00o())).Oooo0(featureKey2);
                    break;
                }
                break;
            case 17:
                OooOO0o();
                break;
            case 18:
                o00ooo_2 telemetryMessage = (o00ooo_2) message.obj;
                // An interval of 0 sends the invocation alone at once and leaves any open batch
                // untouched.
                if (telemetryMessage.OooO0OO == 0) {
                    OooOOO0().send(new TelemetryData(telemetryMessage.OooO0O0, Arrays.asList(telemetryMessage.OooO00o)));
                    break;
                } else {
                    // Batch invocations until the version changes or the batch is full
                    if (this.o000000o != null) {
                        List methodInvocations = this.o000000o.o0000O0O();
                        // Example: the open batch has version 5 and holds 3 invocations, and the
                        // limit is 3. A new version 5 call sees 3 >= 3, so it cancels the timer,
                        // flushes, and then starts a new batch below. A different version also
                        // triggers a flush.
                        if (this.o000000o.o0000O0() != telemetryMessage.OooO0O0 || (methodInvocations != null && methodInvocations.size() >= telemetryMessage.OooO0Oo)) {
                            this.o0000O00.removeMessages(17);
                            OooOO0o();
                        } else {
                            // Appending does not restart the timer, so the batch flushes at the
                            // interval set by its first invocation.
                            this.o000000o.o000OO(telemetryMessage.OooO00o);
                        }
                    }
                    // Reached when no batch is open or right after a flush; starts a batch and
                    // schedules message 17 after this invocation's interval.
                    if (this.o000000o == null) {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(telemetryMessage.OooO00o);
                        this.o000000o = new TelemetryData(telemetryMessage.OooO0O0, arrayList);
                        Handler handler2 = this.o0000O00;
                        handler2.sendMessageDelayed(handler2.obtainMessage(17), telemetryMessage.OooO0OO);
                    }
                    break;
                }
            case 19:
                this.o000000O = false;
                break;
            default:
                StringBuilder sb3 = new StringBuilder(20);
                sb3.append("Unknown message id: ");
                sb3.append(message.what);
                Log.w("GoogleApiManager", sb3.toString());
                // Returning false passes the unknown message on to the Handler's own handling.
                return false;
        }
        return true;
    }

    public final long OooOooo() {
        return this.o000000;
    }

    public final void Oooo000(boolean paused) {
        // Sets o000000O to true, which OooOo0o checks first; message 19 resets it.
        this.o000000O = true;
    }

    public final Context Oooo00o() {
        return this.o00000O0;
    }

    public final Task OooOoO0(com.google.android.gms.common.api.OooO0Oo_2 api, OooOO0o_2.OooO00o_2 callback, int type) {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        // The type argument also serves as the timeout in milliseconds for OooOO0, so 0 attaches
        // no listener.
        OooOO0(taskCompletionSource, type, api);
        o00000O_2 pendingCall = new o00000O_2(callback, taskCompletionSource);
        Handler handler = this.o0000O00;
        // Carries the current counter value, so the sign-out check applies just as it does for
        // OooOo.
        handler.sendMessage(handler.obtainMessage(13, new o00oO0o_2(pendingCall, this.o00000o0.get(), api)));
        return taskCompletionSource.getTask();
    }

    public final void OooOoOO(ConnectionResult connectionResult, int clientId) {
        // Only results that the availability object does not handle are posted as message 5, which
        // passes a failure Status to the handler with that id.
        if (!OooOoO(connectionResult, clientId)) {
            Handler handler = this.o0000O00;
            handler.sendMessage(handler.obtainMessage(5, clientId, 0, connectionResult));
        }
    }

    public final void OooOoo0(MethodInvocation methodInvocation, int version, long intervalMillis, int maxInvocations) {
        // All batching decisions happen later, in case 18 on the handler thread.
        o00ooo_2 telemetryMessage = new o00ooo_2(methodInvocation, version, intervalMillis, maxInvocations);
        Handler handler = this.o0000O00;
        handler.sendMessage(handler.obtainMessage(18, telemetryMessage));
    }
}
