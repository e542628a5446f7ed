package org.telegram.ui.Components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.GroupCallActivity;
import org.telegram.ui.LaunchActivity;

/**
 * The running group call's floating bubble over the app's screens while the call's sheet is
 * closed: the chat's avatar and title. A tap opens the sheet again. It goes away while the sheet
 * shows, while the system's picture-in-picture holds the call, and when the call ends. Each change
 * is told to the call's picture-in-picture content (GroupCallPipContent).
 */
public class GroupCallPip extends FrameLayout implements VoIPService.StateListener {

    private static GroupCallPip instance;

    private final int currentAccount;

    public static GroupCallPip getInstance() {
        return instance;
    }

    /** Shows or removes the bubble as the call and its sheet now stand. */
    public static void updateVisibility(Context context) {
        VoIPService service = VoIPService.getSharedInstance();
        boolean show = service != null && service.getChat() != null && service.getCallState() != VoIPService.STATE_ENDED
                && service.getCallState() != VoIPService.STATE_FAILED && !service.isHangingUp()
                && !GroupCallActivity.groupCallUiVisible && !org.telegram.ui.Components.voip.GroupCallPipContent.isInSystemPip();
        Activity activity = context instanceof Activity ? (Activity) context : LaunchActivity.instance;
        boolean changed = true;
        if (show && instance == null && activity != null) {
            instance = new GroupCallPip(activity, service.getAccount(), service.getChat());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtilities.dp(72), AndroidUtilities.dp(92), Gravity.TOP | Gravity.END);
            params.topMargin = AndroidUtilities.dp(64);
            params.rightMargin = AndroidUtilities.dp(12);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(instance, params);
            service.registerStateListener(instance);
        } else if (!show && instance != null) {
            GroupCallPip view = instance;
            instance = null;
            if (service != null) {
                service.unregisterStateListener(view);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            changed = false;
        }
        org.telegram.ui.Components.voip.GroupCallPipContent.update();
        if (changed) {
            org.telegram.ui.Components.voip.GroupCallPipContent.onBubbleChanged();
        }
    }

    private GroupCallPip(Activity activity, int account, TLRPC.Chat chat) {
        super(activity);
        currentAccount = account;
        BackupImageView avatar = new BackupImageView(activity);
        avatar.setRoundRadius(AndroidUtilities.dp(28));
        avatar.setForUserOrChat(chat, new AvatarDrawable());
        addView(avatar, LayoutHelper.createFrame(56, 56, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setText(chat.title);
        addView(title, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 4, 0, 4, 4));
        setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(12), 0xff1b1f23));
        setElevation(AndroidUtilities.dp(4));
        setOnClickListener(v -> {
            if (activity instanceof LaunchActivity) {
                GroupCallActivity.create((LaunchActivity) activity, org.telegram.messenger.AccountInstance.getInstance(currentAccount), null, null, false, null);
            }
        });
    }

    /** The bubble is drawn inside the app, not over other apps. */
    public boolean isOverlay() {
        return false;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == VoIPService.STATE_ENDED || state == VoIPService.STATE_FAILED || state == VoIPService.STATE_HANGING_UP) {
            updateVisibility(getContext());
        }
    }
}
