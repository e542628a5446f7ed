/*
 * Process-wide entry point that numbers outgoing requests and hands them to the current
 * MessengerIpcClient, returning each request's Task. sendOneWay and sendTwoWay both take a fresh
 * id from getNextId and go through enqueue. enqueue replaces the current client with a new one
 * when it refuses an offer. The queue and nextId fields are shared state, changed only under the
 * instance lock.
 */
package app.cloudmessaging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.concurrent.NamedThreadFactory;

import com.google.android.gms.tasks.Task;

import cloudmessaging.DefaultRemoteCalls;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient2 {
    public static MessengerIpcClient2 instance;
    public MessengerIpcClient queue = new MessengerIpcClient(this,null);
    public final Context context;
    public final ScheduledExecutorService executor;
    public int nextId = 1;

    public static synchronized MessengerIpcClient2 getInstance(Context context) {
        if (instance == null) {
            DefaultRemoteCalls.getDefaultRemoteCall();
            // Created once, with one worker thread, and wrapped so code that gets it from
            // getExecutor cannot reconfigure it.
            instance = new MessengerIpcClient2(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
        }
        return instance;
    }

    public final Task sendTwoWay(int what, Bundle arg) {
        return enqueue(new TwoWayRequest(getNextId(), what, arg));
    }

    public final Task sendOneWay(int what, Bundle arg) {
        return enqueue(new OneWayRequest(getNextId(), what, arg));
    }

    public final Context getContext() {
        return this.context;
    }

    public final synchronized Task enqueue(IpcRequest  request) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Queueing ".concat(request.toString()));
        }
        // If the current connection no longer accepts requests, start a new one.
        if (!this.queue.offer(request)) {
            this.queue = new MessengerIpcClient(this,null);
            this.queue.offer(request);
        }
        return request.taskSource.getTask();
    }

    /**
     * Synchronized so two senders never get the same id; ids start at 1 and rise by one, so the
     * first two calls return 1 and 2.
     */
    public final synchronized int getNextId() {
        int nextId = this.nextId;
        this.nextId = nextId + 1;
        return nextId;
    }
    public final ScheduledExecutorService getExecutor() {
        return this.executor;
    }

    public MessengerIpcClient2(Context context, ScheduledExecutorService executor) {
        this.executor = executor;
        this.context = context.getApplicationContext();
    }
}
