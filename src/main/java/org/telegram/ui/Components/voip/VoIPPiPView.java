package org.telegram.ui.Components.voip;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.VoIPFragment;

/**
 * The running call's small floating window, shown over the app's screens once the call screen is
 * left while the call goes on: the other side's avatar (its video when it sends any) and name. A
 * tap opens the call screen again; it goes away when the call ends.
 */
public class VoIPPiPView extends FrameLayout implements VoIPService.StateListener {

    private static VoIPPiPView instance;

    public final VoIPTextureView callingUserTextureView;
    private final Activity activity;
    private final int currentAccount;

    public static VoIPPiPView getInstance() {
        return instance;
    }

    /** Shows the window in the activity for the running call, unless it already shows. */
    public static void show(Activity activity, int account) {
        VoIPService service = VoIPService.getSharedInstance();
        if (instance != null || activity == null || service == null) {
            return;
        }
        instance = new VoIPPiPView(activity, account, service);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtilities.dp(110), AndroidUtilities.dp(150), Gravity.TOP | Gravity.END);
        params.topMargin = AndroidUtilities.dp(64);
        params.rightMargin = AndroidUtilities.dp(12);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(instance, params);
        service.registerStateListener(instance);
        VoIPPipContent.update();
    }

    public static void finish() {
        VoIPPiPView view = instance;
        if (view == null) {
            return;
        }
        instance = null;
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.unregisterStateListener(view);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        VoIPPipContent.update();
    }

    private VoIPPiPView(Activity activity, int account, VoIPService service) {
        super(activity);
        this.activity = activity;
        this.currentAccount = account;
        setBackgroundColor(0xff1b1f23);
        setElevation(AndroidUtilities.dp(4));
        CallPipAvatarView avatarView = new CallPipAvatarView(activity);
        avatarView.setPeer(account, service.getPeerUser());
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        callingUserTextureView = new VoIPTextureView(activity, false, true, false, false);
        callingUserTextureView.setVisibility(View.GONE);
        addView(callingUserTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView name = new TextView(activity);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setText(UserObject.getFirstName(service.getPeerUser()));
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(v -> {
            finish();
            VoIPFragment.show(this.activity, currentAccount);
        });
    }

    /** The window is drawn inside the app, not over other apps. */
    public boolean isOverlay() {
        return false;
    }

    /** The system's picture-in-picture takes the call over: this window hides meanwhile. */
    public void enterSystemPip(View target) {
        setVisibility(View.INVISIBLE);
    }

    public void exitSystemPip() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateChanged(int state) {
        if (state == VoIPService.STATE_ENDED || state == VoIPService.STATE_BUSY || state == VoIPService.STATE_FAILED) {
            finish();
        }
    }
}
