/*
 * Moves a client connection through a sequence of ConnectionState2 objects: it starts
 * Disconnected, startConnecting installs a ConnectingState, and setConnected or setFailed replace
 * it with a Connected or Disconnected one. Every swap happens under the shared lock, calls connect
 * on the new state, then signals stateChanged so threads waiting on that condition can recheck.
 * Requests, disconnect and the binding callbacks are all delegated to whichever state is current;
 * only the callbacks and the swaps take the lock.
 */
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import client.Checks;
import client.ConnectionSettings;
import app.play.services.AvailabilityChecker;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class ConnectionController implements PhraseMatch, ServiceBindingListener {
    public final Condition stateChanged;
    public final Context context;
    public final ConnectionSettings settings;
    public final Map clientsByKey;
    public final AvailabilityChecker clientConfig;
    public final Lock lock;
    public final ConnectionState apiClient;
    /**
     * Volatile so getState, isConnected and the unlocked delegates see the latest state without
     * locking; all writes after construction happen under the lock.
     */
    public volatile ConnectionState2 state;
    public final MusicSession handler;
    public final Map apiRequirements;
    public final com.google.android.gms.common.api.Api.AbstractClientBuilder apiClientFactory;
    public int pendingCount;
    public final ControllerListener listener;
    /**
     * Cleared only while the current state reports itself connected.
     */
    public final Map completedRequests = new HashMap();
    /**
     * Stays null until setFailed records the result that caused the fall back to disconnected.
     */
    public ConnectionResult failureResult = null;

    public ConnectionController(Context context, ConnectionState apiClient, Lock lock, Looper looper, AvailabilityChecker clientConfig, Map clientsByKey, ConnectionSettings settings, Map apiRequirements, com.google.android.gms.common.api.Api.AbstractClientBuilder apiClientFactory, ArrayList streamPhrases, ControllerListener listener) {
        this.context = context;
        this.lock = lock;
        this.clientConfig = clientConfig;
        this.clientsByKey = clientsByKey;
        this.settings = settings;
        this.apiRequirements = apiRequirements;
        this.apiClientFactory = apiClientFactory;
        this.apiClient = apiClient;
        this.listener = listener;
        int size = streamPhrases.size();
        int i;
        // Let each callback object know about this controller.
        for(i = 0; i < size; ) {
            Object p = streamPhrases.get(i);
            ++i;
            ((EventListenerFactory) p).attach(this);
        }
        this.handler = new MusicSession(this, looper);
        // Bound to this lock, so any thread awaiting stateChanged must hold the lock.
        this.stateChanged = lock.newCondition();
        this.state = new DisconnectedState(this);
    }

    public final void startConnecting() {
        Lock lock = this.lock;
        lock.lock();
        try {
            // The state is published before connect runs, so anything connect triggers that reads
            // getState already sees the ConnectingState.
            state = new ConnectingState(this, settings, apiRequirements, clientConfig, apiClientFactory, lock, context);
            state.connect();
            // Signalled only after the new state's connect has finished, so woken waiters observe
            // a fully started state.
            stateChanged.signalAll();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void clearCompletedRequests() {
        if(state.isConnected()) { completedRequests.clear(); }
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("mState=").println(state);
        Iterator keysIterator = apiRequirements.keySet().iterator();
        while (keysIterator.hasNext()) {
            // String.valueOf turns a null prefix into "null"; the extra two spaces indent each
            // client's dump one level below its API name, e.g. prefix "  " gives client lines
            // starting with four spaces.
            String other = String.valueOf(prefix);
            com.google.android.gms.common.api.Api key = (com.google.android.gms.common.api.Api) keysIterator.next();
            writer.append(prefix).append(key.getName()).println(":");
            ((com.google.android.gms.common.api.Api.Client) Checks.checkNotNull((com.google.android.gms.common.api.Api.Client) clientsByKey.get(key.getClientKey()))).dump(other.concat("  "), fd, writer, args);
        }
    }

    @Override
    public final ApiRequest submitRequest(ApiRequest request) {
        request.prepare();
        // Unlike runRequest, the caller gets back whatever object the state returns.
        return state.submitRequest(request);
    }

    @Override
    public final boolean canDisconnect(ApiCallHandle streamCall) {
        return false;
    }

    @Override
    public final void onBeforeConnect() {
    }

    @Override
    public final ApiRequest runRequest(ApiRequest request) {
        request.prepare();
        // The state's return value is discarded; the caller always receives the same request it
        // passed in.
        state.executeRequest(request);
        return request;
    }

    @Override
    public final void disconnect() {
        state.disconnect2();
    }

    @Override
    public final boolean isConnected() {
        // Checks the state's class, not state.isConnected() as clearCompletedRequests does, so
        // only a ConnectedState counts here.
        return state instanceof ConnectedState;
    }

    public final void setConnected() {
        lock.lock();
        try {
            // The client is told before the state switches, while the lock still excludes other
            // transitions.
            apiClient.onControllerConnected();
            state = new ConnectedState(this);
            state.connect();
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public final void setFailed(ConnectionResult connectionResult) {
        lock.lock();
        try {
            // Recorded before the new DisconnectedState runs connect, so that state and any woken
            // waiter can read the failure.
            failureResult = connectionResult;
            state = new DisconnectedState(this);
            state.connect();
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

    // Message 1 carries a state task for the handler thread.
    public final void postStateTask(GuardedStateTask stateTask) {
        handler.sendMessage(handler.obtainMessage(1, stateTask));
    }

    public final Lock getLock() {
        return lock;
    }

    // Message 2 carries an exception to rethrow on the handler thread.
    public final void postException(RuntimeException exception) {
        handler.sendMessage(handler.obtainMessage(2, exception));

    }

    public final ConnectionState2 getState() {
        return state;
    }

    @Override
    public final void onApiFailed(ConnectionResult connectionResult, com.google.android.gms.common.api.Api api, boolean flag) {
        lock.lock();
        try {
            // Holding the lock means the state cannot be swapped while it handles the callback.
            state.onApiFailed(connectionResult, api, flag);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        lock.lock();
        try {
            state.onConnected(connectionHint);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final void onConnectionSuspended(int errorCode) {
        lock.lock();
        try {
            state.onConnectionSuspended(errorCode);
        } finally {
            lock.unlock();
        }

    }
}
