/*
 * Draws a slide-in side panel from the right edge that lists a chat's forum topics, or its
 * saved-message dialogs, or its direct-message peers in mono mode, and reports the user's choice
 * through a Delegate. A drag or an open/close call sets a single progress value from 0 to 1. That
 * value moves the panel, dims the rest of the view and keeps visibility in step. Adapter.update
 * rebuilds the rows from controller data, the search query, server search results and the chosen
 * tag filter. It also refreshes the tag strip of icon groups. NotificationCenter events and text
 * changes all route through update(), which rebinds TopicRow and TagButton views.
 */
package org.telegram.ui.Components;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SavedMessagesController;
import org.telegram.messenger.TopicsController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.Forum.ForumBubbleDrawable;
import org.telegram.ui.Components.Forum.ForumUtilities;

public class TopicsSidePanel extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The panel's content width is clamped between PANEL_WIDTH-88 and PANEL_WIDTH dp in
     * updateContentWidth. The right window inset is added on top of that width.
     */
    public static final int PANEL_WIDTH = 288; // dp, maximum
    private static final int PANEL_RADIUS = 24; // dp
    private static final int TAGS_HEIGHT = 36; // dp

    /**
     * One tag in the strip, counting the topics that share a key from getIconKey. topic is the
     * first topic seen with that key and supplies the icon drawn on the tag.
     */
    public static class IconGroup {
        String key;
        int count;
        TLRPC.TL_forumTopic topic;

        private IconGroup() {}
    }

    /**
     * A pill in the horizontal tag strip showing a group's icon and topic count. It blends its
     * background and text colours toward the chosen colours as the chosen state animates.
     */
    public class TagButton extends FrameLayout {
        private final BackupImageView iconView;
        private final AnimatedFloat chosenProgress = new AnimatedFloat(this, 0, 260, CubicBezierInterpolator.EASE_OUT_QUINT);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private AnimatedEmojiDrawable emojiDrawable;
        private int emojiColor;
        private String key;
        private boolean chosen;
        private String countText = "";

        public TagButton(Context context) {
            super(context);
            setWillNotDraw(false);
            ScaleStateListAnimator.apply(this);
            iconView = new BackupImageView(context);
            addView(iconView, LayoutHelper.createFrame(20, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
        }

        /**
         * RecyclerView reuses these buttons, so the icon is rebuilt only when the key changes. The
         * chosen highlight animates only when the button is rebound to the same key. A new key
         * snaps straight to its state, so a recycled view never fades from another tag's state.
         */
        public void set(IconGroup g) {
            final boolean sameKey = g.key.equals(key);
            // applyTagsPop scales and fades every child while the pop or the strip animation runs.
            // A button bound after those finish would keep a stale scale or alpha.
            if (tagsShown >= 1f && tagsPopAnimator == null) {
                // Clear the pop transform we left on this reused button.
                setScaleX(1f);
                setScaleY(1f);
                setAlpha(1f);
            }
            key = g.key;
            // Also the content description, so accessibility reads the count.
            countText = String.valueOf(g.count);
            setContentDescription(countText);
            if (!sameKey) {
                iconView.setAnimatedEmojiDrawable(null);
                iconView.clearImage();
                emojiDrawable = null;
                emojiColor = 0;
                // Emoji-icon topics get an animated emoji. Colour-icon topics get a bubble filled
                // with icon_color.
                if (g.topic.icon_emoji_id != 0) {
                    emojiDrawable = new AnimatedEmojiDrawable(3, currentAccount, g.topic.icon_emoji_id);
                    iconView.setAnimatedEmojiDrawable(emojiDrawable);
                } else {
                    iconView.setImageDrawable(new ForumBubbleDrawable(g.topic.icon_color));
                }
            }
            updateChosen(sameKey);
            requestLayout();
            invalidate();
        }

        /**
         * With animated false the AnimatedFloat jumps to its target at once. Otherwise onDraw's
         * chosenProgress.set(target) eases toward it over 260 ms.
         */
        public void updateChosen(boolean animated) {
            chosen = key != null && key.equals(chosenIcon);
            if (!animated) {
                chosenProgress.set(chosen ? 1f : 0f, true);
            }
            invalidate();
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            // p goes from 0 (idle) to 1 (chosen) and drives both colour blends below, so
            // background, number and emoji tint all move together.
            final float p = chosenProgress.set(chosen ? 1f : 0f);
            final int chosenBg = getThemedColor(Theme.key_chat_inReactionButtonBackground);
            // A 28dp-tall pill centred vertically, inset 3dp on each side, so neighbouring tags
            // keep a 6dp gap.
            rect.set(dp(3), (getHeight() - dp(28)) / 2f, getWidth() - dp(3), (getHeight() + dp(28)) / 2f);
            paint.setColor(ColorUtils.blendARGB(getThemedColor(Theme.key_dialogSearchBackground), chosenBg, p));
            canvas.drawRoundRect(rect, dp(10), dp(10), paint);

            final int numColor = ColorUtils.blendARGB(
                getThemedColor(Theme.key_windowBackgroundWhiteBlackText),
                getThemedColor(Theme.key_chat_inReactionButtonTextSelected),
                p
            );
            tagCountPaint.setColor(numColor);
            // emojiColor caches the last tint, so a new PorterDuffColorFilter is built only when
            // the blended colour really changes, not every frame.
            if (emojiDrawable != null && emojiColor != numColor) {
                // Tint the emoji to match the number.
                emojiColor = numColor;
                emojiDrawable.setColorFilter(new PorterDuffColorFilter(numColor, PorterDuff.Mode.SRC_IN));
                iconView.invalidate();
            }
            // Subtracting half of descent+ascent centres the digits on the pill's vertical middle.
            // The x of 35dp clears the 10dp margin, the 20dp icon and a 5dp gap.
            canvas.drawText(countText, dp(35), rect.centerY() - (tagCountPaint.descent() + tagCountPaint.ascent()) / 2f, tagCountPaint);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is sized to the count text. For example, if "12" measures 16px at density
            // 1, the width is 35+16+13 = 64px. The exact spec overrides the WRAP_CONTENT width
            // from onCreateViewHolder.
            final int width = dp(35) + (int) Math.ceil(tagCountPaint.measureText(countText)) + dp(13);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Binds iconGroups straight into the tag strip. updateIconGroups replaces that list and then
     * notifies this adapter, either in full or with a diff.
     */
    public class TagsAdapter extends RecyclerListView.SelectionAdapter {
        private TagsAdapter() {}

        @Override
        public int getItemCount() {
            return iconGroups.size();
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TagButton) holder.itemView).set(iconGroups.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TagButton button = new TagButton(parent.getContext());
            // MATCH_PARENT height makes each tag fill the TAGS_HEIGHT strip, and onDraw centres
            // the pill inside it.
            button.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new RecyclerListView.Holder(button);
        }
    }

    /**
     * One list row. With a savedDialog it is a saved-messages dialog. With a topic it is a forum
     * topic, or a peer in mono mode. With neither it is the leading "All messages" row.
     */
    public class Item {
        TLRPC.TL_forumTopic topic;
        SavedMessagesController.SavedDialog savedDialog;

        private Item() {}

        /**
         * This id is compared with currentTopicId to mark selection and is passed to
         * onTopicSelected. The "All messages" row is always 0, a saved dialog uses its dialogId,
         * and a topic uses getTopicId.
         */
        public long getId() {
            if (savedDialog != null) return savedDialog.dialogId;
            if (topic == null) return 0;
            return getTopicId(topic);
        }
    }

    /**
     * One row of the main list: icon, title, time, pin and mute marks, a preview of up to two
     * lines, and an unread counter. set() builds every text layout up front, so onMeasure and
     * onDraw only read them.
     */
    public class TopicRow extends FrameLayout implements ItemOptions.ScrimView {
        private final BackupImageView iconView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private StaticLayout titleLayout, timeLayout, previewLayout;
        private Drawable muteDrawable, pinDrawable;
        private boolean muted, pinned, selected, divider;
        private TLRPC.TL_forumTopic topic;
        private String counter;

        public TopicRow(Context context) {
            super(context);
            setWillNotDraw(false);
            iconView = new BackupImageView(context);
            addView(iconView, LayoutHelper.createFrame(20, 20, Gravity.LEFT | Gravity.TOP, 12, 10, 0, 0));
        }

        /**
         * Called when the row is shown as a scrim by ItemOptions. It paints an opaque rounded
         * background first so the content stays readable over the dimmed screen.
         */
        @Override
        public void drawScrim(Canvas canvas, float alpha) {
            paint.setColor(getThemedColor(Theme.key_windowBackgroundWhite));
            AndroidUtilities.rectTmp.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(AndroidUtilities.rectTmp, dp(16), dp(16), paint);
            draw(canvas);
        }

        /**
         * onDraw paints an opaque background only while the row is translated. It does this during
         * item-animator moves so overlapping rows don't show through. The invalidate is needed
         * only when the offset crosses zero, because that is when the background appears or
         * disappears.
         */
        @Override
        public void setTranslationY(float translationY) {
            final boolean prev = getTranslationY() != 0;
            final boolean now = translationY != 0;
            if (prev != now) invalidate();
            super.setTranslationY(translationY);
        }

        /**
         * Rows are recycled, so the icon's drawable, emoji, scale, round radius and colour filter
         * are all reset before one of three branches fills it. divider is false for the last row.
         */
        public void set(Item item, boolean divider) {
            topic = item.topic;
            this.divider = divider;

            MessagesController mc = MessagesController.getInstance(currentAccount);
            iconView.setAnimatedEmojiDrawable(null);
            iconView.clearImage();
            iconView.setScaleX(1f); iconView.setScaleY(1f);
            iconView.setRoundRadius(0);
            final int textColor = getThemedColor(Theme.key_windowBackgroundWhiteGrayText);
            iconView.setColorFilter(null);

            CharSequence nameText;
            CharSequence previewText;
            TLRPC.Message lastMessage;
            final int unread;
            // A saved dialog's own chat is drawn with the saved avatar. One fixed dialog id gets a
            // different avatar type. Any other dialog gets the peer's avatar, taken from the user
            // for a positive id or the chat for a negative id.
            if (item.savedDialog != null) {
                SavedMessagesController.SavedDialog dialog = item.savedDialog;
                nameText = getSavedDialogTitle(dialog.dialogId);
                lastMessage = dialog.message == null ? null : dialog.message.messageOwner;
                // Saved dialogs are never shown as muted. pinned follows the dialog.
                unread = dialog.unreadCount;
                muted = false;
                pinned = dialog.pinned;
                AvatarDrawable avatar = new AvatarDrawable();
                iconView.setRoundRadius(dp(10));
                if (dialog.dialogId == UserConfig.getInstance(currentAccount).getClientUserId()) {
                    avatar.setAvatarType(22);
                    avatar.setScaleSize(.38f);
                    iconView.setImageDrawable(avatar);
                } else if (dialog.dialogId == 2666000) {
                    avatar.setAvatarType(21);
                    avatar.setScaleSize(.38f);
                    iconView.setImageDrawable(avatar);
                } else {
                    TLObject peer = dialog.dialogId > 0 ? mc.getUser(dialog.dialogId) : mc.getChat(-dialog.dialogId);
                    avatar.setInfo(currentAccount, peer);
                    iconView.setForUserOrChat(peer, avatar);
                }
            } else if (topic != null) {
                nameText = topic.title;
                lastMessage = topic.topMessage;
                unread = topic.unread_count;
                muted = mc.isDialogMuted(dialogId, topic.id);
                pinned = topic.pinned;
                // In mono mode the row is a direct-message peer. Its avatar and name come from the
                // topic's from_id and replace the topic title.
                if (mono) {
                    long peerId = DialogObject.getPeerDialogId(topic.from_id);
                    TLObject peer = peerId > 0 ? mc.getUser(peerId) : mc.getChat(-peerId);
                    AvatarDrawable avatar = new AvatarDrawable();
                    avatar.setInfo(currentAccount, peer);
                    iconView.setRoundRadius(dp(10));
                    iconView.setForUserOrChat(peer, avatar);
                    if (peer instanceof TLRPC.User) {
                        nameText = UserObject.getUserName((TLRPC.User) peer);
                    } else if (peer instanceof TLRPC.Chat) {
                        nameText = ((TLRPC.Chat) peer).title;
                    }
                } else if (topic.id == 1) {
                    iconView.setImageResource(R.drawable.msg_filled_general);
                    iconView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
                } else if (topic.icon_emoji_id != 0) {
                    iconView.setAnimatedEmojiDrawable(AnimatedEmojiDrawable.make(currentAccount, 3, topic.icon_emoji_id));
                } else {
                    iconView.setImageDrawable(ForumUtilities.createTopicDrawable(topic, false));
                }
            } else {
                nameText = LocaleController.getString(R.string.TopicsPanelAllMessages);
                if (saved) {
                    AvatarDrawable avatar = new AvatarDrawable();
                    avatar.setAvatarType(AvatarDrawable.AVATAR_TYPE_SAVED);
                    avatar.setScaleSize(.38f);
                    iconView.setRoundRadius(dp(10));
                    iconView.setImageDrawable(avatar);
                } else {
                    iconView.setImageResource(R.drawable.other_chats);
                    iconView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
                }
                ArrayList<MessageObject> messages = mc.dialogMessage.get(dialogId);
                // dialogMessage holds a list per dialog, and its first entry is used as the latest
                // message. A missing or empty list leaves the time and preview blank.
                lastMessage = messages == null || messages.isEmpty() ? null : messages.get(0).messageOwner;
                TLRPC.Dialog dialog = mc.dialogs_dict.get(dialogId);
                unread = dialog == null ? 0 : dialog.unread_count;
                muted = mc.isDialogMuted(dialogId, 0);
                pinned = false;
            }
            selected = item.getId() == currentTopicId;
            // The counter is capped, so 1500 unread shows as "999+". Zero or negative leaves
            // counter null, which drops the pill and frees preview width.
            counter = unread > 0 ? unread > 999 ? "999+" : String.valueOf(unread) : null;

            titlePaint.setColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
            timePaint.setColor(textColor);
            previewPaint.setColor(Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlackText), .6f));
            // 40dp is taken off for the two 12dp side insets plus 16dp of list margins. For
            // example, a 288dp content width leaves 248dp.
            int availableWidth = contentWidth - dp(12 * 2 + 16);
            String timeText = lastMessage == null ? "" : LocaleController.stringForMessageListDate(lastMessage.date);
            timeLayout = new StaticLayout(timeText, timePaint, (int) Math.ceil(timePaint.measureText(timeText)), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            // The title starts 26dp in, after the icon, and must also clear the time, a 6dp gap
            // and any mute (18dp) or pin (19dp) mark. For example, with 248dp available, a 40dp
            // time and muted: 248-26-12-40-6-18 = 146dp.
            int maxTitleWidth = availableWidth - dp(12 + 14) - timeLayout.getWidth() - dp(6) + (muted ? -dp(18) : 0) + (pinned ? -dp(19) : 0);
            CharSequence title = nameText == null ? "" : nameText.toString().replace('\n', ' ');
            // The sender prefix is wanted only for plain forum topics. Mono and saved rows already
            // show the sender's identity as the title.
            previewText = getPreview(lastMessage, !mono && !saved);
            // A title match highlights the query in the title. When only the username matches, the
            // preview is replaced by the highlighted "@username" so the user can see why the row
            // matched.
            if (!TextUtils.isEmpty(query)) {
                if (titleMatches(item)) {
                    CharSequence highlighted = AndroidUtilities.highlightText(title, query, resourcesProvider);
                    if (highlighted != null) title = highlighted;
                } else if (usernameMatches(item)) {
                    CharSequence highlighted = AndroidUtilities.highlightText("@" + getItemUsername(item), query, resourcesProvider);
                    if (highlighted != null) previewText = highlighted;
                }
            }
            title = Emoji.replaceEmoji(title, titlePaint.getFontMetricsInt(), false);
            // The ellipsized width is clamped to 0 and the layout width to 1, because StaticLayout
            // rejects a non-positive width when marks crowd out a narrow title.
            titleLayout = new StaticLayout(TextUtils.ellipsize(title, titlePaint, Math.max(0, maxTitleWidth), TextUtils.TruncateAt.END), titlePaint, Math.max(1, maxTitleWidth), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            // The preview makes room for the counter pill: the counter text width plus 22dp, which
            // covers its 14dp padding and an 8dp gap.
            int previewWidth = availableWidth - (counter == null ? 0 : (int) counterPaint.measureText(counter) + dp(22));
            // The preview is capped at two lines, ellipsized at the end, with 1dp of extra line
            // spacing.
            previewLayout = StaticLayoutEx.createStaticLayout(previewText, previewPaint, Math.max(1, previewWidth), Layout.Alignment.ALIGN_NORMAL, 1, dp(1), false, TextUtils.TruncateAt.END, Math.max(1, previewWidth), 2);
            // The drawables load lazily and are mutated, because onDraw sets a colour filter on
            // them and must not tint the shared resource.
            if (muted && muteDrawable == null) muteDrawable = ContextCompat.getDrawable(getContext(), R.drawable.list_mute).mutate();
            if (pinned && pinDrawable == null) pinDrawable = ContextCompat.getDrawable(getContext(), R.drawable.list_pin).mutate();

            requestLayout();
            invalidate();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An empty preview counts as zero height even though its layout has one line, so rows
            // with no message stay at the 48dp minimum.
            int previewHeight = previewLayout == null ? 0 : previewLayout.getText().length() > 0 ? previewLayout.getHeight() : 0;
            // Text starts at 34dp. A preview taller than 24dp, which is in practice two lines,
            // gets 6dp of bottom space instead of 10dp.
            int height = dp(34) + previewHeight + dp( previewHeight > dp(24) ? 6 : 10 );
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(dp(48), height), MeasureSpec.EXACTLY));
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            if (getTranslationY() != 0) {
                paint.setColor(getThemedColor(Theme.key_windowBackgroundWhite));
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
            if (selected) {
                paint.setColor(Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlackText), .06f));
                AndroidUtilities.rectTmp.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(AndroidUtilities.rectTmp, dp(16), dp(16), paint);
            }
            // Everything is placed from fixed offsets. The title and time are centred in a 20dp
            // band starting 10dp down, and the preview and counter start at 34dp.
            int left = dp(12);
            int right = getWidth() - dp(12);
            if (titleLayout != null) {
                canvas.save();
                canvas.translate(dp(26) + left, dp(10) + (dp(20) - titleLayout.getHeight()) / 2f);
                titleLayout.draw(canvas);
                canvas.restore();
            }
            // x walks leftward from the right edge: time, then pin, then mute, each followed by a
            // gap. This matches the widths reserved in set().
            float x = right;
            if (timeLayout != null) {
                x -= timeLayout.getWidth();
                canvas.save();
                canvas.translate(x, dp(10) + (dp(20) - timeLayout.getHeight()) / 2f);
                timeLayout.draw(canvas);
                canvas.restore();
                x -= dp(6);
            }
            final int iconColor = getThemedColor(Theme.key_windowBackgroundWhiteGrayText);
            if (pinned && pinDrawable != null) {
                pinDrawable.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
                int w = dp(13);
                pinDrawable.setBounds((int) x - w, dp(14), (int) x, dp(14) + w);
                pinDrawable.draw(canvas);
                x -= dp(13) + dp(6);
            }
            if (muted && muteDrawable != null) {
                muteDrawable.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
                int w = dp(12);
                muteDrawable.setBounds((int) x - w, dp(14), (int) x, dp(14) + w);
                muteDrawable.draw(canvas);
            }
            if (previewLayout != null) {
                canvas.save();
                canvas.translate(left, dp(34));
                previewLayout.draw(canvas);
                canvas.restore();
            }
            if (counter != null) {
                // The pill is at least 23dp wide, so a single digit gives a circle of radius
                // 11.5dp. Longer counts grow by 14dp of padding.
                float w = Math.max(dp(23), counterPaint.measureText(counter) + dp(14));
                // A muted row uses the muted counter colour.
                paint.setColor(getThemedColor(muted ? Theme.key_chats_unreadCounterMuted : Theme.key_chats_unreadCounter));
                AndroidUtilities.rectTmp.set(right - w, dp(34), right, dp(57));
                canvas.drawRoundRect(AndroidUtilities.rectTmp, dp(11.5f), dp(11.5f), paint);
                counterPaint.setColor(getThemedColor(Theme.key_chats_unreadCounterText));
                canvas.drawText(counter, AndroidUtilities.rectTmp.centerX() - counterPaint.measureText(counter) / 2f, AndroidUtilities.rectTmp.centerY() - (counterPaint.descent() + counterPaint.ascent()) / 2f, counterPaint);
            }
            // The selected row's highlight already separates it, so its divider is skipped.
            if (divider && !selected) {
                paint.setColor(Theme.getColor(Theme.key_divider, resourcesProvider));
                canvas.drawRect(left, getHeight() - 1, right, getHeight(), paint);
            }
        }
    }

    /**
     * Holds the visible rows. update() rebuilds them from scratch each time and then dispatches
     * either a full refresh or a diff.
     */
    public class Adapter extends RecyclerListView.SelectionAdapter {
        final ArrayList<Item> items = new ArrayList<>();
        /**
         * The query used for the previous build. A changed query always takes the non-animated
         * path.
         */
        private String lastQuery;

        private Adapter() {}

        /**
         * A diff animation is used only when the query is unchanged, the panel is at least partly
         * open and there was a previous list. A new search or a hidden panel refreshes in one
         * step.
         */
        public void update() {
            final boolean animated = TextUtils.equals(lastQuery, query) && progress > 0 && !items.isEmpty();
            lastQuery = query;

            ArrayList<Item> oldList = new ArrayList<>(items);
            items.clear();

            ArrayList<TLRPC.TL_forumTopic> topics = saved ? null : MessagesController.getInstance(currentAccount).getTopicsController().getTopics(-dialogId);
            // The tag strip is regrouped from the same topic list before filtering, so tag counts
            // always reflect all loaded topics, whatever the query or chosen tag.
            if (!saved) updateIconGroups(topics);

            // Only lead with "All messages" when nothing else constrains the list.
            if (TextUtils.isEmpty(query) && chosenIcon == null) {
                Item allItem = new Item();
                items.add(allItem);
            }
            // Saved mode shows every saved dialog that matches the query. The tag filter does not
            // apply to it, and neither does server search.
            if (saved) {
                ArrayList<SavedMessagesController.SavedDialog> dialogs = MessagesController.getInstance(currentAccount).getSavedMessagesController().allDialogs;
                for (SavedMessagesController.SavedDialog dialog : dialogs) {
                    Item item = new Item();
                    item.savedDialog = dialog;
                    if (matchesQuery(item)) items.add(item);
                }
                dispatch(oldList, animated);
                return;
            }
            // ids collects what the local pass added, so server results already shown locally are
            // not added twice.
            final HashSet<Long> ids = new HashSet<>();
            if (topics != null) {
                for (TLRPC.TL_forumTopic topic : topics) {
                    Item item = new Item();
                    item.topic = topic;
                    if (matchesQuery(item) && matchesIcon(item)) {
                        items.add(item);
                        ids.add(item.getId());
                    }
                }
            }
            // Server results are appended after the local matches and are only filtered by tag.
            // The server already matched them against the query.
            if (!TextUtils.isEmpty(query)) {
                for (TLRPC.TL_forumTopic topic : serverResults) {
                    Item item = new Item();
                    item.topic = topic;
                    if (matchesIcon(item) && ids.add(item.getId())) {
                        items.add(item);
                    }
                }
            }
            dispatch(oldList, animated);
        }

        /**
         * areContentsTheSame is always false, so every surviving row is rebound and picks up new
         * counters or previews. Change animations are disabled on the item animator, so the
         * rebinding does not flash.
         */
        private void dispatch(ArrayList<Item> oldList, boolean animated) {
            if (!animated) {
                notifyDataSetChanged();
                return;
            }
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override public int getOldListSize() { return oldList.size(); }
                @Override public int getNewListSize() { return items.size(); }
                @Override public boolean areItemsTheSame(int oldPos, int newPos) { return oldList.get(oldPos).getId() == items.get(newPos).getId(); }
                @Override public boolean areContentsTheSame(int oldPos, int newPos) { return false; }
            }).dispatchUpdatesTo(this);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Item item = items.get(position);
            ((TopicRow) holder.itemView).set(item, position < items.size() - 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TopicRow topicRow = new TopicRow(parent.getContext());
            topicRow.setLayoutParams(new RecyclerListView.LayoutParams(RecyclerListView.LayoutParams.MATCH_PARENT, RecyclerListView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(topicRow);
        }
    }

    /**
     * Theme colours resolve through this provider in every getThemedColor call.
     */
    private final Theme.ResourcesProvider resourcesProvider;
    private final FrameLayout panel;
    private final RecyclerListView listView;
    private final Adapter adapter;
    private ImageView menuButton;
    private final EditText searchField;
    /**
     * Only created when the user can create topics. Its presence changes the bottom padding and
     * fade in updateBottomInset and updateFades.
     */
    private View newTopicIsland; // the "New Topic" button, shown over the list
    private View bottomFade;
    private View topFade;
    private final Paint dimPaint = new Paint();
    private final int currentAccount;
    private final long dialogId;
    /**
     * True when the dialog is the user's own chat, which switches the list to saved-message
     * dialogs.
     */
    private final boolean saved;
    /**
     * Set from ChatObject.isMonoForum. Rows then represent peers taken from each topic's from_id.
     */
    private final boolean mono;
    private final Delegate delegate;
    /**
     * The right system inset, added to the panel width and padding so content stays out of it.
     */
    private int rightInset;
    /**
     * Starts at -1 so the first updateBottomInset call always applies, even when the real inset is
     * 0.
     */
    private int bottomInset = -1;
    private int contentWidth = dp(PANEL_WIDTH);
    /**
     * Trimmed, lowercased and stripped of a leading "@" by the search TextWatcher. Every match
     * check compares against this form.
     */
    private String query = "";
    private final ArrayList<TLRPC.TL_forumTopic> serverResults = new ArrayList<>();
    /**
     * Non-zero while a server search request is in flight, so cancelServerSearch can cancel it.
     */
    private int serverSearchReqId;
    private Runnable serverSearch;
    /**
     * 0 means closed and 1 means fully open. Only setProgress changes it, and it drives
     * translation, dim, visibility and the delegate callback.
     */
    private float progress;
    private long currentTopicId;
    /**
     * True from ACTION_DOWN to ACTION_UP or CANCEL. It keeps the view visible mid-gesture even at
     * progress 0.
     */
    private boolean touching;

    private final RecyclerListView tagsView;
    private final TagsAdapter tagsAdapter;
    private final ArrayList<IconGroup> iconGroups = new ArrayList<>();
    private String chosenIcon; // icon key of the tag filter applied to the list
    private boolean tagsVisible;
    private float tagsShown; // 0..1, the strip's height/alpha envelope
    private final TextPaint tagCountPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator tagsAnimator, tagsPopAnimator;

    /**
     * Preview text cached per message and sender-prefix flag, so rebinding rows does not rebuild
     * MessageObjects.
     */
    private final HashMap<Long, CharSequence> previews = new HashMap<>();
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint previewPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint counterPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Builds the whole panel once: the header, search field, list, tag strip, fades and an
     * optional New Topic button. The header avatar, title and subtitle are fixed here and are not
     * refreshed later.
     */
    public TopicsSidePanel(Context context, int account, long dialogId, Theme.ResourcesProvider resourcesProvider, Delegate delegate) {
        super(context);
        tagCountPaint.setTextSize(dp(13));
        tagCountPaint.setTypeface(AndroidUtilities.bold());
        titlePaint.setTextSize(dp(16));
        titlePaint.setTypeface(AndroidUtilities.bold());
        timePaint.setTextSize(dp(13));
        previewPaint.setTextSize(dp(15));
        counterPaint.setTextSize(dp(12));
        counterPaint.setTypeface(AndroidUtilities.bold());
        this.currentAccount = account;
        this.dialogId = dialogId;
        this.resourcesProvider = resourcesProvider;
        this.delegate = delegate;
        TLRPC.Chat chat = MessagesController.getInstance(account).getChat(-dialogId);
        this.mono = ChatObject.isMonoForum(chat);
        this.saved = dialogId == UserConfig.getInstance(account).getClientUserId();

        setWillNotDraw(false);

        panel = new FrameLayout(context) {
            @Override
            public void dispatchDraw(@NonNull Canvas canvas) {
                super.dispatchDraw(canvas);
            }
        };
        panel.setElevation(dp(9));
        panel.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline runs PANEL_RADIUS past the right edge, so only the left corners look
                // rounded. The right side sits flush against the screen edge.
                outline.setRoundRect(0, 0, view.getWidth() + dp(PANEL_RADIUS), view.getHeight(), dp(PANEL_RADIUS));
            }
        });
        panel.setClipToOutline(true);
        // Consumes touches that no child handles, so a tap on empty panel space never reaches this
        // view's onTouchEvent, which would close the panel.
        panel.setOnTouchListener((v, event) -> true);
        addView(panel, LayoutHelper.createFrame(PANEL_WIDTH, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));

        final int top = AndroidUtilities.statusBarHeight;
        String title = "";
        final String subtitle;

        MessagesController mc = MessagesController.getInstance(account);
        BackupImageView btnAvatar = new BackupImageView(context);
        btnAvatar.setRoundRadius(dp(20));
        AvatarDrawable avatar = new AvatarDrawable();
        if (saved) {
            avatar.setAvatarType(AvatarDrawable.AVATAR_TYPE_SAVED);
            avatar.setScaleSize(.75f);
            btnAvatar.setImageDrawable(avatar);
            title = LocaleController.getString(R.string.SavedMessages);
            subtitle = LocaleController.formatPluralString("Chats", mc.getSavedMessagesController().allDialogs.size());
        } else if (mono) {
            // In mono mode the header shows the linked monoforum chat when it is loaded and falls
            // back to the chat itself.
            TLRPC.Chat channel = chat == null ? null : mc.getChat(chat.linked_monoforum_id);
            if (channel == null) channel = chat;
            if (channel != null) {
                avatar.setInfo(account, channel);
                btnAvatar.setForUserOrChat(channel, avatar);
                title = channel.title;
            }
            subtitle = LocaleController.getString(R.string.TopicsPanelDirectMessages);
        } else if (chat != null) {
            avatar.setInfo(account, chat);
            btnAvatar.setForUserOrChat(chat, avatar);
            title = chat.title;
            TLRPC.ChatFull chatFull = mc.getChatFull(chat.id);
            // The participant count from full chat info wins when positive. Otherwise the basic
            // chat's count is used, and if that is zero too the subtitle shows plain "Topics".
            int count = chatFull != null && chatFull.participants_count > 0 ? chatFull.participants_count : chat.participants_count;
            subtitle = count > 0 ? LocaleController.formatPluralStringComma("Members", count) : LocaleController.getString(R.string.Topics);
        } else {
            TLRPC.User user = mc.getUser(dialogId);
            if (user != null) {
                avatar.setInfo(account, user);
                btnAvatar.setForUserOrChat(user, avatar);
                title = UserObject.getUserName(user);
            }
            subtitle = LocaleController.getString(R.string.Topics);
        }

        FrameLayout btnProfile = new FrameLayout(context) {
            private final ButtonBounce bounce = new ButtonBounce(this);
            @Override
            public void draw(@NonNull Canvas canvas) {
                // ButtonBounce shrinks the whole button by up to 3% while pressed, scaling around
                // its centre.
                final float s = bounce.getScale(.03f);
                canvas.save();
                canvas.scale(s, s, getWidth() / 2f, getHeight() / 2f);
                super.draw(canvas);
                canvas.restore();
            }
            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                bounce.setPressed(pressed);
            }
        };
        btnProfile.setBackground(Theme.createRadSelectorDrawable(Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlackText), .06f), 24, 24));
        btnProfile.setOnClickListener(v -> {
            if (delegate != null) delegate.onOpenProfile();
        });
        // The 52dp right margin leaves room for the 40dp menu button plus its 8dp margin.
        panel.addView(btnProfile, LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP,
            dp(6), top - dp(1), dp(52), 0));
        btnProfile.addView(btnAvatar,
            LayoutHelper.createFrameMarginPx(40, 40, Gravity.LEFT | Gravity.TOP, dp(6), dp(4), 0, 0));

        ImageView menuButton = new ImageView(context);
        menuButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        menuButton.setImageResource(R.drawable.ic_ab_other);
        menuButton.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_windowBackgroundWhiteBlackText), PorterDuff.Mode.SRC_IN));
        menuButton.setBackground(Theme.createSelectorDrawable(Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlackText), .06f), 1));
        menuButton.setContentDescription(LocaleController.getString(R.string.AccDescrMoreOptions));
        menuButton.setOnClickListener(v -> {
            if (delegate != null) delegate.onOpenMenu(v);
        });
        panel.addView(menuButton,
            LayoutHelper.createFrameMarginPx(40, 40, Gravity.RIGHT | Gravity.TOP, 0, top + dp(3), dp(8), 0));
        this.menuButton = menuButton;

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(AndroidUtilities.bold());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        titleView.setText(title);
        titleView.setIncludeFontPadding(false);
        btnProfile.addView(titleView,
            LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP,
                dp(58), dp(7), dp(6), 0));
        TextView subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText));
        subtitleView.setText(subtitle);
        subtitleView.setIncludeFontPadding(false);
        btnProfile.addView(subtitleView,
            LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP,
                dp(58), dp(26), dp(6), 0));

        // search bar: a rounded island
        final int m = dp(4);
        FrameLayout searchArea = new FrameLayout(context);
        searchArea.setPadding(m, m, m, m);
        searchArea.setBackground(new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final RectF rect = new RectF();
            @Override
            public void draw(@NonNull Canvas canvas) {
                rect.set(getBounds());
                rect.inset(m, m);
                final float r = rect.height() / 2f;
                paint.setColor(getThemedColor(Theme.key_dialogSearchBackground));
                canvas.drawRoundRect(rect, r, r, paint);
            }
            @Override public void setAlpha(int alpha) {}
            @Override public void setColorFilter(ColorFilter colorFilter) {}
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        });
        ImageView searchIcon = new ImageView(context);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        searchIcon.setImageResource(R.drawable.outline_header_search);
        searchIcon.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_windowBackgroundWhiteGrayText), PorterDuff.Mode.SRC_IN));
        searchArea.addView(searchIcon, LayoutHelper.createFrame(20, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL, 14, 0, 0, 0));
        searchField = new EditText(context);
        searchField.setBackground(null);
        searchField.setPadding(0, 0, 0, 0);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        searchField.setSingleLine();
        searchField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        searchField.setHint(LocaleController.getString(R.string.Search));
        searchField.setHintTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText));
        searchField.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Normalizing here lets every matcher do a plain contains() on lowercase text.
                // Stripping "@" lets "@name" match a username.
                query = s.toString().trim().toLowerCase();
                if (query.startsWith("@")) query = query.substring(1);
                scheduleServerSearch();
                update();
            }
        });
        searchArea.addView(searchField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.FILL, 48, 0, 12, 0));
        // The search pill sits under the 48dp header row. The list starts 100dp below the status
        // bar, right after it.
        panel.addView(searchArea, LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP,
            dp(12) - m, top + dp(56) - m, dp(8) - m, 0));

        listView = new RecyclerListView(context, resourcesProvider);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setPadding(0, dp(4), 0, dp(8));
        listView.setClipToPadding(false);
        listView.setVerticalScrollBarEnabled(false);
        final MessengerItemAnimator itemAnimator = new MessengerItemAnimator();
        // Change animations are off, because Adapter.dispatch reports every surviving row as
        // changed.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setDelayAnimations(false);
        itemAnimator.setMoveInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        itemAnimator.setDurations(350);
        itemAnimator.setRemoveDuration(160);
        listView.setItemAnimator(itemAnimator);
        listView.setSelectorRadius(dp(16));
        listView.setSelectorDrawableColor(Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlackText), .06f));
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // Picking a row clears both the tag filter and the search before closing. Clearing the
        // text fires the TextWatcher, which calls update(). When the text is already empty but a
        // tag was chosen, update() is called directly so the list is not left filtered.
        listView.setOnItemClickListener((view, position) -> {
            Item item = adapter.items.get(position);
            if (delegate != null) delegate.onTopicSelected(item.getId());
            final boolean filtered = chosenIcon != null;
            chosenIcon = null;
            if (searchField.length() > 0) searchField.setText("");
            else if (filtered) update();
            searchField.clearFocus();
            close();
        });
        listView.setOnItemLongClickListener((view, position) -> {
            Item item = adapter.items.get(position);
            // Only forum topic rows support long click. The "All messages" row and saved dialogs
            // return false, so no long-click feedback is consumed.
            return item.topic != null && delegate != null && delegate.onTopicLongClick(item.topic, view);
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting a drag on the list dismisses the keyboard, so more rows are visible
                // while scrolling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && searchField.hasFocus()) {
                    AndroidUtilities.hideKeyboard(searchField);
                    searchField.clearFocus();
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateFades();
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pages in more once the last visible row is within three rows of the end. Saved
                // mode loads more dialogs, and forum mode loads topics until the controller
                // reports the end.
                if (lm == null || lm.findLastVisibleItemPosition() < adapter.getItemCount() - 3) return;
                if (saved) {
                    MessagesController.getInstance(account).getSavedMessagesController().loadDialogs(false);
                } else {
                    TopicsController tc = MessagesController.getInstance(account).getTopicsController();
                    if (!tc.endIsReached(-dialogId)) tc.loadTopics(-dialogId);
                }
            }
        });
        panel.addView(listView, LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.FILL,
            dp(8), top + dp(100), dp(8), 0));

        // Each TagButton draws its own pill, so the list's press selector is made transparent.
        tagsView = new RecyclerListView(context, resourcesProvider) {
            @Override
            public Integer getSelectorColor(int position) {
                return Color.TRANSPARENT;
            }
        };
        tagsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tagsView.setPadding(dp(9), 0, dp(9), 0);
        tagsView.setClipToPadding(false);
        tagsView.setHorizontalScrollBarEnabled(false);
        tagsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        MessengerItemAnimator tagsItemAnimator = new MessengerItemAnimator();
        tagsItemAnimator.setSupportsChangeAnimations(false);
        tagsItemAnimator.setDelayAnimations(false);
        // Soft, gravity-like motion: tags slide apart/into place instead of snapping.
        tagsItemAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        tagsItemAnimator.setDurations(320);
        tagsView.setItemAnimator(tagsItemAnimator);
        tagsAdapter = new TagsAdapter();
        tagsView.setAdapter(tagsAdapter);
        // Tapping the chosen tag clears the filter, and tapping another switches to it. The
        // visible buttons animate first, and then update() refilters the list.
        tagsView.setOnItemClickListener((view, position) -> {
            if (position < 0 || position >= iconGroups.size()) return;
            String key = iconGroups.get(position).key;
            chosenIcon = key.equals(chosenIcon) ? null : key;
            // Animate the visible tags toward their new chosen state.
            AndroidUtilities.forEachViews(tagsView, view2 -> {
                if (view2 instanceof TagButton)
                    ((TagButton) view2).updateChosen(true);
            });
            update();
        });
        // The strip starts hidden. setTagsShown reveals it by animating through applyTagsShown
        // once at least two groups exist.
        tagsView.setVisibility(View.GONE);
        panel.addView(tagsView, LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT,
            TAGS_HEIGHT, Gravity.LEFT | Gravity.TOP,
            0, top + dp(100), 0, 0
        ));

        // Top fade over the list.
        final int bg = getThemedColor(Theme.key_windowBackgroundWhite);
        View topShadow = new View(context);
        topShadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{ bg, ColorUtils.setAlphaComponent(bg, 0) }));
        panel.addView(topShadow, LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT,
            dp(16), Gravity.LEFT | Gravity.TOP, 0, top + dp(100), 0, 0));

        bottomFade = new View(context);
        bottomFade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{ bg, ColorUtils.setAlphaComponent(bg, 0) }));
        // The bottom fade's height is replaced by updateBottomInset once the insets are known.
        panel.addView(bottomFade, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 24, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL));

        topFade = topShadow;
        updateFades();

        final TLRPC.User peer = dialogId > 0 ? mc.getUser(dialogId) : null;
        // Topic creation is offered only for ordinary forums where the chat permits it, or for bot
        // forums with editable topics.
        final boolean canCreate = !mono && !saved && ((chat != null && ChatObject.canCreateTopic(chat)) || UserObject.isBotForumWithEditableTopics(peer));
        if (canCreate) {
            FrameLayout island = new FrameLayout(context);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(dp(25));
            // The island is slightly translucent white (alpha 224 of 255) with elevation, so list
            // rows faintly show beneath it.
            drawable.setColor(ColorUtils.setAlphaComponent(getThemedColor(Theme.key_windowBackgroundWhite), 224));
            island.setBackground(drawable);
            island.setElevation(dp(2));
            island.setPadding(dp(3), dp(3), dp(3), dp(3));

            TextView button = new TextView(context);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setTypeface(AndroidUtilities.bold());
            button.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText));
            button.setText(LocaleController.getString(R.string.NewTopic));
            button.setGravity(Gravity.CENTER);
            button.setPadding(dp(20), 0, dp(22), 0);
            button.setCompoundDrawablePadding(dp(8));
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.filled_topic_new_24).mutate();
            icon.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_featuredStickers_buttonText), PorterDuff.Mode.SRC_IN));
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            button.setBackground(Theme.createRoundRectDrawable(dp(22), getThemedColor(Theme.key_featuredStickers_addButton)));
            ScaleStateListAnimator.apply(button);
            // The panel is closed before the delegate is told, so the creation flow starts with
            // the panel sliding away.
            button.setOnClickListener(v -> {
                close();
                if (delegate != null) delegate.onNewTopic();
            });
            island.addView(button, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 44));
            panel.addView(island, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 50, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 8));
            newTopicIsland = island;
        }

        panel.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));
        // Runs with progress 0, which hides this view and moves the panel fully off-screen to
        // start.
        setProgress(0);
    }

    /**
     * Debounces server topic search by 350 ms. Each keystroke cancels the pending run and any
     * in-flight request. Results are dropped if the query changed before they arrived. Mono and
     * saved panels never search the server.
     */
    private void scheduleServerSearch() {
        cancelServerSearch();
        // Old results are cleared at once, so the update() that follows a keystroke shows only
        // local matches until the new results arrive.
        serverResults.clear();
        if (saved || mono || TextUtils.isEmpty(query)) return;
        final String search = query;
        AndroidUtilities.runOnUIThread(serverSearch = () -> {
            serverSearch = null;
            serverSearchReqId = MessagesController.getInstance(currentAccount).getTopicsController().searchTopics(-dialogId, search, topics -> {
                serverSearchReqId = 0;
                if (!search.equals(query)) return;
                serverResults.clear();
                serverResults.addAll(topics);
                update();
            });
        }, 350);
    }

    private void cancelServerSearch() {
        if (serverSearch != null) {
            AndroidUtilities.cancelRunOnUIThread(serverSearch);
            serverSearch = null;
        }
        if (serverSearchReqId != 0) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(serverSearchReqId, true);
            serverSearchReqId = 0;
        }
    }

    /**
     * An empty query matches everything. Otherwise the item's title or username must contain the
     * query.
     */
    private boolean matchesQuery(Item item) {
        return TextUtils.isEmpty(query) || titleMatches(item) || usernameMatches(item);
    }

    /**
     * With no tag chosen everything passes. With a tag chosen only topics with that icon key pass,
     * which also hides the "All messages" row and saved dialogs.
     */
    private boolean matchesIcon(Item item) {
        return chosenIcon == null || (item.topic != null && chosenIcon.equals(getIconKey(item.topic)));
    }

    /**
     * The key groups topics by icon. "e" plus the emoji id or "c" plus the colour, so an emoji
     * topic and a colour topic never share a key. The general topic, mono rows and saved rows have
     * no key and never form tags.
     */
    private String getIconKey(TLRPC.TL_forumTopic topic) {
        if (topic == null || mono || saved || topic.id == 1) return null;
        return topic.icon_emoji_id != 0 ? "e" + topic.icon_emoji_id
            : "c" + topic.icon_color;
    }

    /**
     * p is the strip envelope. It fades and slides the strip down 8dp into place and pushes the
     * list down by the strip height. For example, at p=0.5 the list sits 18dp lower than without
     * tags. At p=0 the strip is GONE.
     */
    private void applyTagsShown(float p) {
        tagsShown = p;
        tagsView.setVisibility(p > 0 ? View.VISIBLE : View.GONE);
        tagsView.setAlpha(p);
        tagsView.setTranslationY(-dp(8) * (1f - p));
        applyTagsPop(p);

        // Push the list and its top fade down below the strip.
        final int margin = AndroidUtilities.statusBarHeight + dp(100) + (int) (dp(TAGS_HEIGHT) * p);
        ((FrameLayout.LayoutParams) listView.getLayoutParams()).topMargin = margin;
        if (topFade != null)
            ((FrameLayout.LayoutParams) topFade.getLayoutParams()).topMargin = margin;
        panel.requestLayout();
    }

    /**
     * Ignores repeat calls for the same state. Otherwise it animates from the current tagsShown
     * value, so reversing midway continues smoothly instead of jumping.
     */
    private void setTagsShown(boolean shown) {
        if (tagsVisible == shown) return;
        tagsVisible = shown;
        if (tagsAnimator != null) {
            tagsAnimator.cancel();
            tagsAnimator = null;
        }
        tagsAnimator = ValueAnimator.ofFloat(tagsShown, shown ? 1f : 0f);
        tagsAnimator.addUpdateListener(a -> applyTagsShown((float) a.getAnimatedValue()));
        tagsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (tagsAnimator == animation)
                    tagsAnimator = null;
            }
        });
        tagsAnimator.setDuration(320);
        tagsAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        tagsAnimator.start();
    }

    /**
     * Replays the tag pop each time the panel starts opening. It is skipped while the strip itself
     * is animating, because applyTagsShown already drives the pop through the envelope.
     */
    private void animateTagsPop() {
        if (tagsPopAnimator != null) tagsPopAnimator.cancel();
        if (!tagsVisible || tagsAnimator != null) return;
        applyTagsPop(0f);
        tagsPopAnimator = ValueAnimator.ofFloat(0f, 1f);
        tagsPopAnimator.addUpdateListener(a -> applyTagsPop((float) a.getAnimatedValue()));
        tagsPopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (tagsPopAnimator == animation) tagsPopAnimator = null;
                applyTagsPop(1f);
            }
        });
        tagsPopAnimator.setDuration(320);
        tagsPopAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        tagsPopAnimator.start();
    }

    /**
     * Scales children from 0.6 to 1 and fades them from 0 to 1. For example, p=0.5 gives scale 0.8
     * and alpha 0.5. It reaches only currently attached children.
     */
    private void applyTagsPop(float p) {
        int count = tagsView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = tagsView.getChildAt(i);
            final float s = AndroidUtilities.lerp(0.6f, 1f, p);
            child.setScaleX(s);
            child.setScaleY(s);
            child.setAlpha(p);
        }
    }

    /**
     * Rebuilds the tag groups from the loaded topics. Groups are collected only when
     * BuildVars.DEBUG_PRIVATE_VERSION is set, so otherwise the list stays empty and the strip
     * hides. A group needs at least two topics, and at least two groups must remain.
     */
    private void updateIconGroups(ArrayList<TLRPC.TL_forumTopic> topics) {
        LinkedHashMap<String, IconGroup> map = new LinkedHashMap<>();
        if (topics != null && BuildVars.DEBUG_PRIVATE_VERSION) {
            for (TLRPC.TL_forumTopic topic : topics) {
                String key = getIconKey(topic);
                if (key != null) {
                    IconGroup group = map.get(key);
                    if (group == null) {
                        group = new IconGroup();
                        group.key = key;
                        group.topic = topic;
                        map.put(key, group);
                    }
                    group.count++;
                }
            }
        }
        ArrayList<IconGroup> list = new ArrayList<>();
        // Example: keys A,A,B,B,B,C give A(2), B(3) and C(1). C is dropped, and sorting by count
        // gives B then A. If only A(2) survived, the single group would be cleared and the strip
        // hidden.
        for (IconGroup group : map.values()) {
            if (group.count >= 2)
                list.add(group);
        }
        // A lone tag tells nothing — show tags only when there are at least two to sort by.
        if (list.size() < 2) list.clear();
        // Collections.sort is stable, so groups with equal counts keep their first-seen order from
        // the LinkedHashMap.
        Collections.sort(list, (a, b) -> Integer.compare(b.count, a.count));
        boolean found = false;
        final int sz = list.size();
        for (int i = 0; i < sz; ++i) {
            if (list.get(i).key.equals(chosenIcon)) {
                found = true;
                break;
            }
        }
        // A chosen tag that no longer exists is dropped, so the list is not filtered by an
        // invisible tag.
        if (!found) chosenIcon = null;

        ArrayList<IconGroup> old = new ArrayList<>(iconGroups);
        iconGroups.clear();
        iconGroups.addAll(list);

        // A diff is used only when both lists are non-empty and the strip is on screen. Otherwise
        // a full refresh is cheaper and nothing visible would animate.
        if (old.isEmpty() || list.isEmpty() || tagsShown <= 0) {
            tagsAdapter.notifyDataSetChanged();
        } else {
            // Diff the strip so tags glide to new positions instead of snapping.
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override public int getOldListSize() { return old.size(); }
                @Override public int getNewListSize() { return list.size(); }
                @Override public boolean areItemsTheSame(int oldPos, int newPos) { return old.get(oldPos).key.equals(list.get(newPos).key); }
                @Override public boolean areContentsTheSame(int oldPos, int newPos) {
                    // The label is the topic count; rebind when it changes.
                    return old.get(oldPos).count == list.get(newPos).count;
                }
            }).dispatchUpdatesTo(tagsAdapter);
        }

        setTagsShown(!iconGroups.isEmpty());
    }

    /**
     * Builds a single-line preview from the caption or message text, optionally prefixed "Sender:
     * ". Emoji are replaced, and the result is cached under a key mixing message id, edit date,
     * dialog id and the sender flag.
     */
    private CharSequence getPreview(TLRPC.Message message, boolean addSender) {
        if (message == null) return "";
        final long key = ((long) message.id << 1) ^ (message.dialog_id * 31L) ^ (addSender ? 1 : 0) ^ ((long) message.edit_date << 33);
        CharSequence preview = previews.get(key);
        if (preview != null) return preview;
        MessageObject object = new MessageObject(currentAccount, message, false, false);
        CharSequence text = object.caption != null ? object.caption : object.messageText;
        text = text == null ? "" : text.toString().replace('\n', ' ');
        // Outgoing messages get no sender prefix. A chat sender equal to this dialog is skipped,
        // because the prefix would just repeat the chat's own name.
        if (addSender && !object.isOut()) {
            long fromChatId = MessageObject.getFromChatId(message);
            String sender = null;
            if (fromChatId > 0) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(fromChatId);
                if (user != null) sender = UserObject.getFirstName(user);
            } else if (fromChatId < 0 && fromChatId != dialogId) {
                TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-fromChatId);
                if (chat != null) sender = chat.title;
            }
            if (!TextUtils.isEmpty(sender))
                text = TextUtils.concat(sender, ": ", text);
        }
        text = Emoji.replaceEmoji(text, previewPaint.getFontMetricsInt(), false);
        previews.put(key, text);
        return text;
    }

    /**
     * Names a saved-messages dialog. The user's own chat and one fixed id get localized strings.
     * Other ids resolve through the user (non-negative) or chat (negative) cache, and an unknown
     * chat gives "".
     */
    private CharSequence getSavedDialogTitle(long dialogId) {
        MessagesController mc = MessagesController.getInstance(currentAccount);
        if (dialogId == UserConfig.getInstance(currentAccount).getClientUserId())
            return LocaleController.getString(R.string.MyNotes);
        if (dialogId == 2666000)
            return LocaleController.getString(R.string.AnonymousForward);
        if (dialogId >= 0) {
            TLRPC.User user = mc.getUser(dialogId);
            return UserObject.getUserName(user);
        } else {
            TLRPC.Chat chat = mc.getChat(-dialogId);
            return chat == null ? "" : chat.title;
        }
    }

    /**
     * The text searched by titleMatches. Saved dialogs use their display title, mono topics use
     * the peer's name, and plain topics use the topic title, with "" when missing.
     */
    private String getItemTitle(Item item) {
        if (item.savedDialog != null) {
            CharSequence title = getSavedDialogTitle(item.savedDialog.dialogId);
            return title == null ? "" : title.toString();
        }
        TLObject peer = getItemPeer(item);
        if (peer instanceof TLRPC.User) return UserObject.getUserName((TLRPC.User) peer);
        if (peer instanceof TLRPC.Chat) return ((TLRPC.Chat) peer).title;
        return item.topic != null && item.topic.title != null ? item.topic.title : "";
    }

    private String getItemUsername(Item item) {
        TLObject peer = getItemPeer(item);
        if (peer instanceof TLRPC.User) return UserObject.getPublicUsername((TLRPC.User) peer);
        if (peer instanceof TLRPC.Chat) return ChatObject.getPublicUsername((TLRPC.Chat) peer);
        return null;
    }

    /**
     * Only saved dialogs and mono topics have a peer. Plain forum topics and the "All messages"
     * row return null, so they never match by username.
     */
    private TLObject getItemPeer(Item item) {
        MessagesController mc = MessagesController.getInstance(currentAccount);
        long peerId;
        if (item.savedDialog != null) {
            peerId = item.savedDialog.dialogId;
        } else if (item.topic != null && mono) {
            peerId = DialogObject.getPeerDialogId(item.topic.from_id);
        } else {
            return null;
        }
        return peerId >= 0 ? mc.getUser(peerId) : mc.getChat(-peerId);
    }

    /**
     * query is already lowercase, so only the title is lowercased.
     */
    private boolean titleMatches(Item item) {
        return getItemTitle(item).toLowerCase().contains(query);
    }

    private boolean usernameMatches(Item item) {
        final String username = getItemUsername(item);
        return username != null && username.toLowerCase().contains(query);
    }

    /**
     * In mono mode a row is identified by the peer behind the topic, not by the topic id. That
     * keeps the selection and the diff ids stable per peer.
     */
    private long getTopicId(TLRPC.TL_forumTopic topic) {
        return mono ? DialogObject.getPeerDialogId(topic.from_id) : topic.id;
    }

    private int getThemedColor(int key) {
        return Theme.getColor(key, resourcesProvider);
    }

    /**
     * The full width including the right inset. setProgress translates by this value so the panel
     * slides completely off-screen.
     */
    private int getPanelWidth() {
        return contentWidth + rightInset;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    /**
     * Reserves space for the navigation bar. With the New Topic island, the list gets 66dp plus
     * the inset of bottom padding, so its last row can scroll clear of the 50dp island and its 8dp
     * margin.
     */
    private void updateBottomInset() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        final int bottom = insets != null ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom : 0;
        if (bottom == bottomInset) return;
        bottomInset = bottom;
        if (newTopicIsland != null) {
            ((FrameLayout.LayoutParams) newTopicIsland.getLayoutParams()).bottomMargin = dp(8) + bottom;
            bottomFade.getLayoutParams().height = dp(64) + bottom;
            listView.setPadding(0, dp(4), 0, dp(66) + bottom);
        } else {
            bottomFade.getLayoutParams().height = dp(24) + bottom;
            listView.setPadding(0, dp(4), 0, dp(8) + bottom);
        }
        panel.requestLayout();
    }

    /**
     * Clamps the content width. For example, at density 1 with 56 reserved: a 400px parent gives
     * min(288, 344) = 288, while a 200px parent gives 144, raised to the 200dp floor. Rows are
     * rebound because their text layouts depend on contentWidth.
     */
    private void updateContentWidth(int parentWidth) {
        final int reserved = delegate != null ? delegate.getButtonReserve() : 0;
        final int width = Math.max(
            dp(PANEL_WIDTH - 88),
            Math.min(dp(PANEL_WIDTH), parentWidth - rightInset - reserved)
        );
        if (width == contentWidth) return;
        contentWidth = width;
        panel.getLayoutParams().width = getPanelWidth();
        // The translation is re-applied, because the width it depends on just changed.
        panel.setTranslationX(getPanelWidth() * (1f - progress));
        adapter.notifyDataSetChanged();
    }

    /**
     * Tracks the right system inset. The panel grows by it and pads it, so content stays clear of
     * the inset while the background still reaches the screen edge.
     */
    private void updateRightInset() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        final int right = insets != null ? AndroidUtilities.getDefaultWindowInsets(insets, false).right : 0;
        if (right == rightInset) return;
        rightInset = right;
        panel.getLayoutParams().width = getPanelWidth();
        panel.setPadding(0, 0, right, 0);
        panel.setTranslationX(getPanelWidth() * (1f - progress));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Insets and width are settled before measuring children, so the panel is measured at its
        // new width within this same pass.
        updateRightInset();
        updateContentWidth(MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateBottomInset();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The top fade appears over the first 16dp of scroll, so 8dp scrolled gives alpha 0.5. The
     * bottom fade disappears the same way in the last 16dp before the end. With the island it
     * stays at full alpha.
     */
    private void updateFades() {
        if (topFade == null || bottomFade == null) return;
        topFade.setAlpha(Utilities.clamp(listView.computeVerticalScrollOffset() / (float) dp(16), 1, 0));
        if (newTopicIsland != null) {
            bottomFade.setAlpha(1f);
            return;
        }
        final int remaining = listView.computeVerticalScrollRange() - listView.computeVerticalScrollOffset() - listView.computeVerticalScrollExtent();
        bottomFade.setAlpha(Utilities.clamp(remaining / (float) dp(16), 1, 0));
    }

    /**
     * Skips rebuilding while the panel is hidden and closed, except when the list is still empty.
     * That lets the first build happen before opening. After rebuilding, it checks for more topics
     * once the new rows are laid out.
     */
    private void update() {
        if (getVisibility() != View.VISIBLE && progress <= 0f && adapter.getItemCount() > 0) return;
        adapter.update();
        listView.post(() -> {
            checkLoadMore();
        });
    }

    private void checkLoadMore() {
        // Only runs while open and not in saved mode. It covers a short list that never scrolls,
        // which the scroll listener would never page.
        if (saved || progress <= 0) return;
        LinearLayoutManager lm = (LinearLayoutManager) listView.getLayoutManager();
        if (lm == null || lm.findLastVisibleItemPosition() < adapter.getItemCount() - 3) return;
        TopicsController tc = MessagesController.getInstance(currentAccount).getTopicsController();
        if (!tc.endIsReached(-dialogId)) tc.loadTopics(-dialogId);
    }

    /**
     * Every row is rebound, because each row's selected flag is computed at bind time against
     * currentTopicId.
     */
    public void setCurrentTopic(long topicId) {
        currentTopicId = topicId;
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds before animating, so the list is current as it slides in.
     */
    public void open() {
        update();
        animateTo(1, 0);
    }

    public void close() {
        animateTo(0, 0);
        AndroidUtilities.hideKeyboard(searchField);
    }

    public float getProgress() { return progress; }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Clamps p to 0..1 and slides the panel so that 0 is fully off-screen to the right. Crossing
     * from 0 to above 0 replays the tag pop. The view becomes GONE at 0 unless a touch is in
     * progress, and the delegate is told the new value every time.
     */
    public void setProgress(float p) {
        final boolean opened = progress <= 0 && p > 0;
        this.progress = Utilities.clamp01(p);
        if (opened && tagsView != null) animateTagsPop();
        panel.setTranslationX(getPanelWidth() * (1f - this.progress));
        setVisibility(progress > 0 || touching ? View.VISIBLE : View.GONE);
        invalidate();
        if (delegate != null) delegate.onProgressChanged(progress);
    }

    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    /**
     * When already at the target it still calls setProgress, so visibility and translation are
     * re-applied. The animator moves from the current value, so an interrupted drag continues
     * smoothly.
     */
    private void animateTo(float progress, float velocityX) {
        cancelAnimation();
        if (this.progress == progress) {
            setProgress(progress);
            return;
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation)
                    animator = null;
            }
        });
        final float fullPx = getPanelWidth() * Math.abs(progress - this.progress);
        final float minSpeed = dp(300);
        long duration = 320;
        // A fast fling shortens the animation to twice the time the finger would take to cover the
        // remaining distance, clamped to 150 to 320 ms. For example, 864px to go at 4000px/s gives
        // 432ms, capped to 320. At 12000px/s it gives 144ms, raised to 150.
        if (Math.abs(velocityX) > minSpeed) {
            duration = (long) Math.max(150,
                Math.min(320,
                    fullPx / Math.abs(velocityX) * 1000f * 2f
                )
            );
        }
        animator.setDuration(duration);
        animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        animator.start();
    }

    /**
     * Ends a drag. A fling above 300dp/s decides by direction, with leftward opening because the
     * panel sits on the right. A slower release snaps to whichever side is nearer.
     */
    public void settle(float vx) {
        final float minSpeed = dp(300);
        final boolean willOpen;
        if (Math.abs(vx) > minSpeed) {
            // A flick wins over position.
            willOpen = vx < 0;
        } else {
            willOpen = progress > 0.5f;
        }
        // Rebuild before settling open, so a panel dragged in from closed shows current data.
        if (willOpen)
            update();
        animateTo(willOpen ? 1f : 0f, vx);
        if (!willOpen)
            AndroidUtilities.hideKeyboard(searchField);
    }

    /**
     * Steals the gesture from children only for a rightward, mostly horizontal drag beyond touch
     * slop, which is a drag to close. Taps and vertical scrolls still reach the list. downX is
     * reset at that point so the panel does not jump by the slop distance.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            tracking = true;
            dragStartProgress = progress;
            if (velocityTracker != null) velocityTracker.recycle();
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && tracking) {
            if (velocityTracker != null)
                velocityTracker.addMovement(ev);
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            final float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // The drag must be horizontal by a margin. For example, dx=30 with dy=25 fails because
            // 30 is not more than 37.5, so a diagonal list scroll is left alone.
            if (dx > touchSlop && Math.abs(dx) > Math.abs(dy) * 1.5f) {
                dragging = true;
                downX = ev.getX();
                return true;
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While closed every touch passes through. Once open, this view receives touches no child
        // took, such as on the dimmed area or after interception.
        if (progress <= 0 && !dragging) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                dragStartProgress = progress;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging) {
                    final float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) > touchSlop) {
                        dragging = true;
                        downX = ev.getX();
                        dragStartProgress = progress;
                    }
                }
                if (dragging) {
                    cancelAnimation();
                    // The finger's distance is converted to progress by contentWidth. For example,
                    // dragging right by half the content width from fully open gives 0.5.
                    float p = dragStartProgress - (ev.getX() - downX) / contentWidth;
                    setProgress(p);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(velocityTracker.getXVelocity());
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() < getWidth() - getPanelWidth() * progress)
                    close();
                dragging = false;
                tracking = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Lets the host know this view wants the current gesture: it is open, or a touch began on it.
     */
    public boolean holdsGesture() {
        return progress > 0f || touching;
    }

    private float downX, downY, dragStartProgress;
    private boolean dragging, tracking;

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        // The scrim's alpha scales with progress, and the delegate may draw over the dim before
        // the panel itself is drawn on top.
        dimPaint.setColor(Theme.multAlpha(0x29000000, progress));
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        if (delegate != null && progress > 0) delegate.drawOverDim(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.topicsDidLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.savedMessagesDialogsUpdate);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded);
        // Rebuilds on attach, because notifications may have been missed while detached.
        update();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.topicsDidLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.savedMessagesDialogsUpdate);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded);
        cancelServerSearch();
        // end() rather than cancel(), so the panel lands at its target progress and visibility
        // instead of being left mid-slide.
        if (animator != null) animator.end();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.topicsDidLoaded) {
            // topicsDidLoaded carries the chat id, which is the negated dialog id.
            if ((long) args[0] == -dialogId)
                update();
        } else if (id == NotificationCenter.updateInterfaces) {
            update();
        } else if (id == NotificationCenter.savedMessagesDialogsUpdate) {
            if (saved) update();
        } else if (id == NotificationCenter.emojiLoaded) {
            // Newly loaded emoji only need a redraw. Cached layouts hold emoji spans that draw
            // once the images arrive.
            AndroidUtilities.forEachViews(listView, View::invalidate);
        }
    }

    public boolean isOpen() {
        return progress > 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // touching set here keeps setProgress from hiding the view mid-gesture. On release,
        // visibility is recomputed from progress alone.
        if (action == MotionEvent.ACTION_DOWN) touching = true;
        final boolean res = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
        }
        return res;
    }

    /**
     * The host's hooks. getButtonReserve is width subtracted from the panel's maximum. drawOverDim
     * draws over the scrim but under the panel. onProgressChanged fires on every setProgress call.
     */
    public interface Delegate {
        void onOpenMenu(View view);
        void onOpenProfile();
        void onTopicSelected(long topicId);
        boolean onTopicLongClick(TLRPC.TL_forumTopic topic, View view);
        void onNewTopic();
        void onProgressChanged(float progress);
        void drawOverDim(Canvas canvas);
        int getButtonReserve();
    }

    /**
     * Hides the header's overflow button. The profile button's width is unchanged.
     */
    public void setMenuAvailable(boolean available) {
        if (menuButton != null)
            menuButton.setVisibility(available ? View.VISIBLE : View.GONE);
    }

}
