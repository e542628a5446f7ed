package org.telegram.tgnet;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends TL requests of one account to the messenger's server and hands each answer (a response
 * or a TL_error) to the request's delegate on the network thread, as a real connection would.
 *
 * The server is a RequestHandler reached in-process: the one set with setRequestHandler, or else
 * the class named by SERVER_CLASS (found by name, created through its static getInstance() or its
 * no-argument constructor). Without a server every request fails with NETWORK_UNAVAILABLE.
 */
public class ConnectionsManager {

    public static final int ConnectionTypeGeneric = 1;
    public static final int ConnectionTypeDownload = 2;
    public static final int ConnectionTypeUpload = 4;
    public static final int ConnectionTypePush = 8;

    public static final int RequestFlagEnableUnauthorized = 1;
    public static final int RequestFlagFailOnServerErrors = 2;
    public static final int RequestFlagCanCompress = 4;
    public static final int RequestFlagWithoutLogin = 8;
    public static final int RequestFlagTryDifferentDc = 16;
    public static final int RequestFlagForceDownload = 32;
    public static final int RequestFlagInvokeAfter = 64;
    public static final int RequestFlagNeedQuickAck = 128;

    public static final int ConnectionStateConnecting = 1;
    public static final int ConnectionStateWaitingForNetwork = 2;
    public static final int ConnectionStateConnected = 3;
    public static final int ConnectionStateConnectingToProxy = 4;
    public static final int ConnectionStateUpdating = 5;

    public static final int DEFAULT_DATACENTER_ID = Integer.MAX_VALUE;

    /** Class name of the in-process server stand-in (stubs/java). */
    public static final String SERVER_CLASS = "org.telegram.tgnet.server.MessengerServer";

    /** The server side: answers one request of an account with a response or a TL_error. */
    public interface RequestHandler {
        TLObject handleRequest(int account, TLObject request);

        default int getDatacenterId() {
            return 1;
        }
    }

    private static volatile RequestHandler requestHandler;
    private static volatile boolean handlerLookedUp;

    private static final ConcurrentHashMap<Integer, ConnectionsManager> instances = new ConcurrentHashMap<>();
    private static final AtomicInteger lastClassGuid = new AtomicInteger(0);
    private static final AtomicInteger lastRequestToken = new AtomicInteger(0);
    private static final AtomicLong lastResponseHandle = new AtomicLong(0);
    /** Answers waiting to be picked up by handleRequestResult, by handle. */
    private static final ConcurrentHashMap<Long, TLObject> responses = new ConcurrentHashMap<>();

    private static final ExecutorService networkQueue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "networkQueue");
        thread.setDaemon(true);
        return thread;
    });
    /** File parts go over a connection of their own, so a download holds up no other request. */
    private static final ExecutorService downloadQueue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "downloadQueue");
        thread.setDaemon(true);
        return thread;
    });

    private final int currentAccount;
    private final ConcurrentHashMap<Integer, RequestDispatcher> pendingRequests = new ConcurrentHashMap<>();
    private final HashMap<Integer, ArrayList<Integer>> requestsByGuids = new HashMap<>();
    private final HashMap<Integer, Integer> guidsByRequests = new HashMap<>();
    private volatile int timeDifference;
    private volatile int lastPingTime = -1;

    public static ConnectionsManager getInstance(int num) {
        return instances.computeIfAbsent(num, ConnectionsManager::new);
    }

    public ConnectionsManager(int instance) {
        currentAccount = instance;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public static void setRequestHandler(RequestHandler handler) {
        requestHandler = handler;
        handlerLookedUp = true;
    }

    /** The server requests go to, looked up by SERVER_CLASS on first use. */
    public static RequestHandler getRequestHandler() {
        if (requestHandler == null && !handlerLookedUp) {
            synchronized (ConnectionsManager.class) {
                if (requestHandler == null && !handlerLookedUp) {
                    try {
                        Class<?> clazz = Class.forName(SERVER_CLASS);
                        Object server;
                        try {
                            server = clazz.getMethod("getInstance").invoke(null);
                        } catch (NoSuchMethodException e) {
                            server = clazz.getDeclaredConstructor().newInstance();
                        }
                        requestHandler = (RequestHandler) server;
                    } catch (Throwable e) {
                        FileLog.e("no messenger server: " + e);
                    }
                    // set once the lookup is over, so a caller on another thread waits for it instead of getting none
                    handlerLookedUp = true;
                }
            }
        }
        return requestHandler;
    }

    public static int generateClassGuid() {
        return lastClassGuid.incrementAndGet();
    }

    /** A new request token, for callers that track their own asynchronous tasks like requests. */
    public int fetchToken() {
        return lastRequestToken.incrementAndGet();
    }

    public int sendRequest(TLObject object, RequestDelegate completionBlock) {
        return sendRequest(object, completionBlock, null, 0);
    }

    public int sendRequest(TLObject object, RequestDelegate completionBlock, int flags) {
        return sendRequest(object, completionBlock, null, null, flags, DEFAULT_DATACENTER_ID, ConnectionTypeGeneric, true);
    }

    public int sendRequest(TLObject object, RequestDelegate completionBlock, int flags, int connectionType) {
        return sendRequest(object, completionBlock, null, null, flags, DEFAULT_DATACENTER_ID, connectionType, true);
    }

    public int sendRequest(TLObject object, RequestDelegate completionBlock, QuickAckDelegate quickAckBlock, int flags) {
        return sendRequest(object, completionBlock, quickAckBlock, null, flags, DEFAULT_DATACENTER_ID, ConnectionTypeGeneric, true);
    }

    public int sendRequest(TLObject object, RequestDelegate onComplete, QuickAckDelegate onQuickAck, WriteToSocketDelegate onWriteToSocket, int flags, int datacenterId, int connectionType, boolean immediate) {
        return sendRequestInternal(object, onComplete, null, onQuickAck, onWriteToSocket, flags, connectionType, immediate);
    }

    public int sendRequest(TLObject object, RequestDelegateTimestamp onCompleteTimestamp, int flags, int connectionType, int datacenterId) {
        return sendRequestInternal(object, null, onCompleteTimestamp, null, null, flags, connectionType, true);
    }

    /**
     * Sends a request and hands its typed answer and error to onResult through executor (for
     * example AndroidUtilities::runOnUIThread).
     */
    @SuppressWarnings("unchecked")
    public <T extends TLObject> int sendRequestTyped(TLMethod<T> object, Executor executor, Utilities.Callback2<T, TLRPC.TL_error> onResult) {
        return sendRequest(object, (response, error) -> {
            T typed = null;
            TLRPC.TL_error err = error;
            if (error == null) {
                try {
                    typed = (T) response;
                } catch (ClassCastException e) {
                    err = new TLRPC.TL_error();
                    err.code = -1;
                    err.text = "UNEXPECTED_RESPONSE";
                }
            }
            final T result = typed;
            final TLRPC.TL_error finalError = err;
            if (executor != null) {
                executor.execute(() -> onResult.run(result, finalError));
            } else {
                onResult.run(result, finalError);
            }
        });
    }

    private int sendRequestInternal(TLObject object, RequestDelegate onComplete, RequestDelegateTimestamp onCompleteTimestamp, QuickAckDelegate onQuickAck, WriteToSocketDelegate onWriteToSocket, int flags, int connectionType, boolean immediate) {
        final int requestToken = lastRequestToken.incrementAndGet();
        final long startTime = System.currentTimeMillis();
        RequestDispatcher dispatcher = new RequestDispatcher(this, object, requestToken, startTime, onComplete, onCompleteTimestamp, onQuickAck, onWriteToSocket, connectionType, flags, immediate, 0);
        pendingRequests.put(requestToken, dispatcher);
        (object instanceof TLRPC.TL_upload_getFile ? downloadQueue : networkQueue).execute(() -> perform(dispatcher));
        return requestToken;
    }

    private void perform(RequestDispatcher dispatcher) {
        if (!pendingRequests.containsKey(dispatcher.requestId)) {
            return;
        }
        if (dispatcher.writeToSocketDelegate != null) {
            dispatcher.writeToSocketDelegate.run();
        }
        RequestHandler handler = getRequestHandler();
        TLObject answer;
        if (handler == null) {
            TLRPC.TL_error error = new TLRPC.TL_error();
            error.code = -1;
            error.text = "NETWORK_UNAVAILABLE";
            answer = error;
        } else {
            try {
                answer = handler.handleRequest(currentAccount, dispatcher.request);
            } catch (Throwable e) {
                FileLog.e(e);
                TLRPC.TL_error error = new TLRPC.TL_error();
                error.code = 500;
                error.text = "INTERNAL_SERVER_ERROR";
                answer = error;
            }
        }
        if (dispatcher.quickAckDelegate != null) {
            dispatcher.quickAckDelegate.run();
        }
        long now = System.currentTimeMillis();
        lastPingTime = (int) (now - dispatcher.startTime);
        int dcId = handler != null ? handler.getDatacenterId() : DEFAULT_DATACENTER_ID;
        if (answer instanceof TLRPC.TL_error) {
            TLRPC.TL_error error = (TLRPC.TL_error) answer;
            dispatcher.run(0, error.code == 0 ? 400 : error.code, error.text, 0, now, 0, dcId);
        } else if (answer == null) {
            dispatcher.run(0, 400, "EMPTY_RESPONSE", 0, now, 0, dcId);
        } else {
            long handle = lastResponseHandle.incrementAndGet();
            responses.put(handle, answer);
            dispatcher.run(handle, 0, null, 0, now, 0, dcId);
        }
    }

    /**
     * Finishes one request: turns the response handle back into the answer and calls the
     * request's delegate, unless the request was cancelled meanwhile.
     */
    public static void handleRequestResult(ConnectionsManager connectionsManager, TLObject request, int requestId, long startTime,
            RequestDelegate requestDelegate, RequestDelegateTimestamp timestampDelegate,
            QuickAckDelegate quickAckDelegate, WriteToSocketDelegate writeToSocketDelegate,
            int connectionType, int options, boolean isImmediate, int extraFlags, long response, int errorCode, String errorText, int networkType,
            long timestamp, long messageId, int dcId) {
        TLObject resp = response != 0 ? responses.remove(response) : null;
        if (connectionsManager.pendingRequests.remove(requestId) == null) {
            return;
        }
        connectionsManager.unbindRequest(requestId);
        TLRPC.TL_error error = null;
        if (errorCode != 0) {
            error = new TLRPC.TL_error();
            error.code = errorCode;
            error.text = errorText;
            resp = null;
        } else if (resp != null) {
            resp.networkType = networkType;
        }
        try {
            if (requestDelegate != null) {
                requestDelegate.run(resp, error);
            } else if (timestampDelegate != null) {
                timestampDelegate.run(resp, error, timestamp);
            }
        } catch (Throwable e) {
            FileLog.e(e);
        }
    }

    public void cancelRequest(int token, boolean notifyServer) {
        pendingRequests.remove(token);
        unbindRequest(token);
    }

    public void bindRequestToGuid(int requestToken, int guid) {
        synchronized (requestsByGuids) {
            if (!pendingRequests.containsKey(requestToken)) {
                return;
            }
            ArrayList<Integer> requests = requestsByGuids.get(guid);
            if (requests == null) {
                requests = new ArrayList<>();
                requestsByGuids.put(guid, requests);
            }
            requests.add(requestToken);
            guidsByRequests.put(requestToken, guid);
        }
    }

    public void cancelRequestsForGuid(int guid) {
        ArrayList<Integer> requests;
        synchronized (requestsByGuids) {
            requests = requestsByGuids.remove(guid);
            if (requests != null) {
                for (Integer token : requests) {
                    guidsByRequests.remove(token);
                }
            }
        }
        if (requests != null) {
            for (Integer token : requests) {
                pendingRequests.remove(token);
            }
        }
    }

    private void unbindRequest(int requestToken) {
        synchronized (requestsByGuids) {
            Integer guid = guidsByRequests.remove(requestToken);
            if (guid != null) {
                ArrayList<Integer> requests = requestsByGuids.get(guid);
                if (requests != null) {
                    requests.remove((Integer) requestToken);
                    if (requests.isEmpty()) {
                        requestsByGuids.remove(guid);
                    }
                }
            }
        }
    }

    /** Server time in seconds. */
    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000) + timeDifference;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + timeDifference * 1000L;
    }

    public int getTimeDifference() {
        return timeDifference;
    }

    public int getConnectionState() {
        return getRequestHandler() != null ? ConnectionStateConnected : ConnectionStateWaitingForNetwork;
    }

    public int getRealConnectionState() {
        return getConnectionState();
    }

    public int getCurrentDatacenterId() {
        RequestHandler handler = getRequestHandler();
        return handler != null ? handler.getDatacenterId() : DEFAULT_DATACENTER_ID;
    }

    /** Looks for the server again if none was found yet. */
    public void checkConnection() {
        if (requestHandler == null) {
            handlerLookedUp = false;
            getRequestHandler();
        }
    }

    /** Re-reads the datacenter settings, which for the in-process server means finding it again. */
    public void updateDcSettings() {
        checkConnection();
    }

    /** Round trip of the account's last answered request in ms, or -1 before the first. */
    public static int native_getCurrentPingTime(int currentAccount) {
        return getInstance(currentAccount).lastPingTime;
    }

    /** sendRequestTyped to a given datacenter with request flags; this client reaches every datacenter through one connection. */
    public <T extends TLObject> int sendRequestTyped(TLMethod<T> object, Executor executor, Utilities.Callback2<T, TLRPC.TL_error> onResult, int datacenterId, int flags) {
        return sendRequestTyped(object, executor, onResult);
    }

    /**
     * The name of the string that describes the connection state for a title ("Connecting",
     * "ConnectingToProxy", "WaitingForNetwork", "Updating"), or null once connected.
     */
    public String getDisplayedText() {
        switch (getConnectionState()) {
            case ConnectionStateConnecting:
                return "Connecting";
            case ConnectionStateConnectingToProxy:
                return "ConnectingToProxy";
            case ConnectionStateWaitingForNetwork:
                return "WaitingForNetwork";
            case ConnectionStateUpdating:
                return "Updating";
            default:
                return null;
        }
    }

    /**
     * Drops what the account's connection has under way before a new sign-in (QR login): the
     * answers of pending requests are no longer delivered and their guid bindings go. The
     * in-process link holds no auth keys, so resetKeys has nothing more to forget.
     */
    public void cleanup(boolean resetKeys) {
        pendingRequests.clear();
        synchronized (requestsByGuids) {
            requestsByGuids.clear();
            guidsByRequests.clear();
        }
    }

    /**
     * Sends the following requests to datacenter datacenterId (a QR login token that another
     * datacenter issued is imported there). This client reaches every datacenter through its one
     * in-process link, so they already arrive there; the move is logged.
     */
    public void move_to_datacenter(int datacenterId) {
        FileLog.d("account " + currentAccount + " moves to datacenter " + datacenterId + " (one link reaches all)");
    }

    /** sendRequestTyped with request flags; this client sends every request the same way. */
    public <T extends TLObject> int sendRequestTyped(TLMethod<T> object, Executor executor, Utilities.Callback2<T, TLRPC.TL_error> onResult, int flags) {
        return sendRequestTyped(object, executor, onResult);
    }

    /** Updates the server sends unasked (a call's other side rang, answered or was busy): applied like the updates that answer a request. */
    public static void onUpdatesReceived(int account, TLObject updates) {
        if (updates instanceof TLRPC.Updates) {
            org.telegram.messenger.MessagesController.getInstance(account).processUpdates((TLRPC.Updates) updates, false);
        }
    }
}
