/*
 * Builds the scrollable content of a bottom sheet that shows one wallet transaction. The same view
 * tree also serves as the send confirmation screen when a send callback is supplied. Mutable state
 * lives in one-element arrays so that many lambdas can share and replace it: the newest
 * transaction, the edited comment and its encryption flag, the fee text view, and the sheet
 * itself. A single update callback redraws the amount header and rebuilds the info table from
 * whatever transaction it is given. It runs once at build time, again each time the view is
 * attached, and again whenever a wallet notification brings a matching transaction. The attach and
 * detach listener keeps the notification observers and the dismiss callback tied to the view's
 * lifetime on screen.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.LocaleController.formatSpannable;
import static org.telegram.messenger.LocaleController.getString;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanmerex.common.MainEntranceHelper;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.MessageDrawable;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AnimatedColor;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.IconBackgroundColors;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LoadingSpan;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.TableView;
import org.telegram.ui.Components.TextStyleSpan;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.Components.spoilers.SpoilersTextView;
import org.telegram.ui.Stories.UploadingDotsSpannable;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;
import org.telegram.ui.Stories.recorder.HintView2;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    // Builds the content of a transaction details sheet; with whenSend set, it serves as the send confirmation.
    private static LinearLayout createTransactionSheetContent(Context context, int currentAccount, TL_wallet.walletTransaction transaction, Utilities.Callback3<String, Boolean, Utilities.Callback<String>> whenSend, Utilities.Callback2<String, Boolean> onDismiss, byte[] encryptionKey, Runnable openWallet, Theme.ResourcesProvider resourcesProvider, NewBottomSheet[] sheet, boolean animated) {
        // Confirm mode exists only when whenSend is non-null. In that mode the share menu, the
        // Send shortcuts on peer rows and the notification observer are all left out, and a
        // comment editor is added instead. The sheet array is read lazily by every click and
        // callback below, so the caller must fill sheet[0] before any of them can fire; nothing
        // here assigns it.
        final boolean confirming = whenSend != null;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        // A fixed 56dp header holds the close button on the left and the more-options button on
        // the right. The options button is hidden while confirming, so only close is left on that
        // screen.
        ViewGroup header = new FrameLayout(context);
        content.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        final int closeColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
        // This selector color is used as the ripple for both header buttons.
        final int letterColor = Theme.getColor(Theme.key_listSelector, resourcesProvider);

        ImageView close = new ImageView(context);
        close.setScaleType(ImageView.ScaleType.CENTER);
        close.setImageResource(R.drawable.ic_ab_close);
        ThemeBind.colorFilter(close, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        ThemeBind.selectorBackground(close, Theme.createSelectorDrawable(letterColor, 1), null, ThemeBind.of(Theme.key_listSelector), resourcesProvider);
        close.setContentDescription(getString(R.string.Close));
        header.addView(close, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 4, -2, 0, 0));
        ImageView share = new ImageView(context);
        share.setScaleType(ImageView.ScaleType.CENTER);
        share.setImageResource(R.drawable.ic_ab_other);
        ThemeBind.colorFilter(share, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        ThemeBind.selectorBackground(share, Theme.createSelectorDrawable(letterColor, 1), null, ThemeBind.of(Theme.key_listSelector), resourcesProvider);
        share.setContentDescription(getString(R.string.AccDescrMoreOptions));
        share.setVisibility(confirming ? View.GONE : View.VISIBLE);
        header.addView(share, LayoutHelper.createFrame(44, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 2, 4, 0));

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The negative top margin pulls the top block up under the header: 20dp for a key change,
        // whose icon is smaller, and 40dp for everything else.
        content.addView(topLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 14f, transaction.key_change ? -20f : -40f, 14f, 24f));

        // The diamond is tagged with its own class, which gives other code a way to find it by tag
        // without keeping a reference to it.
        WalletDiamondView diamond = new WalletDiamondView(context, 120, animated);
        diamond.setTag(WalletDiamondView.class);
        topLayout.addView(diamond, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL, 0, 0, 0, -8));

        // The override always answers false, even when the single-line title is wider than the
        // view, so the view never reports that it can scroll sideways.
        TextView topTitle = new TextView(context) {
            @Override
            public boolean canScrollHorizontally(int direction) {
                return false;
            }
        };
        topTitle.setSingleLine(true);
        topTitle.setGravity(Gravity.CENTER);
        topTitle.setIncludeFontPadding(false);
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        topTitle.setTypeface(AndroidUtilities.bold());
        topLayout.addView(topTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, Gravity.CENTER_HORIZONTAL));

        TextView topSubtitle = new TextView(context);
        topSubtitle.setGravity(Gravity.CENTER);
        topSubtitle.setIncludeFontPadding(false);
        topSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ThemeBind.textColor(topSubtitle, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        topLayout.addView(topSubtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 20, Gravity.CENTER_HORIZONTAL, 0, 3, 0, 0));

        // A key-change transaction throws away the diamond, amount title and subtitle that were
        // just added, and puts a 76dp key icon and a fixed title in their place. The update
        // callback later skips the title and subtitle for this case, so those detached views are
        // never refilled.
        if (transaction.key_change) {
            topLayout.removeAllViews();

            FrameLayout iconContainer = new FrameLayout(context);
            iconContainer.setBackground(Theme.createCircleDrawable(dp(76), IconBackgroundColors.GRAY.top, IconBackgroundColors.GRAY.bottom));

            ImageView iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.wallet_transaction_key);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconContainer.addView(iconView, LayoutHelper.createFrame(44, 44, Gravity.CENTER));

            topLayout.addView(iconContainer, LayoutHelper.createLinear(76, 76, Gravity.CENTER_HORIZONTAL));

            TextView iconTitle = new TextView(context);
            iconTitle.setText(getString(R.string.WalletKeyUpdate));
            ThemeBind.textColor(iconTitle, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            iconTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            iconTitle.setTypeface(AndroidUtilities.bold());
            iconTitle.setGravity(Gravity.CENTER);
            iconTitle.setIncludeFontPadding(false);
            topLayout.addView(iconTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 24, Gravity.CENTER_HORIZONTAL, 12, 12, 12, 0));
        } else if (transaction.nft != null) {
            topLayout.removeAllViews();

            TL_wallet.nftItem item = transaction.nft;
            BackupImageView imageView = new BackupImageView(context);
            imageView.setRoundRadius(dp(12));
            imageView.setContentDescription(item.name);

            // The drawable is mutated so that the theme color filter applied to it stays on this
            // copy and is not written into the state it shares with other uses of the same
            // resource.
            final Drawable placeholder = context.getResources().getDrawable(R.drawable.wallet_nft_placeholder).mutate();
            ThemeBind.drawableColorFilter(imageView, placeholder, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider, PorterDuff.Mode.SRC_IN);
            // If no image location can be found for the item, the tinted placeholder is shown on
            // its own and no load is started.
            ImageLocation imageLocation = CollectibleCell.getImage(item, false);
            if (imageLocation != null) {
                imageView.setImage(imageLocation, "120_120", placeholder, item);
            } else {
                imageView.setImageDrawable(placeholder);
            }
            topLayout.addView(imageView, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL));

            TextView nameView = new TextView(context);
            nameView.setText(TextUtils.isEmpty(item.name) ? getString(R.string.WalletCollectible) : item.name);
            ThemeBind.textColor(nameView, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            nameView.setTypeface(AndroidUtilities.bold());
            nameView.setGravity(Gravity.CENTER);
            topLayout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 12f, 16f, 12f, 0f));
        }

        // This is the counterpart address used to decrypt the comment. For an incoming transaction
        // it is the peer's address, or null when there is no peer. For an outgoing one it is this
        // account's own wallet address.
        final String transactionAddress = transaction.incoming ? transaction.peer != null ? transaction.peer.address : null : GramWallet.getInstance(currentAccount).getAddress();
        // Existing comments are only shown in view mode. In confirm mode the comment goes into the
        // editable field further down instead.
        if (whenSend == null) {
            if (transaction.comment_encrypted || transaction.comment_encrypted_preparing) {
                // A finished encrypted comment gets a bubble only when there is an address to
                // decrypt with. A comment that is still preparing always gets one, because it
                // never needs that address.
                if (transaction.comment_encrypted_preparing || !TextUtils.isEmpty(transactionAddress)) {
                    final SpoilersTextView encrypted = new SpoilersTextView(context, false, resourcesProvider);
                    encrypted.allowClickSpoilers = false;
                    encrypted.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    ThemeBind.textColor(encrypted, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                    // A fixed run of 25 letters, fully covered by a spoiler span, stands in for
                    // the hidden text. It only reserves space and shows the spoiler effect until
                    // the real text is decrypted.
                    SpannableString testEncrypted = new SpannableString("a".repeat(25));
                    final TextStyleSpan.TextStyleRun run = new TextStyleSpan.TextStyleRun();
                    run.flags |= TextStyleSpan.FLAG_STYLE_SPOILER;
                    testEncrypted.setSpan(new TextStyleSpan(run), 0, testEncrypted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    encrypted.setText(testEncrypted);
                    MessageDrawable messageDrawable = new MessageDrawable(0, false, false);
                    messageDrawable.shadow = false;
                    messageDrawable.overrideColor = Theme.getColor(Theme.key_wallet_comment, resourcesProvider);
                    encrypted.setBackground(messageDrawable);
                    encrypted.setPadding(dp(19), dp(6), dp(15), dp(11));
                    topLayout.addView(encrypted, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 15, 32, 0));
                    ScaleStateListAnimator.apply(encrypted);
                    // The flag blocks repeated taps while a decryption is running. The callback
                    // clears it on every result, including errors, so after a failure the user can
                    // tap again to retry.
                    final boolean[] clicked = new boolean[]{false};
                    encrypted.setOnClickListener(v -> {
                        if (clicked[0]) return;
                        clicked[0] = true;
                        // When decryption succeeds, the placeholder is swapped for the real text,
                        // still under a spoiler, with padding that matches plain comments. The
                        // click listener and press-scale effect are then removed so later taps
                        // don't decrypt again, and reveal() uncovers the text.
                        final Utilities.Callback2<String, String> decrypt = (text, error) -> {
                            clicked[0] = false;
                            if (error != null) {
                                BulletinFactory.of(sheet[0].topBulletinContainer, resourcesProvider).showForError(error);
                                return;
                            }

                            encrypted.setPadding(dp(19), dp(9), dp(15), dp(8));
                            SpannableString testDecrypted = new SpannableString(text);
                            final TextStyleSpan.TextStyleRun run2 = new TextStyleSpan.TextStyleRun();
                            run2.flags |= TextStyleSpan.FLAG_STYLE_SPOILER;
                            testDecrypted.setSpan(new TextStyleSpan(run2), 0, testDecrypted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            encrypted.setText(testDecrypted);
                            encrypted.setTextIsSelectable(true);
                            encrypted.setOnClickListener(null);
                            ScaleStateListAnimator.reset(encrypted);
                            encrypted.reveal();
                        };
                        // A comment that is still preparing is handed to the display callback as
                        // it stands, with no error, so no decryption call is made for it.
                        if (transaction.comment_encrypted_preparing) {
                            decrypt.run(transaction.comment, null);
                        } else {
                            GramWallet.getInstance(currentAccount).decryptTransactionComment(transaction.comment, transactionAddress, decrypt);
                        }
                    });
                }
            } else if (!TextUtils.isEmpty(transaction.comment)) {
                final SpoilersTextView comment = new SpoilersTextView(context);
                comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                ThemeBind.textColor(comment, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                comment.setText(Emoji.replaceEmoji(transaction.comment, comment.getPaint().getFontMetricsInt(), false));
                comment.setTextIsSelectable(true);
                MessageDrawable messageDrawable = new MessageDrawable(0, false, false);
                messageDrawable.shadow = false;
                messageDrawable.overrideColor = Theme.getColor(Theme.key_wallet_comment, resourcesProvider);
                comment.setBackground(messageDrawable);
                comment.setPadding(dp(19), dp(9), dp(15), dp(8));
                topLayout.addView(comment, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 16, 32, 0));
            }
        }

        // These are one-element holders so the fee text view, which update recreates, and its
        // cached loading text can be reached from the debounce lambdas and the fee runnable.
        final SpannableString[] spannableFee = new SpannableString[1];
        final TextView[] textViewFee = new TextView[1];

        TableView infoTableView = new TableView(context, resourcesProvider);
        content.addView(infoTableView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 14f, 0f, 14f, 0f));
        // The edited comment starts out as the transaction's own comment and is kept in step with
        // the editor. Confirm mode sends this value, and the onDismiss callback receives it.
        final String[] editedComment = new String[]{transaction.comment};
        // Encryption starts on when the original comment was encrypted, except in confirm mode
        // without a key. For example, an encrypted comment with encryptionKey null in confirm mode
        // starts as plain, which matches the lock toggle not being offered there.
        final boolean[] editedCommentEncrypted = new boolean[]{transaction.comment_encrypted && (!confirming || encryptionKey != null)};

        EditTextBoldCursor commentEditText = null;
        if (confirming) {
            Runnable fetchFeeCancel[] = new Runnable[1];
            FrameLayout commentLayout = new FrameLayout(context);
            ThemeBind.fillBackground(commentLayout, Theme.createRoundRectDrawable(dp(22), dp(22), Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider)), ThemeBind.of(Theme.key_windowBackgroundGray), resourcesProvider);

            // The loading text is built once and cached in spannableFee[0], so every call reuses
            // the same LoadingSpan. The call does nothing until update has created a fee text
            // view, which happens only for a nonzero fee, an NFT or a preview.
            final Runnable setLoadingFee = () -> {
                if (textViewFee[0] == null) return;
                if (spannableFee[0] == null) {
                    spannableFee[0] = new SpannableString(getString(R.string.Loading));
                    spannableFee[0].setSpan(new LoadingSpan(textViewFee[0], dp(150)), 0, spannableFee[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textViewFee[0].setText(spannableFee[0]);
            };

            // The fee runnable is given the shared arrays rather than copies. When it runs, it
            // sees the current comment and encryption flag and the fee view that update created
            // last, and it has access to the cancel holder.
            final Runnable fetchFee = new WalletActivityRunnable(fetchFeeCancel, textViewFee, currentAccount, resourcesProvider, transaction, editedComment, editedCommentEncrypted, encryptionKey);

            commentEditText = new EditTextBoldCursor(context) {

                // comment size limit, in UTF-8 bytes
                private int editTextLimit = 960;
                // The counter color animates toward red once no bytes are left and toward the hint
                // color otherwise, so a change of state fades instead of jumping.
                private final AnimatedColor leftLimitColor = new AnimatedColor(this);
                private final AnimatedTextView.AnimatedTextDrawable leftLimit = new AnimatedTextView.AnimatedTextDrawable(false, true, true);

                {
                    leftLimit.setAnimationProperties(.2f, 0, 160, CubicBezierInterpolator.EASE_OUT_QUINT);
                    leftLimit.setTextSize(dp(15.33f));
                    leftLimit.setGravity(Gravity.RIGHT);
                    // Setting the callback to this view, together with verifyDrawable below, lets
                    // the counter drawable's own invalidations redraw the editor while its text
                    // animates.
                    leftLimit.setCallback(this);
                }

                @Override
                public void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    leftLimit.setTextColor(leftLimitColor.set(Theme.getColor(editTextLimit <= 0 ? Theme.key_text_RedRegular : Theme.key_dialogSearchHint, resourcesProvider)));
                    // The edge of the text area plus 48dp is taken as the right edge, and the
                    // bounds then span the 48dp just past that edge, inside the 64dp right
                    // padding. The scroll offsets are added because the canvas is in scrolled
                    // coordinates, which keeps the counter fixed in the bottom 44dp, or the full
                    // height if the view is shorter.
                    final int r = getScrollX() + getWidth() - getPaddingRight() + dp(48);
                    final int b = getScrollY() + getHeight();
                    leftLimit.setBounds(r - dp(48), b - Math.min(dp(44), getHeight()), r, b);
                    leftLimit.draw(canvas);
                }

                @Override
                public void onDraw(Canvas canvas) {
                    canvas.save();
                    final int top = getScrollY();
                    // Text is clipped to the area inside the horizontal padding, so that when it
                    // scrolls it never draws under the counter band or the lock button on the
                    // right.
                    canvas.clipRect(
                            getScrollX() + getPaddingLeft(), top,
                            getScrollX() + getWidth() - getPaddingRight(), top + getHeight()
                    );
                    super.onDraw(canvas);
                    canvas.restore();
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                    super.onTextChanged(text, start, lengthBefore, lengthAfter);
                    // called from the super constructor before the fields are set
                    if (this.leftLimit == null) return;
                    // The limit counts UTF-8 bytes rather than characters. For example, 950 bytes
                    // leave 10, and the counter shows "10". It appears only at 100 bytes or fewer
                    // remaining, that is from 860 bytes of text upward, and turns red at zero or
                    // below. A four-byte emoji uses up four bytes of the allowance.
                    int bytes = text.toString().getBytes(StandardCharsets.UTF_8).length;
                    editTextLimit = 960 - bytes;
                    leftLimit.cancelAnimation();
                    // Any running animation is stopped first. The new value animates only while
                    // the view is attached, so text set before attachment appears at once.
                    leftLimit.setText(editTextLimit <= 100 ? Integer.toString(editTextLimit) : "", isAttachedToWindow());
                    invalidate();
                }

                @Override
                public boolean verifyDrawable(@NonNull Drawable who) {
                    return who == leftLimit || super.verifyDrawable(who);
                }
            };
            commentEditText.setHint(getString(R.string.WalletOptionalComment));
            commentEditText.setText(editedComment[0]);
            // The 64dp right padding keeps text clear of the remaining-bytes counter drawn in that
            // band.
            commentEditText.setPadding(dp(16), dp(11), dp(64), dp(12));
            ThemeBind.textColor(commentEditText, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            ThemeBind.hintTextColor(commentEditText, ThemeBind.multAlpha(Theme.key_windowBackgroundWhiteBlackText, 0.65f), resourcesProvider);
            commentEditText.setMaxLines(4);
            // When the lock toggle will be present, the editor gets a 44dp right margin so it does
            // not sit under the 44dp button.
            commentLayout.addView(commentEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL, 0, 0, transaction.nft == null && encryptionKey != null ? 44 : 0, 0));

            commentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This debounces fee fetching. Every edit shows the loading text, runs and
                    // clears any stored cancel action, and moves the single scheduled fetch to one
                    // second after the latest change. Typing "hi" quickly therefore leads to one
                    // fetch, about a second after the "i".
                    editedComment[0] = s.toString();
                    setLoadingFee.run();
                    if (fetchFeeCancel[0] != null) {
                        fetchFeeCancel[0].run();
                        fetchFeeCancel[0] = null;
                    }
                    AndroidUtilities.cancelRunOnUIThread(fetchFee);
                    AndroidUtilities.runOnUIThread(fetchFee, 1000);
                }
            });

            // Switching encryption is offered only for plain transfers when a key is available,
            // never for NFTs.
            if (transaction.nft == null && encryptionKey != null) {
                FrameLayout commentEncrypted = new FrameLayout(context);
                ScaleStateListAnimator.apply(commentEncrypted);
                ImageView imageView = new ImageView(context);
                commentEncrypted.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                ThemeBind.colorFilter(imageView, editedCommentEncrypted[0] ? Theme.key_featuredStickers_addButton : Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider, PorterDuff.Mode.SRC_IN);
                imageView.setImageResource(editedCommentEncrypted[0] ? R.drawable.wallet_comment_locked : R.drawable.wallet_comment_unlocked);
                ThemeBind.selectorBackground(imageView, Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourcesProvider), 1), null, ThemeBind.of(Theme.key_listSelector), resourcesProvider);

                final HintView2[] hintView2 = new HintView2[1];
                commentEncrypted.setOnClickListener(v -> {
                    editedCommentEncrypted[0] = !editedCommentEncrypted[0];
                    // The first duration is replaced by the later setDuration(420). The scale
                    // follows .75 + .25·|t − .5|/.5: it is 1 at t=0, .875 at t=.25, .75 at t=.5,
                    // and 1 again at the end.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(150);
                    final AtomicBoolean changed = new AtomicBoolean();
                    valueAnimator.addUpdateListener(obj -> {
                        float t = (float) obj.getAnimatedValue();
                        float scale = .75f + .25f * Math.abs(t - .5f) / .5f;
                        imageView.setScaleX(scale);
                        imageView.setScaleY(scale);
                        // The icon and its tint are swapped once, at the midpoint where the icon
                        // is smallest. The AtomicBoolean makes sure later frames don't swap them
                        // again. The icon reads the flag, which was already flipped before the
                        // animation started.
                        if (t >= .5f && !changed.get()) {
                            changed.set(true);
                            ThemeBind.colorFilter(imageView, editedCommentEncrypted[0] ? Theme.key_featuredStickers_addButton : Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider, PorterDuff.Mode.SRC_IN);
                            imageView.setImageResource(editedCommentEncrypted[0] ? R.drawable.wallet_comment_locked : R.drawable.wallet_comment_unlocked);
                        }
                    });
                    valueAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
                    valueAnimator.setDuration(420);
                    valueAnimator.start();

                    // Any hint from an earlier tap is hidden first, so quick toggles never stack
                    // several hints.
                    if (hintView2[0] != null) {
                        hintView2[0].hide();
                        hintView2[0] = null;
                    }

                    // The hint is shown only when the content sits directly in a FrameLayout,
                    // which it is added to as an overlay. Otherwise the toggle still works but
                    // gives no explanation.
                    if (content.getParent() instanceof FrameLayout) {
                        final ViewGroup frameLayout = (FrameLayout) content.getParent();
                        final HintView2 hintView = hintView2[0] = new HintView2(context, HintView2.DIRECTION_BOTTOM);
                        hintView.setRoundingWithCornerEffect(false);
                        hintView.setPadding(dp(10), 0, dp(10), 0);
                        hintView.setText(LocaleController.getString(editedCommentEncrypted[0] ? R.string.WalletPrivateCommentInfo : R.string.WalletPublicCommentInfo));
                        // The hint is anchored to the bottom, so it is moved up by the space below
                        // the comment field plus 44dp. For example, with content 600px tall and
                        // the comment field ending at 500px, it moves up 100px plus 44dp and lands
                        // just above the field.
                        hintView.setTranslationY(-(content.getHeight() - commentLayout.getBottom() + dp(44)));
                        hintView.setJointPx(1f, -dp(26));
                        hintView.setRounding(20);
                        hintView.setShadow(dp(12), 0, dp(4), Theme.multAlpha(0xff000000, .25f));
                        frameLayout.addView(hintView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 200, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL));
                        hintView.show();
                        hintView.setOnHiddenListener(() -> AndroidUtilities.removeFromParent(hintView));
                    }
                    // The fee is fetched again through the same debounce only when there is a
                    // comment, since with an empty comment the encryption choice has no text to
                    // act on.
                    if (!TextUtils.isEmpty(editedComment[0])) {
                        setLoadingFee.run();
                        if (fetchFeeCancel[0] != null) {
                            fetchFeeCancel[0].run();
                            fetchFeeCancel[0] = null;
                        }
                        AndroidUtilities.cancelRunOnUIThread(fetchFee);
                        AndroidUtilities.runOnUIThread(fetchFee, 1000);
                    }
                });

                commentLayout.addView(commentEncrypted, LayoutHelper.createFrame(44, 44, Gravity.RIGHT | Gravity.BOTTOM));
            }
            // In confirm mode the comment field sits between the info table and the main button.
            content.addView(commentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 14f, 12f, 14f, 8f));
        }

        // The plain OK label stays only in view mode without an open-wallet action. Both other
        // modes relabel the button further down.
        ButtonWithCounterView button = new ButtonWithCounterView(context, resourcesProvider).setRound();
        button.setText(getString(R.string.OK));
        content.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 14f, 14f, 14f, 14f));

        // This holds the newest known version of the transaction. Notifications and the preview
        // fetch replace it, and the reattach refresh, the tag runnable and the share menu all read
        // it.
        final TL_wallet.walletTransaction transactionRef[] = new TL_wallet.walletTransaction[]{transaction};

        // update can run many times on the same views. It rewrites the header text and clears and
        // rebuilds the table each time, so repeated calls don't add duplicate rows.
        final Utilities.Callback<TL_wallet.walletTransaction> update = t -> {
            final long amount = Math.abs(t.amount);
            final boolean sending = t.incoming;
            final long fee = Math.abs(t.fee);
            // Pending and failed transactions are treated alike: grey title, no color on the
            // amount, and a status line in the subtitle.
            final boolean isEmpty = t.pending || t.failed;
            // The action bar title is updated only when the content is not in a ViewPagerFixed, or
            // when it is that pager's first page. This keeps pages behind the first from
            // overwriting the title.
            final boolean isTopFragmentPage = !(content.getParent() instanceof View view) || !(view.getParent() instanceof ViewPagerFixed viewPagerFixed) || viewPagerFixed.getViewPages()[0] == content.getParent();
            if (t.key_change || t.nft != null) {
                if (t.key_change) {
                    if (isTopFragmentPage && sheet[0] != null && sheet[0].actionBar != null) {
                        sheet[0].actionBar.setTitle(GramWallet.formatGramsWithUnit(GramWallet.formatGramsScaled(amount, 0.75f)));
                    }
                } else if (t.nft != null) {
                    TL_wallet.nftItem item = t.nft;
                    if (isTopFragmentPage && sheet[0] != null && sheet[0].actionBar != null) {
                        sheet[0].actionBar.setTitle(TextUtils.isEmpty(item.name) ? LocaleController.getString(R.string.WalletCollectible) : t.nft.name);
                    }
                }
            } else {
                ThemeBind.textColor(topTitle, isEmpty ? Theme.key_windowBackgroundWhiteGrayText2 : Theme.key_featuredStickers_addButton, resourcesProvider);

                SpannableStringBuilder balanceStringValue = GramWallet.formatGramsScaled(amount, 0.75f);
                // Incoming amounts get "+" and a green color. Outgoing ones get an en dash and the
                // normal text color. The color is skipped while pending or failed.
                balanceStringValue.insert(0, sending ? "+" : "–");
                if (!isEmpty) {
                    balanceStringValue.setSpan(new ForegroundColorSpan(Theme.getColor(sending ? Theme.key_color_green : Theme.key_windowBackgroundWhiteBlackText, resourcesProvider)), 0, balanceStringValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                SpannableStringBuilder balanceString = new SpannableStringBuilder();
                balanceString.append(GramWallet.formatGramsWithUnit(balanceStringValue));
                // The value is located inside the unit-formatted string, and everything before and
                // after it is shrunk to 75%. If the value comes first (bi == 0), only the suffix
                // shrinks. If it is not found (bi == −1), neither span is applied, because both
                // checks fail.
                int bi = TextUtils.indexOf(balanceString, balanceStringValue);
                int bf = bi + balanceStringValue.length();
                final float sizeMult = 0.75f;
                if (bi > 0) {
                    balanceString.setSpan(new RelativeSizeSpan(sizeMult), 0, bi, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (bi >= 0 && bf < balanceString.length()) {
                    balanceString.setSpan(new RelativeSizeSpan(sizeMult), bf, balanceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                topTitle.setText(balanceString);

                CharSequence amountConverted = GramWallet.getInstance(currentAccount).formatCurrency(amount);
                // For a failed or pending transaction the subtitle joins the converted amount with
                // a red "failed" or blue animated "sending" status. Otherwise it shows only the
                // converted amount.
                if (isEmpty) {
                    SpannableStringBuilder status = new SpannableStringBuilder(
                            t.failed ?
                                    getString(R.string.WalletFailed) :
                                    UploadingDotsSpannable.replace(getString(R.string.WalletSending), topSubtitle)
                    );
                    status.setSpan(new ForegroundColorSpan(Theme.getColor(t.failed ? Theme.key_text_RedRegular : Theme.key_windowBackgroundWhiteBlueText, resourcesProvider)), 0, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    topSubtitle.setText(formatSpannable(R.string.WalletTransactionAmountStatus, amountConverted, status));
                } else {
                    topSubtitle.setText(amountConverted);
                }

                if (isTopFragmentPage && sheet[0] != null && sheet[0].actionBar != null) {
                    sheet[0].actionBar.setTitle(GramWallet.formatGramsWithUnit(balanceStringValue));
                }
            }

            infoTableView.clear();

            if (t.peer instanceof TL_wallet.walletTransactionPeerUser) {
                final TL_wallet.walletTransactionPeerUser peerUser = (TL_wallet.walletTransactionPeerUser) t.peer;
                final TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(peerUser.user_id);
                // A user row is added only for a user that can be loaded and is not a service
                // account. Tapping it opens the chat, except in confirm mode, where it does
                // nothing.
                if (user != null && !UserObject.isService(user.id)) {
                    infoTableView.addRowUser(
                            LocaleController.getString(sending ? R.string.WalletSender : R.string.WalletRecipient),
                            currentAccount,
                            peerUser.user_id,
                            () -> {
                                if (whenSend != null) return;
                                if (sheet[0] != null) sheet[0].dismiss();
                                BaseFragment fragment = MainEntranceHelper.getSafeLastFragment();
                                if (fragment != null)
                                    fragment.presentFragment(ChatActivity.of(peerUser.user_id));
                            }, LocaleController.getString(R.string.WalletSend),
                            confirming ? null : () -> {
                                sheet[0].setOnDismissListener(di -> {
                                    final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                    if (lastFragment == null) return;
                                    lastFragment.presentFragment(new WalletSendEnterAmount(user));
                                });
                                sheet[0].dismiss();
                            }
                    );
                }
                if (!TextUtils.isEmpty(peerUser.domain) && !TextUtils.isEmpty(peerUser.address)) {
                    infoTableView.addRowLink(
                            LocaleController.getString(R.string.WalletDomain), peerUser.domain,
                            () -> {
                                sheet[0].setOnDismissListener(di -> {
                                    final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                    if (lastFragment == null) return;
                                    lastFragment.presentFragment(user != null ? new WalletSendEnterAmount(user) : new WalletSendEnterAmount(peerUser.address).setRecipientDomain(peerUser.domain));
                                });
                                sheet[0].dismiss();
                            }
                    );
                }
            } else if (t.peer instanceof TL_wallet.walletTransactionPeerChannel) {
                final TL_wallet.walletTransactionPeerChannel peerChannel = (TL_wallet.walletTransactionPeerChannel) t.peer;
                // The channel is passed with a negated id, and the same negative id is used to
                // open its chat.
                TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(t.peer.channel_id);
                if (chat != null) {
                    infoTableView.addRowUser(
                            LocaleController.getString(sending ? R.string.WalletSender : R.string.WalletRecipient),
                            currentAccount,
                            -peerChannel.channel_id,
                            () -> {
                                if (whenSend != null) return;
                                if (sheet[0] != null) sheet[0].dismiss();
                                BaseFragment fragment = MainEntranceHelper.getSafeLastFragment();
                                if (fragment != null)
                                    fragment.presentFragment(ChatActivity.of(-peerChannel.channel_id));
                            }
                    );
                }
                if (!TextUtils.isEmpty(peerChannel.domain) && !TextUtils.isEmpty(peerChannel.address)) {
                    infoTableView.addRowLink(
                            LocaleController.getString(R.string.WalletDomain), peerChannel.domain,
                            () -> {
                                sheet[0].setOnDismissListener(di -> {
                                    final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                    if (lastFragment == null) return;
                                    lastFragment.presentFragment(new WalletSendEnterAmount(peerChannel.address).setRecipientDomain(peerChannel.domain));
                                });
                                sheet[0].dismiss();
                            }
                    );
                }
            } else if (t.peer instanceof TL_wallet.walletTransactionPeerAddress) {
                final TL_wallet.walletTransactionPeerAddress addressPeer = (TL_wallet.walletTransactionPeerAddress) t.peer;
                // Address peers appear in the table only when they have a domain. With no address,
                // the domain row is shown with an action that does nothing.
                if (!TextUtils.isEmpty(addressPeer.domain)) {
                    if (!TextUtils.isEmpty(addressPeer.address)) {
                        infoTableView.addRowLink(
                                getString(sending ? R.string.WalletSender : R.string.WalletRecipient), addressPeer.domain,
                                () -> {
                                    sheet[0].setOnDismissListener(di -> {
                                        final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                        if (lastFragment == null) return;
                                        lastFragment.presentFragment(new WalletSendEnterAmount(addressPeer.address).setRecipientDomain(addressPeer.domain));
                                    });
                                    sheet[0].dismiss();
                                },
                                getString(R.string.WalletSend),
                                confirming ? null : () -> {
                                    sheet[0].setOnDismissListener(di -> {
                                        final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                        if (lastFragment == null) return;
                                        lastFragment.presentFragment(new WalletSendEnterAmount(addressPeer.address).setRecipientDomain(addressPeer.domain));
                                    });
                                    sheet[0].dismiss();
                                }
                        );
                    } else {
                        infoTableView.addRowLink(
                                getString(sending ? R.string.WalletSender : R.string.WalletRecipient), addressPeer.domain,
                                () -> {
                                }
                        );
                    }
                }
            }
            if ((t.peer instanceof TL_wallet.walletTransactionPeerUser) || (t.peer instanceof TL_wallet.walletTransactionPeerChannel) || (t.peer instanceof TL_wallet.walletTransactionPeerAddress)) {
                // The address row offers Send only outside confirm mode, and only when no loaded
                // non-service user and no domain is present, which are the cases where the user
                // and domain rows above already lead to sending. It also requires an address.
                boolean peerUserHasUser = t.peer instanceof TL_wallet.walletTransactionPeerUser && MessagesController.getInstance(currentAccount).getUser(t.peer.user_id) != null && !UserObject.isService(t.peer.user_id);
                boolean peerOpenCanSend = !confirming && !peerUserHasUser && TextUtils.isEmpty(t.peer.domain) && !TextUtils.isEmpty(t.peer.address);
                // Tapping the formatted address copies it and shows a confirmation bulletin in the
                // sheet's top bulletin area.
                final CharSequence formattedAddress = formatTransactionAddress(t.peer.address, () -> BulletinFactory.of(sheet[0].topBulletinContainer, resourcesProvider).createSimpleBulletin(R.raw.copy, LocaleController.getString(R.string.WalletAddressCopiedBulletin)).show(false));
                infoTableView.addRowMonospaced(getString(R.string.WalletAddress), formattedAddress, 14, null, peerOpenCanSend ? getString(R.string.WalletSend) : null, () -> {
                    sheet[0].setOnDismissListener(di -> {
                        final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                        if (lastFragment == null) return;
                        lastFragment.presentFragment(new WalletSendEnterAmount(t.peer.address));
                    });
                    sheet[0].dismiss();
                });
            }
            // A fee that was paid on the user's behalf is shown as a small icon followed by a
            // label. The first character of "x " is covered by the image span. The "?" button
            // opens a dialog that states the fee in local currency.
            if (fee > 0 && t.gasless) {
                SpannableStringBuilder builder = new SpannableStringBuilder("x ");
                final ColoredImageSpan span = new ColoredImageSpan(R.drawable.wallet_gram_small, DynamicDrawableSpan.ALIGN_CENTER);
                span.recolorDrawable = false;
                span.setSize(dp(16));
                span.translate(0, dp(1));
                builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(getString(R.string.WalletFeePaidByTelegram));
                infoTableView.addRow(
                        getString(R.string.WalletFee), builder, "?",
                        () -> new AlertDialog.Builder(context, resourcesProvider)
                                .setTitle(getString(R.string.WalletNetworkFee))
                                .setMessage(AndroidUtilities.replaceTags(formatSpannable(R.string.WalletNetworkFeeInfo, GramWallet.getInstance(currentAccount).formatCurrency(fee, true))))
                                .setPositiveButton(getString(R.string.WalletOK), null)
                                .show()
                );
            } else if (fee > 0 || t.nft != null || t.preview) {
                textViewFee[0] = new TextView(context);
                textViewFee[0].setGravity(Gravity.CENTER_VERTICAL);
                textViewFee[0].setIncludeFontPadding(false);
                textViewFee[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ThemeBind.textColor(textViewFee[0], isEmpty ? Theme.key_windowBackgroundWhiteGrayText2 : Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                if (!t.preview || fee > 0) {
                    textViewFee[0].setText(formatTransactionFee(currentAccount, fee, resourcesProvider));
                } else {
                    if (spannableFee[0] == null) {
                        spannableFee[0] = new SpannableString(getString(R.string.Loading));
                        spannableFee[0].setSpan(new LoadingSpan(textViewFee[0], dp(150)), 0, spannableFee[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textViewFee[0].setText(spannableFee[0]);
                }
                infoTableView.addRow(getString(R.string.WalletFee), textViewFee[0]);
            }
            // A zero date is treated as unknown, and the date row is left out.
            if (t.date != 0) {
                infoTableView.addRow(getString(R.string.WalletDate), LocaleController.formatShortDateTime(t.date));
            }
        };

        // The tag holds a refresh action that always uses the newest transaction, so code holding
        // only this view can ask it to redraw.
        content.setTag((Runnable) () -> update.run(transactionRef[0]));

        // The first fill happens at once, so the content has its text and rows before it is
        // measured or attached.
        update.run(transaction);

        NotificationCenter.NotificationCenterDelegate listener = null;
        // Only the viewing screen follows live updates. A confirmation always shows exactly the
        // draft it was given.
        if (!confirming) {
            listener = new NotificationCenter.NotificationCenterDelegate() {
                @Override
                public void didReceivedNotification(int id, int account, Object... args) {
                    if (id == NotificationCenter.walletUpdate || id == NotificationCenter.walletTransactionsUpdate) {
                        final ArrayList<TL_wallet.walletTransaction> transactions = GramWallet.getInstance(currentAccount).getTransactions().allTransactions;
                        TL_wallet.walletTransaction found = null;
                        for (TL_wallet.walletTransaction tr : transactions) {
                            // A transaction is recognized either as the same object or by
                            // transactionMatches, so a fresh copy from the list replaces the one
                            // shown. If nothing matches, the display is left alone.
                            if (tr == transactionRef[0] || GramWallet.transactionMatches(transactionRef[0], tr)) {
                                found = tr;
                                break;
                            }
                        }
                        if (found != null) {
                            transactionRef[0] = found;
                            update.run(found);
                        }
                    }
                }
            };
            // A preview is swapped for the full transaction once it is fetched. Its incoming flag
            // and peer are copied onto the result before display, so direction and counterpart
            // stay as the preview had them. A null result is ignored.
            if (transaction.preview) {
                GramWallet.getInstance(currentAccount).getTransaction(transaction.id, result -> {
                    if (result == null) return;
                    result.incoming = transaction.incoming;
                    result.peer = transaction.peer;
                    transactionRef[0] = result;
                    update.run(result);
                });
            }
        }
        NotificationCenter.NotificationCenterDelegate finalListener = listener;
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Refreshing on every attach covers updates that arrived while the observers were
                // removed during detachment.
                update.run(transactionRef[0]);

                if (finalListener != null) {
                    NotificationCenter.getInstance(currentAccount).addWeakObserver(finalListener, NotificationCenter.walletUpdate);
                    NotificationCenter.getInstance(currentAccount).addWeakObserver(finalListener, NotificationCenter.walletTransactionsUpdate);
                }

                // The dismiss callback is set only at attach time, when sheet[0] must already be
                // filled. It passes out the final comment text and encryption choice.
                if (onDismiss != null) {
                    sheet[0].setOnDismissListener(() -> onDismiss.run(editedComment[0], editedCommentEncrypted[0]));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Observers are removed on detach so a sheet that is not on screen stops
                // refreshing. They are registered again on the next attach.
                if (finalListener != null) {
                    NotificationCenter.getInstance(currentAccount).removeObserver(finalListener, NotificationCenter.walletUpdate);
                    NotificationCenter.getInstance(currentAccount).removeObserver(finalListener, NotificationCenter.walletTransactionsUpdate);
                }
            }
        });

        if (confirming) {
            // The confirm button names what is being sent: the NFT's name, the collectible label
            // if the name is empty, or the absolute amount with its unit.
            button.setText(formatSpannable(
                    R.string.WalletSendAmount,
                    transaction.nft != null ?
                            TextUtils.isEmpty(transaction.nft.name) ?
                                    getString(R.string.WalletCollectible) :
                                    transaction.nft.name :
                            GramWallet.formatGramsWithUnit(Math.abs(transaction.amount))
            ));

            EditTextBoldCursor commentFinal = commentEditText;
            button.setOnClickListener(v -> {
                // Taps are ignored while a send is in progress. Since the counter only warns, the
                // 960-byte limit is checked again here, and an over-limit comment shakes the field
                // instead of sending.
                if (button.isLoading()) return;

                if (commentFinal != null && commentFinal.getText().toString().getBytes(StandardCharsets.UTF_8).length > 960) {
                    AndroidUtilities.shakeViewSpring(commentFinal);
                    return;
                }

                button.setLoading(true);
                // The send callback receives the comment and encryption flag, and reports back
                // through an error string. A non-empty error stays on the sheet as a bulletin. A
                // null or empty one closes the sheet.
                whenSend.run(editedComment[0], editedCommentEncrypted[0], err -> {
                    button.setLoading(false);
                    if (!TextUtils.isEmpty(err)) {
                        BulletinFactory.of(sheet[0].topBulletinContainer, resourcesProvider).showForError(err);
                    } else {
                        sheet[0].dismiss();
                    }
                });
            });
        } else if (openWallet != null) {
            // With an open-wallet action, the button runs that action first and then closes the
            // sheet.
            button.setText(getString(R.string.WalletOpenMyWallet));
            button.setOnClickListener(v -> {
                openWallet.run();
                sheet[0].dismiss();
            });
        } else {
            button.setOnClickListener(v -> sheet[0].dismiss());
        }
        close.setOnClickListener(v -> sheet[0].dismiss());
        // The options menu always has the help entry. The explorer entry appears only when the
        // newest transaction has a hash. The menu is moved up 48dp from the share button.
        share.setOnClickListener(v -> {
            ItemOptions o = ItemOptions.makeOptions(sheet[0].getContainer(), resourcesProvider, share);
            if (!TextUtils.isEmpty(transactionRef[0].tx_hash)) {
                o.add(
                        R.drawable.msg_search,
                        LocaleController.getString(R.string.WalletViewInExplorer),
                        () -> {
                            openTransactionInExplorer(context, currentAccount, transactionRef[0].tx_hash);
                        }
                );
            }
            o.add(
                    R.drawable.wallet_help,
                    LocaleController.getString(R.string.WalletWhatIsGram),
                    () -> {
                        openWalletHowItWorksAlert(context, resourcesProvider);
                    }
            );
            o.translate(0, -dp(48));
            o.show();
        });

        return content;
    }

}
