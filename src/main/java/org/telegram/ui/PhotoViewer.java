/*
 * The full-screen media viewer, one for the whole app (getInstance). A screen first names itself
 * with setParentActivity, then opens one message, a list of messages (paged by swiping sideways),
 * a local file, or gallery entries (openPhotoForSelect). A photo is shown whole on black; a video
 * plays in place (at once when asked). Media that is not on the device yet is loaded through
 * FileLoader while the viewer says so. The top bar has the close button, the position ("2 of 5")
 * and date, and two items: "All media" (the chat the media was sent in) and "Open in feed" (the
 * app's video feed); callers may hide either. The caption is shown at the bottom. A tap shows or
 * hides the bars; Back or the close button closes the viewer.
 * The provider tells where the tapped thumbnail is on screen (getPlaceForPhoto): the viewer grows
 * from it when opening and shrinks back into it when closing, else it fades.
 * When media can't be shown at all, openPhoto returns false and a notice is put in the tips
 * container the caller set (setParentTipsContainer), or shown as a toast.
 */
package org.telegram.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.lanmerex.common.MainEntranceHelper;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewer implements NotificationCenter.NotificationCenterDelegate {

    /** Where a thumbnail of the shown media stands on screen, for the open and close animations. */
    public static class PlaceProviderObject {
        public ImageReceiver imageReceiver;
        public int viewX;
        public int viewY;
        public View parentView;
        public View animatingImageView;
        public Bitmap thumb;
        public int radius;
        public float scale = 1f;
    }

    /** What the screen that opened the viewer tells it. */
    public interface PhotoViewerProvider {
        /** The place of the thumbnail of messageObject (or of the photo at fileLocation), or null. */
        PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview);

        /** As above; closing tells that the viewer is about to shrink back into the place. */
        default PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview, boolean closing) {
            return getPlaceForPhoto(messageObject, fileLocation, index, needPreview);
        }

        /** The name of the list a played video is counted in (play history), or null. */
        default String getVideoPlaybackEntry() {
            return null;
        }

        /** The message a played local video stands for, or null. */
        default MessageObject getVideoPlaybackMessage() {
            return null;
        }

        /** Called when the viewer has closed. */
        default void willHidePhotoViewer() {
        }
    }

    /** A provider with no thumbnail places: the viewer fades in and out. */
    public static class EmptyPhotoViewerProvider implements PhotoViewerProvider {
        @Override
        public PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview) {
            return null;
        }
    }

    private static volatile PhotoViewer Instance;

    public static PhotoViewer getInstance() {
        PhotoViewer localInstance = Instance;
        if (localInstance == null) {
            synchronized (PhotoViewer.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PhotoViewer();
                }
            }
        }
        return localInstance;
    }

    /** One thing to show: a message, or a local file (a gallery entry or a given path). */
    private static class Item {
        MessageObject messageObject;
        String path;
        boolean video;
    }

    private BaseFragment parentFragment;
    private Activity parentActivity;
    private Theme.ResourcesProvider resourcesProvider;
    private FrameLayout tipsContainer;

    private final ArrayList<Item> items = new ArrayList<>();
    private int currentIndex;
    private PhotoViewerProvider provider;
    private boolean autoPlay;
    private int allMediaVisibility = View.VISIBLE;
    private int changeToFeedVisibility = View.VISIBLE;

    private Dialog dialog;
    private FrameLayout containerView;
    private ImageView imageView;
    private VideoView videoView;
    private TextView loadingView;
    private LinearLayout topBar;
    private TextView titleView;
    private TextView dateView;
    private TextView forwardItem;
    private TextView allMediaItem;
    private TextView changeToFeedItem;
    private TextView captionView;
    private ImageReceiver imageReceiver;
    private ValueAnimator transition;
    private boolean closing;
    private String waitingFileName;
    private int observedAccount = -1;

    public void setParentActivity(BaseFragment fragment) {
        setParentActivity(fragment, null);
    }

    public void setParentActivity(BaseFragment fragment, Theme.ResourcesProvider resourcesProvider) {
        this.parentFragment = fragment;
        this.parentActivity = fragment != null ? fragment.getParentActivity() : null;
        this.resourcesProvider = resourcesProvider;
    }

    /** Where the viewer's notices go (for example "not available") instead of a toast. */
    public void setParentTipsContainer(FrameLayout container) {
        tipsContainer = container;
    }

    public void setAllMediaItemVisibility(int visibility) {
        allMediaVisibility = visibility;
        updateItems();
    }

    public void setChangeToFeedItemVisibility(int visibility) {
        changeToFeedVisibility = visibility;
        updateItems();
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing() && !closing;
    }

    /** Opens one message's photo or video. */
    public boolean openPhoto(MessageObject messageObject, long dialogId, long mergeDialogId, long topicId, PhotoViewerProvider provider, boolean autoPlay) {
        if (messageObject == null) {
            return false;
        }
        ArrayList<MessageObject> list = new ArrayList<>();
        list.add(messageObject);
        return open(toItems(list, null), 0, provider, autoPlay);
    }

    /** Opens one message from a chat screen (the viewer's parent becomes that chat); swiping pages through the chat's photos and videos. */
    public boolean openPhoto(MessageObject messageObject, ChatActivity chatActivity, long dialogId, long mergeDialogId, long topicId, PhotoViewerProvider provider) {
        if (chatActivity != null && parentFragment != chatActivity) {
            setParentActivity(chatActivity, resourcesProvider);
        }
        ArrayList<MessageObject> media = new ArrayList<>();
        for (MessageObject message : chatActivity != null ? chatActivity.messages : media) {
            if (message == messageObject || message.isPhoto() || message.isVideo()) {
                media.add(message);
            }
        }
        int index = media.indexOf(messageObject);
        return index < 0 ? openPhoto(messageObject, dialogId, mergeDialogId, topicId, provider, false) : openPhoto(media, index, dialogId, mergeDialogId, topicId, provider);
    }

    /** Opens a message whose media lies in filePath on the device (a finished download). */
    public boolean openPhoto(MessageObject messageObject, PhotoViewerProvider provider, boolean autoPlay, String filePath) {
        if (messageObject == null) {
            return false;
        }
        ArrayList<MessageObject> list = new ArrayList<>();
        list.add(messageObject);
        return open(toItems(list, filePath), 0, provider, autoPlay);
    }

    /** Opens a list of messages at index; swiping sideways pages through them. */
    public boolean openPhoto(ArrayList<MessageObject> messages, int index, long dialogId, long mergeDialogId, long topicId, PhotoViewerProvider provider) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        return open(toItems(messages, null), index, provider, false);
    }

    /**
     * Shows gallery entries (MediaController.PhotoEntry, by their paths) from index. type and
     * documentsPicker name the picker the entries come from; chatActivity, when given, is where
     * picked entries would be sent, and becomes the viewer's parent.
     */
    public boolean openPhotoForSelect(ArrayList<Object> entries, int index, int type, boolean documentsPicker, PhotoViewerProvider provider, ChatActivity chatActivity) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        if (chatActivity != null) {
            setParentActivity(chatActivity, resourcesProvider);
        }
        ArrayList<Item> list = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof MediaController.PhotoEntry) {
                Item item = new Item();
                item.path = ((MediaController.PhotoEntry) entry).path;
                item.video = ((MediaController.PhotoEntry) entry).isVideo;
                item.messageObject = provider != null ? provider.getVideoPlaybackMessage() : null;
                list.add(item);
            }
        }
        return open(list, index, provider, true);
    }

    private static ArrayList<Item> toItems(ArrayList<MessageObject> messages, String filePath) {
        ArrayList<Item> list = new ArrayList<>();
        for (MessageObject messageObject : messages) {
            if (messageObject == null) continue;
            Item item = new Item();
            item.messageObject = messageObject;
            item.path = filePath;
            item.video = messageObject.isVideo() || messageObject.isRoundVideo() || messageObject.isGif();
            list.add(item);
        }
        return list;
    }

    private boolean open(ArrayList<Item> list, int index, PhotoViewerProvider provider, boolean autoPlay) {
        if (parentActivity == null || parentActivity.isFinishing() || list.isEmpty()) {
            return false;
        }
        index = Math.max(0, Math.min(index, list.size() - 1));
        if (!canShow(list.get(index))) {
            showTip(LocaleController.getString(R.string.PhotoViewerNotAvailable));
            return false;
        }
        if (dialog != null) {
            dismissNow();
        }
        items.clear();
        items.addAll(list);
        currentIndex = index;
        this.provider = provider;
        this.autoPlay = autoPlay;
        closing = false;
        lockOrientation(true);
        createDialog(parentActivity);
        dialog.show();
        showCurrent();
        animateOpen();
        return true;
    }

    /** Whether the item is a photo or video that is on the device or can be loaded. */
    private static boolean canShow(Item item) {
        if (item.path != null && new File(item.path).exists()) {
            return true;
        }
        MessageObject messageObject = item.messageObject;
        if (messageObject == null) {
            return false;
        }
        if (messageObject.isPhoto()) {
            return true;
        }
        TLRPC.Document document = messageObject.getDocument();
        return document != null && (item.video || isImageDocument(document));
    }

    private static boolean isImageDocument(TLRPC.Document document) {
        return document.mime_type != null && document.mime_type.startsWith("image/");
    }

    private void createDialog(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                closePhoto(true);
            }
        };
        dialog.setCancelable(true);
        Context context = dialog.getContext();
        containerView = new FrameLayout(context);
        containerView.setBackgroundColor(Color.BLACK);

        imageView = new ImageView(context);
        containerView.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        imageReceiver = new ImageReceiver(imageView);
        imageReceiver.setDelegate(new PhotoViewerImageDelegate(this));

        videoView = new VideoView(context);
        videoView.setVisibility(View.GONE);
        containerView.addView(videoView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnErrorListener((mp, what, extra) -> {
            loadingView.setText(LocaleController.getString(R.string.PhotoViewerNotAvailable));
            loadingView.setVisibility(View.VISIBLE);
            return true;
        });

        loadingView = new TextView(context);
        loadingView.setTextColor(Color.WHITE);
        loadingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        loadingView.setGravity(Gravity.CENTER);
        containerView.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x7F000000);
        containerView.addView(topBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.TOP));

        TextView closeButton = barButton(context, LocaleController.getString(R.string.PhotoViewerClose));
        closeButton.setOnClickListener(v -> closePhoto(true));
        topBar.addView(closeButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setSingleLine(true);
        titles.addView(titleView);
        dateView = new TextView(context);
        dateView.setTextColor(0xB3FFFFFF);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateView.setSingleLine(true);
        titles.addView(dateView);
        topBar.addView(titles, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f, 8, 0, 8, 0));

        forwardItem = barButton(context, LocaleController.getString(R.string.PhotoViewerForward));
        forwardItem.setOnClickListener(v -> forwardCurrent());
        topBar.addView(forwardItem, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        allMediaItem = barButton(context, LocaleController.getString(R.string.PhotoViewerAllMedia));
        allMediaItem.setOnClickListener(v -> openAllMedia());
        topBar.addView(allMediaItem, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        changeToFeedItem = barButton(context, LocaleController.getString(R.string.PhotoViewerOpenInFeed));
        changeToFeedItem.setOnClickListener(v -> openInFeed());
        topBar.addView(changeToFeedItem, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));

        captionView = new TextView(context);
        captionView.setTextColor(Color.WHITE);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        captionView.setBackgroundColor(0x7F000000);
        captionView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10));
        containerView.addView(captionView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                boolean show = topBar.getVisibility() != View.VISIBLE;
                topBar.setVisibility(show ? View.VISIBLE : View.GONE);
                captionView.setVisibility(show && !TextUtils.isEmpty(captionView.getText()) ? View.VISIBLE : View.GONE);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    switchTo(currentIndex + (velocityX < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }
        });
        containerView.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
        videoView.setOnTouchListener((v, event) -> {
            gestures.onTouchEvent(event);
            return false; // the video's own tap still plays or pauses it
        });

        dialog.setContentView(containerView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                closePhoto(true);
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    private static TextView barButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER);
        button.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        return button;
    }

    private void updateItems() {
        if (allMediaItem == null || items.isEmpty()) {
            return;
        }
        Item item = items.get(currentIndex);
        boolean inChat = item.messageObject != null && item.messageObject.getDialogId() != 0;
        forwardItem.setVisibility(inChat && item.messageObject.getId() > 0 ? View.VISIBLE : View.GONE);
        allMediaItem.setVisibility(inChat ? allMediaVisibility : View.GONE);
        changeToFeedItem.setVisibility(item.video ? changeToFeedVisibility : View.GONE);
    }

    private void switchTo(int index) {
        if (index < 0 || index >= items.size() || index == currentIndex) {
            return;
        }
        currentIndex = index;
        showCurrent();
    }

    /** Puts the current item on screen: its image or video, its position, date and caption. */
    private void showCurrent() {
        Item item = items.get(currentIndex);
        stopVideo();
        stopWaiting();
        MessageObject messageObject = item.messageObject;
        titleView.setText(items.size() > 1
                ? LocaleController.formatString(R.string.PhotoViewerOf, currentIndex + 1, items.size())
                : LocaleController.getString(item.video ? R.string.PhotoViewerVideo : R.string.PhotoViewerPhoto));
        long date = messageObject != null && messageObject.messageOwner != null ? messageObject.messageOwner.date : 0;
        dateView.setText(date != 0 ? LocaleController.formatShortDateTime(date) : "");
        dateView.setVisibility(date != 0 ? View.VISIBLE : View.GONE);
        CharSequence caption = messageObject != null ? messageObject.caption : null;
        captionView.setText(caption);
        captionView.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        updateItems();

        File file = localFile(item);
        if (item.video) {
            imageReceiver.setImage(null, null, null, null, null, 0);
            if (file != null) {
                playVideo(file);
            } else {
                waitFor(messageObject);
            }
            return;
        }
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(LocaleController.getString(R.string.PhotoViewerLoading));
        if (file != null) {
            imageReceiver.setImage(ImageLocation.getForPath(file.getAbsolutePath()), null, null, null, messageObject, 0);
        } else if (messageObject != null && messageObject.getDocument() != null) {
            imageReceiver.setImage(ImageLocation.getForDocument(messageObject.getDocument()), null, null, null, messageObject, 1);
        } else if (messageObject != null && messageObject.isPhoto() && MessageObject.getMedia(messageObject.messageOwner).photo != null) {
            TLRPC.Photo photo = MessageObject.getMedia(messageObject.messageOwner).photo;
            TLRPC.PhotoSize size = FileLoader.getClosestPhotoSizeWithSize(photo.sizes, AndroidUtilities.getPhotoSize());
            imageReceiver.setImage(ImageLocation.getForPhoto(size, photo), null, null, null, messageObject, 1);
        } else {
            imageReceiver.setImage(null, null, null, null, null, 0);
            loadingView.setText(LocaleController.getString(R.string.PhotoViewerNotAvailable));
        }
    }

    /** The item's file when it is on the device: its own path, the message's file or its cached copy. */
    private static File localFile(Item item) {
        if (item.path != null) {
            File file = new File(item.path);
            if (file.exists()) {
                return file;
            }
        }
        MessageObject messageObject = item.messageObject;
        if (messageObject == null) {
            return null;
        }
        FileLoader loader = FileLoader.getInstance(messageObject.currentAccount);
        File file = loader.getPathToMessage(messageObject.messageOwner);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        TLRPC.Document document = messageObject.getDocument();
        if (document != null) {
            file = loader.getPathToAttach(document, true);
            if (file.exists() && file.length() > 0) {
                return file;
            }
        }
        return null;
    }

    private void playVideo(File file) {
        imageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(file.getAbsolutePath());
        if (autoPlay) {
            videoView.start();
        }
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
    }

    private void stopVideo() {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }
    }

    /** Loads the message's document and shows it once FileLoader posts fileLoaded. */
    private void waitFor(MessageObject messageObject) {
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        TLRPC.Document document = messageObject != null ? messageObject.getDocument() : null;
        if (document == null) {
            loadingView.setText(LocaleController.getString(R.string.PhotoViewerNotAvailable));
            return;
        }
        loadingView.setText(LocaleController.getString(R.string.PhotoViewerLoading));
        waitingFileName = FileLoader.getAttachFileName(document);
        observedAccount = messageObject.currentAccount;
        NotificationCenter.getInstance(observedAccount).addObserver(this, NotificationCenter.fileLoaded);
        NotificationCenter.getInstance(observedAccount).addObserver(this, NotificationCenter.fileLoadFailed);
        FileLoader.getInstance(messageObject.currentAccount).loadFile(document, messageObject, 1, 1);
    }

    private void stopWaiting() {
        if (observedAccount >= 0) {
            NotificationCenter.getInstance(observedAccount).removeObserver(this, NotificationCenter.fileLoaded);
            NotificationCenter.getInstance(observedAccount).removeObserver(this, NotificationCenter.fileLoadFailed);
            observedAccount = -1;
        }
        waitingFileName = null;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (waitingFileName == null || args.length == 0 || !waitingFileName.equals(args[0])) {
            return;
        }
        if (id == NotificationCenter.fileLoaded) {
            stopWaiting();
            if (dialog != null && !items.isEmpty() && items.get(currentIndex).video) {
                playVideo((File) args[1]);
            }
        } else if (id == NotificationCenter.fileLoadFailed) {
            stopWaiting();
            loadingView.setText(LocaleController.getString(R.string.PhotoViewerNotAvailable));
        }
    }

    /** The image receiver has its bitmap (or failed): drop the loading text and fit the image. */
    public static void onImageSet(PhotoViewer viewer, ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        if (viewer.imageReceiver != imageReceiver || viewer.loadingView == null) {
            return;
        }
        if (set && imageReceiver.hasBitmapImage()) {
            viewer.loadingView.setVisibility(View.GONE);
        } else if (!thumb) {
            viewer.loadingView.setText(LocaleController.getString(R.string.PhotoViewerNotAvailable));
        }
        viewer.imageView.requestLayout();
        viewer.imageView.invalidate();
    }

    /** One frame of the open or close animation: moves, scales and fades animatedView. */
    public static void onTransitionAnimationUpdate(PhotoViewer viewer, CubicBezierInterpolator interpolator, float fromX, float fromY, float toX, float toY,
                                                   View animatedView, float startScale, float endScale, float alpha, ValueAnimator animation) {
        float t = interpolator.getInterpolation((float) animation.getAnimatedValue());
        animatedView.setTranslationX(fromX + (toX - fromX) * t);
        animatedView.setTranslationY(fromY + (toY - fromY) * t);
        float scale = startScale + (endScale - startScale) * t;
        animatedView.setScaleX(scale);
        animatedView.setScaleY(scale);
        float backgroundAlpha = viewer.closing ? alpha * (1f - t) : alpha * t;
        if (viewer.containerView != null) {
            viewer.containerView.getBackground().setAlpha((int) (255 * backgroundAlpha));
        }
    }

    /** Offsets and scale that put the full-screen image over the thumbnail place; null without a place. */
    private float[] placeTransform(boolean closing) {
        if (provider == null || items.isEmpty() || containerView.getWidth() == 0) {
            return null;
        }
        Item item = items.get(currentIndex);
        PlaceProviderObject place;
        try {
            place = provider.getPlaceForPhoto(item.messageObject, null, currentIndex, !closing, closing);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
        if (place == null || place.imageReceiver == null || place.imageReceiver.imageW <= 0) {
            return null;
        }
        float w = place.imageReceiver.imageW * place.scale;
        float h = place.imageReceiver.imageH * place.scale;
        float cx = place.viewX + place.imageReceiver.imageX + w / 2f;
        float cy = place.viewY + place.imageReceiver.imageY + h / 2f;
        float scale = Math.min(w / containerView.getWidth(), h / containerView.getHeight());
        return new float[]{cx - containerView.getWidth() / 2f, cy - containerView.getHeight() / 2f, scale};
    }

    private void animateOpen() {
        containerView.getBackground().setAlpha(0);
        containerView.post(() -> {
            if (closing) return;
            float[] from = placeTransform(false);
            runTransition(from != null ? from[0] : 0, from != null ? from[1] : 0, 0, 0, from != null ? from[2] : 0.9f, 1f, null);
        });
    }

    private void runTransition(float fromX, float fromY, float toX, float toY, float startScale, float endScale, Runnable end) {
        if (transition != null) {
            transition.cancel();
        }
        View target = imageView.getVisibility() == View.VISIBLE ? imageView : videoView;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(220);
        animator.addUpdateListener(new PhotoViewerAnimationListener(this, CubicBezierInterpolator.EASE_OUT, fromX, fromY, toX, toY, target, startScale, endScale, 1f));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (transition == animation) {
                    transition = null;
                }
                if (end != null) {
                    end.run();
                }
            }
        });
        transition = animator;
        animator.start();
    }

    /** Closes the viewer, shrinking into the thumbnail's place when the provider gives one. */
    public void closePhoto(boolean animated) {
        if (dialog == null || closing) {
            return;
        }
        closing = true;
        stopVideo();
        stopWaiting();
        float[] to = animated ? placeTransform(true) : null;
        if (!animated) {
            dismissNow();
            return;
        }
        runTransition(0, 0, to != null ? to[0] : 0, to != null ? to[1] : 0, 1f, to != null ? to[2] : 0.9f, this::dismissNow);
    }

    private void dismissNow() {
        if (transition != null) {
            ValueAnimator running = transition;
            transition = null;
            running.cancel();
        }
        stopVideo();
        stopWaiting();
        if (imageReceiver != null) {
            imageReceiver.clearImage();
        }
        lockOrientation(false);
        Dialog shown = dialog;
        dialog = null;
        PhotoViewerProvider closedProvider = provider;
        provider = null;
        items.clear();
        closing = false;
        if (shown != null) {
            try {
                shown.dismiss();
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        if (closedProvider != null) {
            closedProvider.willHidePhotoViewer();
        }
    }

    /** "Forward": the shown message to chats picked in the chat list. */
    private void forwardCurrent() {
        Item item = items.isEmpty() ? null : items.get(currentIndex);
        if (item == null || item.messageObject == null || parentFragment == null) {
            return;
        }
        ArrayList<MessageObject> messages = new ArrayList<>();
        messages.add(item.messageObject);
        BaseFragment fragment = parentFragment;
        ChatActivity chat = fragment instanceof ChatActivity && ((ChatActivity) fragment).getDialogId() == item.messageObject.getDialogId() ? (ChatActivity) fragment : null;
        new PhotoViewerForwardAction(this).openForward(fragment, messages, chat);
    }

    /** "All media": the chat the shown media was sent in. */
    private void openAllMedia() {
        Item item = items.isEmpty() ? null : items.get(currentIndex);
        if (item == null || item.messageObject == null || parentFragment == null) {
            return;
        }
        long dialogId = item.messageObject.getDialogId();
        BaseFragment fragment = parentFragment;
        closePhoto(false);
        fragment.presentFragment(ChatActivity.of(dialogId));
    }

    /** "Open in feed": the app's video feed, where the app has it. */
    private void openInFeed() {
        BaseFragment feed = MainEntranceHelper.newVideoFragment();
        BaseFragment fragment = parentFragment;
        if (feed == null || fragment == null) {
            showTip(LocaleController.getString(R.string.PhotoViewerNotAvailable));
            return;
        }
        closePhoto(false);
        fragment.presentFragment(feed);
    }

    /** A short notice: in the tips container when one is set, else a toast. */
    private void showTip(String text) {
        FrameLayout container = tipsContainer;
        if (container != null && container.isAttachedToWindow()) {
            TextView tip = new TextView(container.getContext());
            tip.setText(text);
            tip.setTextColor(Color.WHITE);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tip.setBackgroundColor(0xE0333333);
            tip.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10));
            container.addView(tip, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 8, 0, 8, 8));
            AndroidUtilities.runOnUIThread(() -> container.removeView(tip), 2000);
        } else if (parentActivity != null) {
            Toast.makeText(parentActivity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Draws the image receiver's picture whole (fitted) in the middle of the view. */
    private class ImageView extends View {
        ImageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            if (imageReceiver == null) return;
            Bitmap bitmap = imageReceiver.getBitmap();
            float w = getWidth(), h = getHeight();
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
                float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
                imageReceiver.setImageCoords((w - bw) / 2f, (h - bh) / 2f, bw, bh);
            } else {
                imageReceiver.setImageCoords(0, 0, w, h);
            }
            imageReceiver.draw(canvas);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (imageReceiver != null) imageReceiver.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (imageReceiver != null) imageReceiver.onDetachedFromWindow();
        }
    }

    /** The activity the viewer locked, with its requested orientation before (null: none locked). */
    private Activity lockedActivity;
    private int orientationBeforeLock;

    /** Customize's "Lock photo viewer orientation": while the viewer is open the screen does not rotate with the device. */
    private void lockOrientation(boolean lock) {
        if (lock && com.lanmerex.setting.LanmerexSettings.Companion.getInstance().isPhotoViewerOrientation()) {
            lockedActivity = parentActivity;
            orientationBeforeLock = parentActivity.getRequestedOrientation();
            parentActivity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else if (!lock && lockedActivity != null) {
            lockedActivity.setRequestedOrientation(orientationBeforeLock);
            lockedActivity = null;
        }
    }
}
