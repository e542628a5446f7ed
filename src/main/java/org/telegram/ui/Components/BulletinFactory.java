package org.telegram.ui.Components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.LaunchActivity;

/**
 * Makes the standard bulletins (an icon animation with a text, an error, a "copied" note, a tip)
 * for one container: a screen's frame, or with global() the launcher's content frame.
 */
public class BulletinFactory {

    private final FrameLayout containerLayout;
    private final Theme.ResourcesProvider resourcesProvider;

    public static BulletinFactory of(FrameLayout containerLayout, Theme.ResourcesProvider resourcesProvider) {
        return new BulletinFactory(containerLayout, resourcesProvider);
    }

    /**
     * A factory over the fragment's own frame, or over the frame of the activity it is shown in when
     * its view is not a frame.
     */
    public static BulletinFactory of(BaseFragment fragment) {
        return new BulletinFactory(Bulletin.containerOf(fragment), fragment.getResourceProvider());
    }

    /** A factory over the launcher's content frame, or null while no launcher is on screen. */
    public static BulletinFactory global() {
        LaunchActivity activity = LaunchActivity.instance;
        if (activity == null) {
            return null;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        return content != null ? new BulletinFactory(content, null) : null;
    }

    /** Shows an error bulletin over the launcher, if there is one. */
    public static void showError(String error) {
        BulletinFactory factory = global();
        if (factory != null) {
            factory.createErrorBulletin(error).show();
        }
    }

    protected BulletinFactory(FrameLayout containerLayout, Theme.ResourcesProvider resourcesProvider) {
        this.containerLayout = containerLayout;
        this.resourcesProvider = resourcesProvider;
    }

    private Context getContext() {
        return containerLayout.getContext();
    }

    public Bulletin createSimpleBulletin(int iconRawId, CharSequence text) {
        return Bulletin.make(containerLayout, new SimpleLayout(getContext(), resourcesProvider, iconRawId, null, text, null, null), Bulletin.DURATION_SHORT);
    }

    /** A bulletin with an action button on its end side that runs onButtonClick and hides it. */
    public Bulletin createSimpleBulletin(int iconRawId, CharSequence text, CharSequence button, Runnable onButtonClick) {
        SimpleLayout layout = new SimpleLayout(getContext(), resourcesProvider, iconRawId, null, text, button, null);
        Bulletin bulletin = Bulletin.make(containerLayout, layout, Bulletin.DURATION_LONG);
        layout.setButtonAction(() -> {
            bulletin.hide();
            if (onButtonClick != null) {
                onButtonClick.run();
            }
        });
        return bulletin;
    }

    /** A bulletin with a bold title over a text. */
    public Bulletin createSimpleBulletin(CharSequence title, CharSequence text) {
        return Bulletin.make(containerLayout, new SimpleLayout(getContext(), resourcesProvider, 0, title, text, null, null), Bulletin.DURATION_LONG);
    }

    public Bulletin createErrorBulletin(CharSequence text) {
        return Bulletin.make(containerLayout, new SimpleLayout(getContext(), resourcesProvider, 0, null, text, null, null), Bulletin.DURATION_SHORT);
    }

    public Bulletin createCopyBulletin(String text) {
        return Bulletin.make(containerLayout, new SimpleLayout(getContext(), resourcesProvider, 0, null, text, null, null), Bulletin.DURATION_SHORT);
    }

    public Bulletin createSimpleTipsBulletin(CharSequence text) {
        return Bulletin.make(containerLayout, new SimpleLayout(getContext(), resourcesProvider, 0, null, text, null, null), Bulletin.DURATION_LONG);
    }

    public Bulletin createNoIconSimpleTipsBulletin(CharSequence text) {
        return Bulletin.make(containerLayout, new SimpleLayout(getContext(), resourcesProvider, 0, null, text, null, null), Bulletin.DURATION_LONG);
    }

    /** Shows the server error's text, or a generic error when it has none. */
    public Bulletin showForError(TLRPC.TL_error error) {
        String text = error != null && !TextUtils.isEmpty(error.text) ? error.text : LocaleController.getString(R.string.UnknownError);
        return createErrorBulletin(text).show();
    }

    /** Icon animation (optional), title (optional), text, and an action button (optional). */
    static class SimpleLayout extends Bulletin.Layout {

        private final TextView buttonView;
        private Runnable buttonAction;

        SimpleLayout(Context context, Theme.ResourcesProvider resourcesProvider, int iconRawId, CharSequence title, CharSequence text, CharSequence button, Runnable action) {
            super(context, resourcesProvider);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            if (iconRawId != 0) {
                LottieAnimationView icon = new LottieAnimationView(context);
                icon.setFailureListener(e -> FileLog.e(e));
                try {
                    icon.setAnimation(iconRawId);
                    icon.playAnimation();
                } catch (Exception e) {
                    FileLog.e(e);
                }
                row.addView(icon, LayoutHelper.createLinear(28, 28, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));
            }
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            row.addView(texts, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL, 16, 10, 16, 10));
            int textColor = 0xffffffff;
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleView.setTypeface(AndroidUtilities.bold());
                titleView.setTextColor(textColor);
                titleView.setText(title);
                texts.addView(titleView);
            }
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title != null ? 13 : 15);
            textView.setTextColor(textColor);
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(text);
            texts.addView(textView);
            if (button != null) {
                buttonView = new TextView(context);
                buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                buttonView.setTypeface(AndroidUtilities.bold());
                buttonView.setTextColor(Theme.getColor(Theme.key_undo_cancelColor, resourcesProvider));
                buttonView.setText(button);
                buttonView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
                buttonView.setOnClickListener(v -> {
                    if (buttonAction != null) {
                        buttonAction.run();
                    }
                });
                row.addView(buttonView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
            } else {
                buttonView = null;
            }
            buttonAction = action;
        }

        void setButtonAction(Runnable action) {
            buttonAction = action;
        }
    }

    /** Shows an error bulletin in container (a sheet's own bulletin area, for example). */
    public static void showError(String error, FrameLayout container, Theme.ResourcesProvider resourcesProvider) {
        if (container != null) {
            new BulletinFactory(container, resourcesProvider).createErrorBulletin(error).show();
        }
    }

    /** A tip with no icon: the title as its text and a button (text) that runs action and hides it. */
    public Bulletin createTipsButtonNoIconBulletin(CharSequence title, CharSequence text, Runnable action) {
        return createSimpleBulletin(0, title, TextUtils.isEmpty(text) ? null : text, action);
    }

    /**
     * A tip with an icon whose text is a link (a tap on it runs action) and, when text is not
     * empty, a button showing text that runs linkAction; either tap hides the bulletin.
     */
    public Bulletin createTipsLinkButtonBulletin(int iconRawId, CharSequence title, CharSequence text, Runnable action, Runnable linkAction) {
        SimpleLayout layout = new SimpleLayout(getContext(), resourcesProvider, iconRawId, null, title, TextUtils.isEmpty(text) ? null : text, null);
        Bulletin bulletin = Bulletin.make(containerLayout, layout, Bulletin.DURATION_LONG);
        layout.setButtonAction(() -> {
            bulletin.hide();
            if (linkAction != null) {
                linkAction.run();
            }
        });
        if (action != null) {
            layout.setOnClickListener(v -> {
                bulletin.hide();
                action.run();
            });
        }
        return bulletin;
    }

    /** "Saved to the gallery" over the fragment, after a photo or video was saved. */
    public static Bulletin createSaveToGalleryBulletin(BaseFragment fragment, boolean video, Theme.ResourcesProvider resourcesProvider) {
        FrameLayout container = Bulletin.containerOf(fragment);
        String text = video ? LocaleController.getString(R.string.VideoSavedHint) : LocaleController.getString(R.string.PhotoSavedHint);
        return of(container, resourcesProvider).createSimpleBulletin(R.raw.ic_save_to_gallery, text);
    }

    /**
     * The "forwarded" report over containerLayout: to Saved Messages when did is the own account,
     * to the one chat did names, or to dialogsCount chats (did 0); colours are ARGB ints.
     */
    public static Bulletin createForwardedBulletin(Context context, FrameLayout containerLayout, int dialogsCount, long did, int messagesCount, int backgroundColor, int textColor) {
        SimpleLayout layout = new SimpleLayout(context, null, 0, null, forwardedText(dialogsCount, did, messagesCount), null, null);
        layout.setBackgroundColor(backgroundColor);
        setTextColors(layout, textColor);
        return Bulletin.make(containerLayout, layout, Bulletin.DURATION_SHORT);
    }

    private static void setTextColors(android.view.ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof android.view.ViewGroup) {
                setTextColors((android.view.ViewGroup) child, color);
            }
        }
    }

    /** The text of a forward report (shared with UndoView's forward action). */
    static String forwardedText(int dialogsCount, long did, int messagesCount) {
        int account = org.telegram.messenger.UserConfig.selectedAccount;
        String what = messagesCount > 1
                ? LocaleController.formatString("FwdMessagesCount", R.string.FwdMessagesCount, messagesCount)
                : LocaleController.getString("FwdMessageOne", R.string.FwdMessageOne);
        if (did == 0 && dialogsCount > 1) {
            return LocaleController.formatString("FwdToChats", R.string.FwdToChats, what, dialogsCount);
        }
        if (did == org.telegram.messenger.UserConfig.getInstance(account).getClientUserId()) {
            return LocaleController.formatString("FwdToSavedMessages", R.string.FwdToSavedMessages, what);
        }
        String name;
        if (org.telegram.messenger.DialogObject.isChatDialog(did)) {
            TLRPC.Chat chat = org.telegram.messenger.MessagesController.getInstance(account).getChat(-did);
            name = chat != null ? chat.title : "";
        } else {
            name = org.telegram.messenger.UserObject.getUserName(org.telegram.messenger.MessagesController.getInstance(account).getUser(did));
        }
        return LocaleController.formatString("FwdToChat", R.string.FwdToChat, what, name);
    }

    /** "Link copied to clipboard". */
    public Bulletin createCopyLinkBulletin() {
        return createSimpleBulletin(R.raw.copy, LocaleController.getString(R.string.LinkCopied));
    }

    /** "Notifications muted" / "unmuted" over the fragment, after a dialog's mute was switched. */
    public static Bulletin createMuteBulletin(BaseFragment fragment, boolean muted, Theme.ResourcesProvider resourcesProvider) {
        String text = LocaleController.getString(muted ? R.string.NotificationsMuted : R.string.NotificationsUnmuted);
        return of(Bulletin.containerOf(fragment), resourcesProvider).createSimpleBulletin(0, text);
    }

    /** Shows an error given by its text (an error code like BALANCE_TOO_LOW, or a message). */
    public Bulletin showForError(String error) {
        return createErrorBulletin(TextUtils.isEmpty(error) ? LocaleController.getString(R.string.UnknownError) : error).show();
    }

    /** A bulletin with a still icon before its text. */
    public Bulletin createSimpleBulletin(android.graphics.drawable.Drawable icon, CharSequence text) {
        SimpleLayout layout = new SimpleLayout(getContext(), resourcesProvider, 0, null, text, null, null);
        if (icon != null) {
            android.widget.ImageView iconView = new android.widget.ImageView(getContext());
            iconView.setImageDrawable(icon);
            ((LinearLayout) layout.getChildAt(0)).addView(iconView, 0, LayoutHelper.createLinear(28, 28, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));
        }
        return Bulletin.make(containerLayout, layout, Bulletin.DURATION_SHORT);
    }
}
