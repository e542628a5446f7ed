/*
 * The bar a screen shows above its content while something plays in the background: the audio
 * message or music track the MediaController is playing, with its title, a play/pause button and
 * a close button (which stops the player); a tap on the title opens the player sheet
 * (AudioPlayerAlert). It follows the player through the fragment's account notifications while
 * attached and shows itself (setVisibility VISIBLE) only while there is something to show; subclasses may route that visibility to a slot of a panel instead.
 * A bar made with location true is the live-location bar: this program shares no live location,
 * so that bar has nothing to show and stays hidden.
 * showType 1 draws the bar without its own background, for a bar that sits inside a panel which
 * paints the background; hitsType widens the buttons' touch area by that many dp on each side.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class FragmentContextView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    private final boolean isLocation;
    private final Theme.ResourcesProvider resourcesProvider;
    private final int account;

    private final TextView playButton;
    private final TextView titleTextView;
    private final ImageView closeButton;

    private int showType;
    private int hitsType;
    private boolean shown = true;

    public FragmentContextView(Context context, BaseFragment parentFragment, boolean location) {
        this(context, parentFragment, null, location, null);
    }

    /** container is the screen's layout the bar belongs to (kept for the subclass; may be null). */
    public FragmentContextView(Context context, BaseFragment parentFragment, FrameLayout container, boolean location, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.isLocation = location;
        this.resourcesProvider = resourcesProvider;
        this.account = parentFragment != null ? parentFragment.getCurrentAccount() : 0;
        this.parentFragment = parentFragment;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36));

        playButton = new TextView(context);
        playButton.setGravity(Gravity.CENTER);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        playButton.setOnClickListener(v -> togglePlay());
        row.addView(playButton, LayoutHelper.createLinear(36, 36));

        titleTextView = new TextView(context);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setOnClickListener(v -> openAudioPlayer());
        row.addView(titleTextView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f, 4, 0, 4, 0));

        closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setOnClickListener(v -> MediaController.getInstance().cleanupPlayer(true, true));
        row.addView(closeButton, LayoutHelper.createLinear(36, 36));

        updateColors();
    }

    public void setShowType(int showType) {
        this.showType = showType;
        updateColors();
    }

    public int getShowType() {
        return showType;
    }

    public void setHitsType(int hitsType) {
        this.hitsType = hitsType;
        post(this::updateTouchArea);
    }

    public int getHitsType() {
        return hitsType;
    }

    /** Widens the buttons' touch areas by hitsType dp through a touch delegate. */
    private void updateTouchArea() {
        if (hitsType <= 0) {
            return;
        }
        View row = getChildAt(0);
        int extra = AndroidUtilities.dp(hitsType);
        android.graphics.Rect play = new android.graphics.Rect();
        playButton.getHitRect(play);
        play.inset(-extra, -extra);
        android.graphics.Rect close = new android.graphics.Rect();
        closeButton.getHitRect(close);
        close.inset(-extra, -extra);
        row.setTouchDelegate(new android.view.TouchDelegate(play, playButton) {
            private final android.view.TouchDelegate closeDelegate = new android.view.TouchDelegate(close, closeButton);

            @Override
            public boolean onTouchEvent(android.view.MotionEvent event) {
                return super.onTouchEvent(event) || closeDelegate.onTouchEvent(event);
            }
        });
    }

    /** Re-reads the colours from the theme. */
    public void updateColors() {
        setBackgroundColor(showType == 1 ? 0 : Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider));
        titleTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        playButton.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
        closeButton.setColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon, resourcesProvider));
    }

    public boolean isLocation() {
        return isLocation;
    }

    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    private void togglePlay() {
        playOrPause();
        checkPlayer();
    }

    /** Pauses the playing message, or resumes it when paused. */
    static void playOrPause() {
        MediaController controller = MediaController.getInstance();
        MessageObject playing = controller.getPlayingMessageObject();
        if (playing == null) {
            return;
        }
        if (controller.isMessagePaused()) {
            controller.playMessage(playing);
        } else {
            controller.pauseMessage(playing);
        }
    }

    /** Shows the bar for the playing message, or hides it when nothing plays (always for the location bar). */
    private void checkPlayer() {
        MessageObject playing = isLocation ? null : MediaController.getInstance().getPlayingMessageObject();
        if (playing == null) {
            setShown(false);
            return;
        }
        String title = playing.getMusicTitle();
        String author = playing.getMusicAuthor();
        titleTextView.setText(TextUtils.isEmpty(author) ? title : title + " \u2013 " + author);
        playButton.setText(MediaController.getInstance().isMessagePaused() ? "\u25B6" : "\u275A\u275A");
        setShown(true);
    }

    private void setShown(boolean show) {
        shown = show;
        setVisibility(show ? VISIBLE : GONE);
    }

    /** Whether the bar has something to show (its own visibility may be routed elsewhere). */
    public boolean isBarShown() {
        return shown;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter center = NotificationCenter.getInstance(account);
        center.addObserver(this, NotificationCenter.messagePlayingDidStart);
        center.addObserver(this, NotificationCenter.messagePlayingPlayStateChanged);
        center.addObserver(this, NotificationCenter.messagePlayingDidReset);
        checkPlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter center = NotificationCenter.getInstance(account);
        center.removeObserver(this, NotificationCenter.messagePlayingDidStart);
        center.removeObserver(this, NotificationCenter.messagePlayingPlayStateChanged);
        center.removeObserver(this, NotificationCenter.messagePlayingDidReset);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.messagePlayingDidStart || id == NotificationCenter.messagePlayingPlayStateChanged
                || id == NotificationCenter.messagePlayingDidReset) {
            checkPlayer();
        }
    }

    private BaseFragment parentFragment;

    /** An item of a list the bar follows changed (FragmentContextChangeListener): the bar draws again. */
    public static void onMetadataItemChanged(FragmentContextView view, animator.MetadataHolder holder) {
        view.invalidate();
    }

    /** The player sheet for the playing track, over the bar's screen. */
    private void openAudioPlayer() {
        if (parentFragment != null && parentFragment.getParentActivity() != null && MediaController.getInstance().getPlayingMessageObject() != null) {
            parentFragment.showDialog(new AudioPlayerAlert(parentFragment.getParentActivity(), parentFragment, resourcesProvider));
        }
    }
}
