package org.telegram.ui.Components;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.PhotoViewerForwardAction;
import org.telegram.ui.TopicsFragment;

import java.util.ArrayList;

/**
 * The player sheet, opened from the player bar: the playing track's cover, title and performer, play or
 * pause, and Forward, which picks chats in the chat list and forwards the track's message to them.
 * It closes when the player stops.
 */
public class AudioPlayerAlert extends BottomSheet implements NotificationCenter.NotificationCenterDelegate {

    private final BaseFragment parentFragment;
    private final TextView titleTextView;
    private final TextView authorTextView;
    private final TextView playButton;
    private final TextView forwardButton;

    public AudioPlayerAlert(Context context, BaseFragment parentFragment, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.parentFragment = parentFragment;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        coverContainer = new CoverContainer(context);
        layout.addView(coverContainer, LayoutHelper.createLinear(200, 200, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 8));
        titleTextView = addText(layout, 18);
        authorTextView = addText(layout, 15);
        playButton = addText(layout, 16);
        playButton.setOnClickListener(v -> togglePlay());
        forwardButton = addText(layout, 16);
        forwardButton.setText(LocaleController.getString(R.string.Forward));
        forwardButton.setOnClickListener(v -> openForward());
        setCustomView(layout);
        onThemeColorsChanged(this);
        update();
    }

    private TextView addText(LinearLayout layout, int size) {
        TextView view = new TextView(layout.getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
        layout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        return view;
    }

    @Override
    public void show() {
        super.show();
        NotificationCenter center = NotificationCenter.getInstance(currentAccount);
        center.addObserver(this, NotificationCenter.messagePlayingPlayStateChanged);
        center.addObserver(this, NotificationCenter.messagePlayingDidReset);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NotificationCenter center = NotificationCenter.getInstance(currentAccount);
        center.removeObserver(this, NotificationCenter.messagePlayingPlayStateChanged);
        center.removeObserver(this, NotificationCenter.messagePlayingDidReset);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (MediaController.getInstance().getPlayingMessageObject() == null) {
            dismiss();
        } else {
            update();
        }
    }

    private void update() {
        MessageObject playing = MediaController.getInstance().getPlayingMessageObject();
        if (playing == null) {
            return;
        }
        coverContainer.setMessage(playing);
        titleTextView.setText(playing.getMusicTitle());
        authorTextView.setText(playing.getMusicAuthor());
        playButton.setText(MediaController.getInstance().isMessagePaused() ? "\u25B6" : "\u275A\u275A");
        forwardButton.setVisibility(playing.getId() > 0 ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }

    private void togglePlay() {
        FragmentContextView.playOrPause();
        update();
    }

    /** Closes the sheet and opens the chat list as a picker for the playing track. */
    private void openForward() {
        MessageObject playing = MediaController.getInstance().getPlayingMessageObject();
        if (playing == null || parentFragment == null) {
            return;
        }
        ArrayList<MessageObject> list = new ArrayList<>();
        list.add(playing);
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        picker.setDelegate(new AudioPlayerAlertDialogsDelegate(this, list, (TLRPC.TL_document) null, playing));
        dismiss();
        parentFragment.presentFragment(picker);
    }

    /** The chats are picked: the track's message (with the typed comment first) goes to each of them. */
    public static boolean onForwardDialogsSelected(AudioPlayerAlert alert, ArrayList list, TLRPC.TL_document document, MessageObject messageObject,
                                                   DialogsActivity fragment, ArrayList dids, CharSequence message, boolean param, boolean notify,
                                                   int topicId, int scheduleDate, TopicsFragment topicsFragment) {
        return PhotoViewerForwardAction.onDialogsSelected(null, list, fragment, dids, message, param, notify, topicId, scheduleDate, topicsFragment);
    }

    /** The theme changed: the texts take its colours. */
    public static void onThemeColorsChanged(AudioPlayerAlert alert) {
        int text = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, alert.resourcesProvider);
        alert.titleTextView.setTextColor(text);
        alert.authorTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, alert.resourcesProvider));
        alert.playButton.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, alert.resourcesProvider));
        alert.forwardButton.setTextColor(text);
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new AudioPlayerAlertThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    private CoverContainer coverContainer;

    /**
     * The playing track's cover: its artwork (MessageObject.getArtworkUrl), else its document's
     * thumbnail; a note sign while neither is shown.
     */
    public static class CoverContainer extends FrameLayout {

        private final ImageReceiver imageReceiver = new ImageReceiver(this);
        private final TextView placeholder;
        private MessageObject messageObject;

        public CoverContainer(Context context) {
            super(context);
            setWillNotDraw(false);
            placeholder = new TextView(context);
            placeholder.setText("\u266B");
            placeholder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 64);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            addView(placeholder, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            imageReceiver.setRoundRadius(AndroidUtilities.dp(8));
            imageReceiver.setDelegate(new CoverContainerImageDelegate(this, 0));
        }

        /** Loads the cover of this message (once per message); with none the note sign stays. */
        public void setMessage(MessageObject message) {
            if (message == messageObject) {
                return;
            }
            messageObject = message;
            String artwork = message.getArtworkUrl(false);
            TLRPC.Document document = message.getDocument();
            TLRPC.PhotoSize thumb = document != null ? FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 600) : null;
            ImageLocation location = artwork != null ? ImageLocation.getForPath(artwork) : ImageLocation.getForDocument(thumb, document == null || thumb == null ? null : document);
            imageReceiver.setImage(location, null, null, null, message, 0);
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            super.onDraw(canvas);
            imageReceiver.setImageCoords(0, 0, getMeasuredWidth(), getMeasuredHeight());
            imageReceiver.draw(canvas);
        }

        /**
         * The cover image (index 0, the only one) was set or cleared: the note sign shows only
         * while there is no picture.
         */
        public static void handleImageSet(CoverContainer container, int index, ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
            container.placeholder.setVisibility(set ? GONE : VISIBLE);
            container.invalidate();
        }
    }
}
