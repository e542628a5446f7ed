package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.voip.VoIPPiPView;
import org.telegram.ui.Components.voip.VoIPPipContent;

/**
 * The one-to-one call's screen: the other side's name, the call's state (then its running
 * duration), and the mute and end buttons. It opens when the call starts and closes when the call
 * ends, back in the chat; left while the call runs (back), the call goes on in its floating
 * window (VoIPPiPView), whose tap opens this screen again.
 */
public class VoIPFragment extends BaseFragment implements VoIPService.StateListener {

    private static VoIPFragment instance;

    private TextView nameText;
    private TextView statusText;
    private TextView muteButton;
    private View callingUserVideoView;
    private boolean closed;

    private final Runnable durationTick = new Runnable() {
        @Override
        public void run() {
            updateStatus();
            AndroidUtilities.runOnUIThread(this, 1000);
        }
    };

    public static VoIPFragment getInstance() {
        return instance;
    }

    /** Opens the running call's screen on the activity's stack, unless it already shows. */
    public static void show(Activity activity, int account) {
        if (instance != null || !(activity instanceof LaunchActivity) || VoIPService.getSharedInstance() == null) {
            return;
        }
        VoIPFragment fragment = new VoIPFragment();
        fragment.currentAccount = account;
        ((LaunchActivity) activity).presentFragment(fragment, false, true);
    }

    @Override
    public boolean onFragmentCreate() {
        VoIPService service = VoIPService.getSharedInstance();
        if (service == null) {
            return false;
        }
        VoIPPiPView.finish();
        instance = this;
        service.registerStateListener(this);
        VoIPPipContent.update();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setAddToContainer(false);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(0xff1b1f23);
        // no video flows (the media engine is a stand-in): the other side's video area stays empty
        callingUserVideoView = new View(context);
        frame.addView(callingUserVideoView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        nameText = text(context, 24);
        statusText = text(context, 15);
        header.addView(nameText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        header.addView(statusText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
        frame.addView(header, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 120, 0, 0));

        LinearLayout buttons = new LinearLayout(context);
        muteButton = text(context, 16);
        muteButton.setOnClickListener(v -> {
            VoIPService service = VoIPService.getSharedInstance();
            if (service != null) {
                service.setMicMute(!service.isMicMute(), false, true);
            }
        });
        TextView endButton = text(context, 16);
        endButton.setText(LocaleController.getString(R.string.VoipEndCall));
        endButton.setBackgroundColor(0xfff4445c);
        endButton.setOnClickListener(v -> {
            VoIPService service = VoIPService.getSharedInstance();
            if (service != null) {
                service.hangUp();
            } else {
                closeWithoutPip();
            }
        });
        buttons.addView(muteButton, LayoutHelper.createLinear(0, 56, 1f, 16, 0, 8, 0));
        buttons.addView(endButton, LayoutHelper.createLinear(0, 56, 1f, 8, 0, 16, 0));
        frame.addView(buttons, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 0, 48));

        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            nameText.setText(UserObject.getUserName(service.getPeerUser()));
        }
        updateStatus();
        onAudioSettingsChanged();
        AndroidUtilities.runOnUIThread(durationTick, 1000);
        fragmentView = frame;
        return frame;
    }

    private static TextView text(Context context, int size) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void updateStatus() {
        VoIPService service = VoIPService.getSharedInstance();
        if (statusText != null && service != null) {
            statusText.setText(statusText(service.getCallState(), service.getCallDuration()));
        }
    }

    /** The state line: what the call waits for, its running time once answered, or how it ended. */
    static String statusText(int state, long durationMs) {
        switch (state) {
            case VoIPService.STATE_REQUESTING:
                return LocaleController.getString(R.string.VoipRequesting);
            case VoIPService.STATE_WAITING:
                return LocaleController.getString(R.string.VoipWaiting);
            case VoIPService.STATE_RINGING:
                return LocaleController.getString(R.string.VoipRinging);
            case VoIPService.STATE_ESTABLISHED:
                return AndroidUtilities.formatDuration((int) (durationMs / 1000), false);
            case VoIPService.STATE_BUSY:
                return LocaleController.getString(R.string.VoipBusy);
            case VoIPService.STATE_FAILED:
                return LocaleController.getString(R.string.VoipFailed);
            case VoIPService.STATE_HANGING_UP:
                return LocaleController.getString(R.string.VoipHangingUp);
            default:
                return LocaleController.getString(R.string.VoipCallEnded);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (statusText != null) {
            statusText.setText(statusText(state, 0));
        }
        if (state == VoIPService.STATE_ENDED || state == VoIPService.STATE_BUSY || state == VoIPService.STATE_FAILED) {
            // the end shows a moment, then the chat is back
            AndroidUtilities.cancelRunOnUIThread(durationTick);
            AndroidUtilities.runOnUIThread(this::closeWithoutPip, state == VoIPService.STATE_ENDED ? 500 : 1500);
        }
    }

    @Override
    public void onAudioSettingsChanged() {
        VoIPService service = VoIPService.getSharedInstance();
        if (muteButton != null) {
            muteButton.setText(LocaleController.getString(service != null && service.isMicMute() ? R.string.VoipUnmute : R.string.VoipMute));
        }
    }

    public View getCallingUserVideoView() {
        return callingUserVideoView;
    }

    /** The system's picture-in-picture shows the call: the screen's own video area rests meanwhile. */
    public void enterSystemPip(View target) {
        if (callingUserVideoView != null) {
            callingUserVideoView.setVisibility(View.INVISIBLE);
        }
    }

    public void exitSystemPip() {
        if (callingUserVideoView != null) {
            callingUserVideoView.setVisibility(View.VISIBLE);
        }
    }

    /** Closes the screen without leaving the call in picture-in-picture. */
    public void closeWithoutPip() {
        closed = true;
        finishFragment();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        AndroidUtilities.cancelRunOnUIThread(durationTick);
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.unregisterStateListener(this);
        }
        if (instance == this) {
            instance = null;
        }
        if (!closed && service != null && !service.isHangingUp()) {
            VoIPPiPView.show(getParentActivity() != null ? getParentActivity() : LaunchActivity.instance, currentAccount);
        }
        VoIPPipContent.update();
    }

    /**
     * A frame of the screen's move into or out of its small window (VoIPAnimationListener): eight start/end
     * pairs taken at the animator's fraction: the screen's scale X and Y and translation X and Y, then the
     * same for its video area; the name, state and buttons fade out while entering (enter) and back in after.
     */
    public static void updateAnimation(VoIPFragment fragment, boolean enter, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY,
                                       float fromX, float toX, float fromY, float toY, float fromVideoScaleX, float toVideoScaleX, float fromVideoScaleY,
                                       float toVideoScaleY, float fromVideoX, float toVideoX, float fromVideoY, float toVideoY, android.animation.ValueAnimator animator) {
        if (!(fragment.fragmentView instanceof FrameLayout)) {
            return;
        }
        float t = animator.getAnimatedFraction();
        FrameLayout frame = (FrameLayout) fragment.fragmentView;
        move(frame, t, fromScaleX, toScaleX, fromScaleY, toScaleY, fromX, toX, fromY, toY);
        move(fragment.callingUserVideoView, t, fromVideoScaleX, toVideoScaleX, fromVideoScaleY, toVideoScaleY, fromVideoX, toVideoX, fromVideoY, toVideoY);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) != fragment.callingUserVideoView) {
                frame.getChildAt(i).setAlpha(enter ? 1f - t : t);
            }
        }
    }

    private static void move(View view, float t, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, float fromX, float toX, float fromY, float toY) {
        view.setScaleX(AndroidUtilities.lerp(fromScaleX, toScaleX, t));
        view.setScaleY(AndroidUtilities.lerp(fromScaleY, toScaleY, t));
        view.setTranslationX(AndroidUtilities.lerp(fromX, toX, t));
        view.setTranslationY(AndroidUtilities.lerp(fromY, toY, t));
    }

    /**
     * A frame of a view's margin animation (VoIPFragmentAnimatorListener): its side margin goes from startMargin to
     * endMargin as the animator's fraction grows, its top margin is topMargin; the screen lays out again.
     */
    public static void onMarginAnimationUpdate(VoIPFragment fragment, int endMargin, int startMargin, int topMargin, android.view.ViewGroup.MarginLayoutParams params, android.animation.ValueAnimator animator) {
        float fraction = animator.getAnimatedFraction();
        params.leftMargin = params.rightMargin = (int) (startMargin + (endMargin - startMargin) * fraction);
        params.topMargin = topMargin;
        if (fragment.fragmentView != null) {
            fragment.fragmentView.requestLayout();
        }
    }
}
