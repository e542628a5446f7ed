package org.telegram.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import launch.ILaunchActivity;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.GroupCallPip;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The group call's screen, a sheet over the chat: the chat's title, the participants with their
 * mute state, and the mute and leave buttons. It opens when the call service joins a group call
 * and closes when the call ends; closed while the call runs, the call goes on in its floating
 * bubble (GroupCallPip) and picture-in-picture (GroupCallPipContent). A participant's row opens
 * the participant's profile.
 */
public class GroupCallActivity extends BottomSheet implements NotificationCenter.NotificationCenterDelegate, VoIPService.StateListener {

    /** The open screen, if any, and whether it shows (not hidden behind the call's picture-in-picture). */
    public static GroupCallActivity groupCallInstance;
    public static boolean groupCallUiVisible;

    private final RecyclerListView participantsList;
    private final TextView statusText;
    private final TextView muteButton;
    /** The participant list's reloads (phone.getGroupParticipants): which are out, and the latest one's number. */
    private final HashSet<String> pendingRequests = new HashSet<>();
    private final AtomicInteger requestCounter = new AtomicInteger();
    private boolean callRunning;
    private final Activity parentActivity;

    /** Leaves the running call; onLeave runs once it is left. */
    public static void onLeaveClick(Context context, Runnable onLeave, boolean fromOverlayWindow, boolean discard) {
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.hangUp();
        }
        if (onLeave != null) {
            onLeave.run();
        }
    }

    /**
     * Opens the running group call's screen over the launch activity, unless it already shows (the
     * account joins as itself: scheduleChat, scheduleJoinAsPeer, hasFewPeers and scheduledHash,
     * for a call planned ahead, are not used).
     */
    public static void create(ILaunchActivity launchActivity, AccountInstance account, TLRPC.Chat scheduleChat, TLRPC.InputPeer scheduleJoinAsPeer, boolean hasFewPeers, String scheduledHash) {
        VoIPService service = VoIPService.getSharedInstance();
        Activity activity = launchActivity != null ? launchActivity.getActivity() : null;
        if (groupCallInstance != null || activity == null || service == null || service.getChat() == null) {
            return;
        }
        groupCallInstance = new GroupCallActivity(activity, account.getCurrentAccount());
        groupCallInstance.show();
        groupCallUiVisible = true;
        GroupCallPip.updateVisibility(activity);
    }

    private GroupCallActivity(Context context, int account) {
        super(context, false);
        currentAccount = account;
        parentActivity = context instanceof Activity ? (Activity) context : LaunchActivity.instance;
        VoIPService service = VoIPService.getSharedInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = text(context, 20);
        titleText.setText(service.getChat().title);
        statusText = text(context, 14);
        participantsList = new RecyclerListView(context);
        participantsList.setLayoutManager(new LinearLayoutManager(context));
        participantsList.setAdapter(new ParticipantsAdapter());
        layout.addView(titleText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));
        layout.addView(statusText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 12));
        layout.addView(participantsList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        muteButton = text(context, 16);
        muteButton.setOnClickListener(v -> {
            VoIPService s = VoIPService.getSharedInstance();
            if (s != null && !s.mutedByAdmin()) {
                s.setMicMute(!s.isMicMute(), false, true);
                s.editCallMember(MessagesController.getInstance(currentAccount).getUser(s.getSelfId()), s.isMicMute(), null, null, null, null);
                ValueAnimator bounce = ValueAnimator.ofFloat(0f, 1f).setDuration(MUTE_BOUNCE_MS);
                bounce.addUpdateListener(new GroupCallAnimatorListener(this, 1f, 0.9f, 1f, MUTE_BOUNCE_MS));
                bounce.start();
            }
        });
        TextView leaveButton = text(context, 16);
        leaveButton.setText(LocaleController.getString(R.string.VoipGroupLeave));
        leaveButton.setBackgroundColor(0xfff4445c);
        leaveButton.setOnClickListener(v -> onLeaveClick(getContext(), null, false, false));
        buttons.addView(muteButton, LayoutHelper.createLinear(0, 48, 1f, 16, 16, 8, 16));
        buttons.addView(leaveButton, LayoutHelper.createLinear(0, 48, 1f, 8, 16, 16, 16));
        layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        layout.setBackgroundColor(0xff1b1f23);
        setCustomView(layout);

        service.registerStateListener(this);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.groupCallUpdated);
        update();
        if (service.getCallState() == VoIPService.STATE_ESTABLISHED) {
            onCallRunning(true);
        }
    }

    /** The joined call's rows answer taps; a sheet opened on a call already running reloads its participants. */
    private void onCallRunning(boolean reload) {
        VoIPService service = VoIPService.getSharedInstance();
        if (service == null || service.groupCall == null || callRunning) {
            return;
        }
        callRunning = true;
        participantsList.setOnItemClickListener(new GroupCallItemClickListener(this, parentActivity, service.groupCall));
        if (reload) {
            loadParticipants(service.groupCall);
        }
        org.telegram.ui.Components.voip.GroupCallPipContent.update();
    }

    private static TextView text(Context context, int size) {
        TextView view = new TextView(context);
        view.setTextColor(0xffffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        return view;
    }

    /** Lists the participants, each with its mute state, and sets the call's state and the mute button. */
    private void update() {
        VoIPService service = VoIPService.getSharedInstance();
        if (service == null || paused) {
            return;
        }
        ChatObject.Call call = service.groupCall;
        participantsList.getAdapter().notifyDataSetChanged();
        if (call != null && service.getCallState() == VoIPService.STATE_ESTABLISHED) {
            statusText.setText(LocaleController.formatPluralString("Participants", call.sortedParticipants.size()));
        } else {
            statusText.setText(LocaleController.getString(R.string.VoipRequesting));
        }
        muteButton.setText(LocaleController.getString(service.isMicMute() ? R.string.VoipUnmute : R.string.VoipMute));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.groupCallUpdated) {
            update();
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state == VoIPService.STATE_ENDED || state == VoIPService.STATE_FAILED) {
            dismiss();
        } else {
            if (state == VoIPService.STATE_ESTABLISHED) {
                onCallRunning(false);
            }
            update();
        }
    }

    @Override
    public void onAudioSettingsChanged() {
        update();
    }

    @Override
    public void dismissInternal() {
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.unregisterStateListener(this);
        }
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.groupCallUpdated);
        if (groupCallInstance == this) {
            groupCallInstance = null;
            groupCallUiVisible = false;
        }
        super.dismissInternal();
        // closed while the call runs: the call goes on in its bubble
        GroupCallPip.updateVisibility(parentActivity);
    }

    private static final int MUTE_BOUNCE_MS = 200;

    /** The listed participants: the call's, once it runs. */
    private static java.util.List<TLRPC.GroupCallParticipant> listed() {
        VoIPService service = VoIPService.getSharedInstance();
        return service != null && service.groupCall != null && service.getCallState() == VoIPService.STATE_ESTABLISHED
                ? service.groupCall.sortedParticipants : java.util.Collections.emptyList();
    }

    private class ParticipantsAdapter extends RecyclerListView.SelectionAdapter {
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return listed().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = text(parent.getContext(), 16);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(row);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.GroupCallParticipant participant = listed().get(position);
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(MessageObject.getPeerId(participant.peer));
            String state = LocaleController.getString(participant.muted ? R.string.VoipGroupMuted : R.string.VoipGroupListening);
            ((TextView) holder.itemView).setText((user != null ? UserObject.getUserName(user) : "") + " · " + state);
        }
    }

    /** A participant's row was tapped: the sheet closes (the call goes on in its bubble) and the participant's profile opens. */
    public static void onListItemClick(GroupCallActivity sheet, Activity parentActivity, ChatObject.Call groupCall, View view, int position, float x, float y) {
        if (position < 0 || position >= groupCall.sortedParticipants.size() || !(parentActivity instanceof LaunchActivity)) {
            return;
        }
        long peerId = MessageObject.getPeerId(groupCall.sortedParticipants.get(position).peer);
        sheet.dismiss();
        ((LaunchActivity) parentActivity).presentFragment(ProfileActivity.of(peerId));
    }

    /** Reloads the call's participants from the server (phone.getGroupParticipants). */
    private void loadParticipants(ChatObject.Call groupCall) {
        String reason = "phone.getGroupParticipants";
        TLRPC.TL_phone_getGroupParticipants req = new TLRPC.TL_phone_getGroupParticipants();
        req.calls.add(groupCall.getInputGroupCall());
        req.limit = 100;
        pendingRequests.add(reason);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new GroupCallRequestDelegate(this, groupCall.call.id, pendingRequests, requestCounter, requestCounter.incrementAndGet(), groupCall, reason));
    }

    /**
     * The participants' answer: the list as the server has it replaces the call's, unless the call
     * changed meanwhile, a later reload was sent (only the latest counts) or the sheet closed.
     */
    public static void onCallRequestDone(GroupCallActivity sheet, long callId, HashSet pendingIds, AtomicInteger pendingCount, int attempt, ChatObject.Call groupCall, String reason, TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            pendingIds.remove(reason);
            if (error != null || !(response instanceof TLRPC.TL_phone_groupParticipants) || attempt != pendingCount.get()
                    || groupCall.call == null || groupCall.call.id != callId || groupCallInstance != sheet) {
                return;
            }
            TLRPC.TL_phone_groupParticipants res = (TLRPC.TL_phone_groupParticipants) response;
            MessagesController.getInstance(sheet.currentAccount).putUsers(res.users, false);
            MessagesController.getInstance(sheet.currentAccount).putChats(res.chats, false);
            groupCall.participants.clear();
            groupCall.sortedParticipants.clear();
            for (TLRPC.GroupCallParticipant participant : res.participants) {
                groupCall.participants.put(MessageObject.getPeerId(participant.peer), participant);
                groupCall.sortedParticipants.add(participant);
            }
            groupCall.updateVisibleVideoParticipants();
            sheet.update();
        });
    }

    /** A frame of the mute button's bounce: its scale goes from fromValue to midValue in the first half of durationMs, then to toValue. */
    public static void onAnimatorUpdate(GroupCallActivity sheet, float fromValue, float midValue, float toValue, int durationMs, ValueAnimator animator) {
        float half = durationMs / 2f;
        float time = Math.min(animator.getCurrentPlayTime(), durationMs);
        float scale = time < half ? fromValue + (midValue - fromValue) * (time / half) : midValue + (toValue - midValue) * ((time - half) / half);
        sheet.muteButton.setScaleX(scale);
        sheet.muteButton.setScaleY(scale);
    }

    /** The video shown full size in the sheet: none, the sheet lists the participants only. */
    public ChatObject.VideoParticipant getFullscreenVideoParticipant() {
        return null;
    }

    /** The call is a channel's live stream (RTMP), not a voice chat. */
    public boolean isRtmpStream() {
        VoIPService service = VoIPService.getSharedInstance();
        return service != null && service.groupCall != null && service.groupCall.call != null && service.groupCall.call.rtmp_stream;
    }

    private boolean paused;

    /** The sheet is hidden behind the system's picture-in-picture: it stops following the call until resumed. */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        if (paused) {
            paused = false;
            update();
        }
    }
}
