package org.telegram.messenger.voip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.VoIPFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The running one-to-one call. VoIPHelper starts it with the user to call; it asks the server for
 * the call (phone.requestCall), follows the call's states as the server sends them
 * (updatePhoneCall: the other side rings, answers or is busy), counts the duration from the
 * answer, keeps the microphone's mute and hangs up (phone.discardCall). Listeners hear each state
 * change; one call runs at a time (getSharedInstance).
 */
public class VoIPService extends Service implements VoIPServiceState {

    public static final int STATE_REQUESTING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_RINGING = 3;
    public static final int STATE_ESTABLISHED = 4;
    public static final int STATE_BUSY = 5;
    public static final int STATE_FAILED = 6;
    public static final int STATE_HANGING_UP = 10;
    public static final int STATE_ENDED = 11;

    public interface StateListener {
        void onStateChanged(int state);

        default void onAudioSettingsChanged() {
        }
    }

    private static VoIPService sharedInstance;

    private final ArrayList<StateListener> stateListeners = new ArrayList<>();
    private final HashSet<String> pendingRequests = new HashSet<>();
    private final AtomicInteger requestCounter = new AtomicInteger();
    private int currentAccount;
    private TLRPC.User user;
    private boolean videoCall;
    private TLRPC.PhoneCall privateCall;
    private int state;
    private long callStartTime;
    private boolean micMute;
    private Instance tgVoip;
    private int videoState = Instance.VIDEO_STATE_INACTIVE;
    /** The other side's video, as the media engine reports it (its stand-in sends none). */
    private int remoteVideoState = Instance.VIDEO_STATE_INACTIVE;
    /** The group call this service runs; null in a one-to-one call. */
    public ChatObject.Call groupCall;

    public static VoIPService getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sharedInstance != null || intent == null) {
            return START_NOT_STICKY;
        }
        currentAccount = intent.getIntExtra("account", 0);
        if (intent.getLongExtra("chat_id", 0) != 0) {
            return startGroupCall(intent.getLongExtra("chat_id", 0), intent.getBooleanExtra("createGroupCall", false));
        }
        user = MessagesController.getInstance(currentAccount).getUser(intent.getLongExtra("user_id", 0));
        videoCall = intent.getBooleanExtra("video_call", false);
        if (user == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        sharedInstance = this;
        setState(STATE_REQUESTING);
        TLRPC.TL_phone_requestCall req = new TLRPC.TL_phone_requestCall();
        req.user_id = MessagesController.getInstance(currentAccount).getInputUser(user);
        req.video = videoCall;
        req.random_id = Utilities.random.nextInt();
        send(req, "phone.requestCall");
        VoIPFragment.show(LaunchActivity.instance, currentAccount);
        return START_NOT_STICKY;
    }

    private void send(TLObject req, String endpoint) {
        pendingRequests.add(endpoint);
        long callId = privateCall != null ? privateCall.id : 0;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new VoipServiceRequestDelegate(this, callId, pendingRequests, requestCounter, requestCounter.incrementAndGet(), endpoint));
    }

    /** The answer to a request the service sent (VoipServiceRequestDelegate), handled on the UI thread. */
    public static void onRequestResponse(VoIPService service, long callId, HashSet pendingRequests, AtomicInteger pendingCounter, int attempt, String endpoint, TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            pendingRequests.remove(endpoint);
            if (error != null) {
                service.callFailed(error);
            } else if (response instanceof TLRPC.TL_phone_phoneCall) {
                TLRPC.TL_phone_phoneCall res = (TLRPC.TL_phone_phoneCall) response;
                MessagesController.getInstance(service.currentAccount).putUsers(res.users, false);
                service.onPhoneCall(res.phone_call);
            } else if (response instanceof TLRPC.Updates) {
                // the hang-up's answer: the call's service message and its end
                MessagesController.getInstance(service.currentAccount).processUpdates((TLRPC.Updates) response, false);
                service.onGroupCallRequestDone(endpoint, (TLRPC.Updates) response);
            }
        });
    }

    /** A call's new state pushed by the server (updatePhoneCall); calls other than the running one are left alone. */
    public static void onPhoneCallUpdate(int account, TLRPC.PhoneCall call) {
        VoIPService service = sharedInstance;
        if (service != null && service.currentAccount == account && service.privateCall != null && call != null && service.privateCall.id == call.id) {
            service.onPhoneCall(call);
        }
    }

    private void onPhoneCall(TLRPC.PhoneCall call) {
        if (state == STATE_ENDED || state == STATE_BUSY || state == STATE_FAILED) {
            return;
        }
        boolean wasRequesting = privateCall == null;
        privateCall = call;
        if (wasRequesting && state == STATE_HANGING_UP && !(call instanceof TLRPC.TL_phoneCallDiscarded)) {
            // hung up while the call was being requested: discard it now that the server made it
            state = STATE_WAITING;
            hangUp();
            return;
        }
        if (call instanceof TLRPC.TL_phoneCallWaiting) {
            if (state != STATE_HANGING_UP) {
                setState(call.receive_date != 0 ? STATE_RINGING : STATE_WAITING);
            }
        } else if (call instanceof TLRPC.TL_phoneCall) {
            if (state != STATE_HANGING_UP && state != STATE_ESTABLISHED) {
                callStartTime = SystemClock.elapsedRealtime();
                tgVoip = Instance.makeInstance();
                tgVoip.setMuteMicrophone(micMute);
                setState(STATE_ESTABLISHED);
            }
        } else if (call instanceof TLRPC.TL_phoneCallDiscarded) {
            finish(call.reason instanceof TLRPC.TL_phoneCallDiscardReasonBusy ? STATE_BUSY : STATE_ENDED);
        }
    }

    private void callFailed(TLRPC.TL_error error) {
        finish(STATE_FAILED);
    }

    private void finish(int endState) {
        if (tgVoip != null) {
            tgVoip.stop();
            tgVoip = null;
        }
        setState(endState);
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        if (chat != null) {
            // the group call's bubble and picture-in-picture go with it
            org.telegram.ui.Components.GroupCallPip.updateVisibility(LaunchActivity.instance);
        }
        stopSelf();
    }

    private void setState(int newState) {
        state = newState;
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(newState);
        }
    }

    public void registerStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** Ends the call: a call the server made is discarded there (its duration counted from the answer); one still being requested is discarded when the server answers. */
    public void hangUp() {
        if (state == STATE_HANGING_UP || state == STATE_ENDED || state == STATE_BUSY || state == STATE_FAILED) {
            return;
        }
        if (groupCall != null && state == STATE_ESTABLISHED) {
            setState(STATE_HANGING_UP);
            TLRPC.TL_phone_leaveGroupCall req = new TLRPC.TL_phone_leaveGroupCall();
            req.call = groupCall.getInputGroupCall();
            send(req, "phone.leaveGroupCall");
            return;
        }
        if (privateCall == null) {
            if (chat == null) {
                // the call is discarded once the server's answer brings it
                setState(STATE_HANGING_UP);
                return;
            }
            finish(STATE_ENDED);
            return;
        }
        boolean established = state == STATE_ESTABLISHED;
        setState(STATE_HANGING_UP);
        TLRPC.TL_phone_discardCall req = new TLRPC.TL_phone_discardCall();
        req.peer = new TLRPC.TL_inputPhoneCall();
        req.peer.id = privateCall.id;
        req.peer.access_hash = privateCall.access_hash;
        req.duration = established ? (int) (getCallDuration() / 1000) : 0;
        req.reason = new TLRPC.TL_phoneCallDiscardReasonHangup();
        req.video = videoCall;
        send(req, "phone.discardCall");
    }

    public boolean isHangingUp() {
        return state == STATE_HANGING_UP;
    }

    @Override
    public int getCallState() {
        return state;
    }

    /** Milliseconds since the other side answered; 0 before that. */
    @Override
    public long getCallDuration() {
        return callStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - callStartTime;
    }

    public boolean isMicMute() {
        return micMute;
    }

    public void setMicMute(boolean mute, boolean hold, boolean send) {
        if (micMute == mute) {
            return;
        }
        micMute = mute;
        if (tgVoip != null) {
            tgVoip.setMuteMicrophone(mute);
        }
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onAudioSettingsChanged();
        }
    }

    public TLRPC.User getPeerUser() {
        return user;
    }

    public int getAccount() {
        return currentAccount;
    }

    public long getSelfId() {
        return UserConfig.getInstance(currentAccount).getClientUserId();
    }

    /** In a group call: an admin muted this user, who can't unmute alone. */
    public boolean mutedByAdmin() {
        TLRPC.GroupCallParticipant self = groupCall != null ? groupCall.participants.get(getSelfId()) : null;
        return self != null && self.muted && !self.can_self_unmute;
    }

    /** Changes a group call participant: mute, raise hand (the own one); then onComplete. */
    public void editCallMember(TLObject object, Boolean mute, Boolean muteVideo, Integer volume, Boolean raiseHand, Runnable onComplete) {
        long id = object instanceof TLRPC.User ? ((TLRPC.User) object).id : object instanceof TLRPC.Chat ? -((TLRPC.Chat) object).id : 0;
        TLRPC.GroupCallParticipant participant = groupCall != null ? groupCall.participants.get(id) : null;
        if (participant == null) {
            return;
        }
        if (mute != null) {
            participant.muted = mute;
        }
        if (raiseHand != null) {
            participant.raise_hand_rating = raiseHand ? System.currentTimeMillis() : 0;
        }
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onAudioSettingsChanged();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /** The own camera's (or screen's) video state. */
    public int getVideoState(boolean screencast) {
        return screencast ? Instance.VIDEO_STATE_INACTIVE : videoState;
    }

    public void setVideoState(boolean screencast, int state) {
        if (screencast || videoState == state) {
            return;
        }
        videoState = state;
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onAudioSettingsChanged();
        }
    }

    public int getRemoteVideoState() {
        return remoteVideoState;
    }

    /** Brings up the camera for the call (the media engine's stand-in has none, so no frames come). */
    public void createCaptureDevice(boolean screencast) {
        if (!screencast && tgVoip != null) {
            tgVoip.setVideoCapture(true);
        }
    }

    /** Turns the running call into a video call. */
    public void requestVideoCall(boolean screencast) {
        if (!screencast) {
            videoCall = true;
        }
    }

    /** The chat whose group call this service runs; null in a one-to-one call. */
    private TLRPC.Chat chat;

    /**
     * Starts the chat's group call (createCall: a new one, phone.createGroupCall) and joins it
     * (phone.joinGroupCall) once it is loaded; a chat without a running call, or one that ended,
     * fails the call.
     */
    private int startGroupCall(long chatId, boolean createCall) {
        chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        if (chat == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        sharedInstance = this;
        setState(STATE_REQUESTING);
        org.telegram.ui.GroupCallActivity.create(LaunchActivity.instance, org.telegram.messenger.AccountInstance.getInstance(currentAccount), null, null, false, null);
        if (createCall) {
            TLRPC.TL_phone_createGroupCall req = new TLRPC.TL_phone_createGroupCall();
            req.peer = MessagesController.getInstance(currentAccount).getInputPeer(-chatId);
            req.random_id = Utilities.random.nextInt();
            send(req, "phone.createGroupCall");
        } else {
            MessagesController.getInstance(currentAccount).getGroupCall(chatId, true, this::joinGroupCall);
        }
        return START_NOT_STICKY;
    }

    private void joinGroupCall() {
        if (state != STATE_REQUESTING) {
            return;
        }
        groupCall = MessagesController.getInstance(currentAccount).getGroupCall(chat.id, false);
        if (groupCall == null) {
            finish(STATE_FAILED);
            return;
        }
        TLRPC.TL_phone_joinGroupCall req = new TLRPC.TL_phone_joinGroupCall();
        req.call = groupCall.getInputGroupCall();
        req.join_as = MessagesController.getInstance(currentAccount).getInputPeer(getSelfId());
        req.muted = micMute;
        send(req, "phone.joinGroupCall");
    }

    /** A group-call request's answer: the call made is loaded and joined; joined, the call runs; left, it ends. */
    private void onGroupCallRequestDone(String endpoint, TLRPC.Updates updates) {
        if ("phone.createGroupCall".equals(endpoint)) {
            MessagesController.getInstance(currentAccount).getGroupCall(chat.id, true, this::joinGroupCall);
        } else if ("phone.joinGroupCall".equals(endpoint) && state == STATE_REQUESTING) {
            callStartTime = SystemClock.elapsedRealtime();
            tgVoip = Instance.makeInstance();
            tgVoip.setMuteMicrophone(micMute);
            setState(STATE_ESTABLISHED);
        } else if ("phone.leaveGroupCall".equals(endpoint)) {
            finish(STATE_ENDED);
        }
    }

    /** A change pushed for a group call: the running one ending ends this service. */
    public static void onGroupCallUpdate(int account, ChatObject.Call call) {
        VoIPService service = sharedInstance;
        if (service != null && service.currentAccount == account && service.groupCall == call && call.isEnded()) {
            service.finish(STATE_ENDED);
        }
    }

    public TLRPC.Chat getChat() {
        return chat;
    }

    /** The connection dropped and the media engine reconnects. */
    public static final int STATE_RECONNECTING = 7;

    /** The own camera is the front one (its preview is mirrored). */
    private boolean frontFaceCamera = true;
    /** Sinks for the own camera's frames, and for each participant's video by its endpoint. */
    private final ArrayList<org.webrtc.VideoSink> extraLocalSinks = new ArrayList<>();
    private final java.util.HashMap<String, ArrayList<org.webrtc.VideoSink>> extraRemoteSinks = new java.util.HashMap<>();

    public boolean isFrontFaceCamera() {
        return frontFaceCamera;
    }

    /** The own video sent is the screen, not the camera. */
    public boolean isScreencast() {
        return getVideoState(true) == Instance.VIDEO_STATE_ACTIVE;
    }

    public void addExtraLocalSink(org.webrtc.VideoSink sink) {
        if (!extraLocalSinks.contains(sink)) {
            extraLocalSinks.add(sink);
        }
    }

    public void removeExtraLocalSink(org.webrtc.VideoSink sink) {
        extraLocalSinks.remove(sink);
    }

    /** Sends a participant's camera (or screen) video to one more sink; false when it sends no such video. */
    public boolean addExtraRemoteSink(TLRPC.GroupCallParticipant participant, boolean presentation, org.webrtc.VideoSink sink) {
        String endpoint = participant == null ? null : presentation ? participant.presentationEndpoint : participant.videoEndpoint;
        if (endpoint == null || groupCall == null) {
            return false;
        }
        ArrayList<org.webrtc.VideoSink> sinks = extraRemoteSinks.get(endpoint);
        if (sinks == null) {
            extraRemoteSinks.put(endpoint, sinks = new ArrayList<>());
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
        return true;
    }

    public void removeExtraRemoteSink(TLRPC.GroupCallParticipant participant, boolean presentation, org.webrtc.VideoSink sink) {
        String endpoint = participant == null ? null : presentation ? participant.presentationEndpoint : participant.videoEndpoint;
        ArrayList<org.webrtc.VideoSink> sinks = endpoint != null ? extraRemoteSinks.get(endpoint) : null;
        if (sinks != null) {
            sinks.remove(sink);
            if (sinks.isEmpty()) {
                extraRemoteSinks.remove(endpoint);
            }
        }
    }
}
