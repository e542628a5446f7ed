package org.telegram.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The group call's screen, a sheet over the chat: the chat's title, the participants with their
 * mute state, and the mute and leave buttons. It opens when the call service joins a group call
 * and closes when the call ends; closed while the call runs, the call goes on in its
 * picture-in-picture (GroupCallPipContent).
 */
public class GroupCallActivity extends BottomSheet implements NotificationCenter.NotificationCenterDelegate, VoIPService.StateListener {

    /** The open screen, if any, and whether it shows (not hidden behind the call's picture-in-picture). */
    public static GroupCallActivity groupCallInstance;
    public static boolean groupCallUiVisible;

    private final LinearLayout participantsList;
    private final TextView statusText;
    private final TextView muteButton;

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

    /** Opens the running group call's screen over the activity, unless it already shows. */
    public static void create(LaunchActivity activity, int account) {
        VoIPService service = VoIPService.getSharedInstance();
        if (groupCallInstance != null || activity == null || service == null || service.getChat() == null) {
            return;
        }
        groupCallInstance = new GroupCallActivity(activity, account);
        groupCallInstance.show();
        groupCallUiVisible = true;
    }

    private GroupCallActivity(Context context, int account) {
        super(context, false);
        currentAccount = account;
        VoIPService service = VoIPService.getSharedInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = text(context, 20);
        titleText.setText(service.getChat().title);
        statusText = text(context, 14);
        participantsList = new LinearLayout(context);
        participantsList.setOrientation(LinearLayout.VERTICAL);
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
        if (service == null) {
            return;
        }
        ChatObject.Call call = service.groupCall;
        participantsList.removeAllViews();
        if (call != null && service.getCallState() == VoIPService.STATE_ESTABLISHED) {
            statusText.setText(LocaleController.formatPluralString("Participants", call.sortedParticipants.size()));
            for (TLRPC.GroupCallParticipant participant : call.sortedParticipants) {
                long id = MessageObject.getPeerId(participant.peer);
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(id);
                TextView row = text(getContext(), 16);
                String state = LocaleController.getString(participant.muted ? R.string.VoipGroupMuted : R.string.VoipGroupListening);
                row.setText((user != null ? UserObject.getUserName(user) : "") + " · " + state);
                participantsList.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            }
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
    }
}
