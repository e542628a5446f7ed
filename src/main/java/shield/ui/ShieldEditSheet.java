/*
 * Bottom sheet that lets the user pick up to five words from a message text and submit them as a
 * blocking plan. The user selects text in the content view, and the custom action mode adds the
 * selection to the shared words list. The flexbox list and the count line mirror that list, and
 * the tag delete buttons in WordViewHolder edit the same list. Submit opens a confirmation dialog
 * that chooses between all groups and channels or only the current dialog, then hands a copy of
 * the words to the sync manager. SubmitCallback then either closes everything or re-enables the
 * dialog, while the custom container draws the rounded sheet and keeps the status bar and top
 * padding in step with the sheet position.
 */
package shield.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanmerex.TmExApp.adapter.AdapterDataSource;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.adapter.NotifyingList;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.config.UserConfig;
import com.lanmerex.shield.bean.EntitySt;

import java.util.Objects;

import java.util.ArrayList;
import java.util.LinkedList;

import app.analytics4.EventReporter;
import app.bot.auth.NexusWrapException;
import app.tree.RomDetector;
import app.ui2.DrawableFactory;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.databinding.DialogShieldPlanEditBinding;
import org.telegram.messenger.databinding.SheetEditShieldBinding;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BulletinFactory;

/**
 * Registers for emoji-loaded notifications only while shown, so show and dismiss must stay paired
 * for the observer to be removed again.
 */
public class ShieldEditSheet extends BottomSheet implements NotificationCenter.NotificationCenterDelegate {

    private final SheetEditShieldBinding binding;

    private final SheetContainer container;

    /**
     * Selected words, newest first, with at most five entries of at most 200 chars each and no
     * duplicates; it is public so WordViewHolder can reach it through getWords, and it is attached
     * to the adapter in the constructor.
     */
    public final NotifyingList words = new NotifyingList();

    private final long dialogId;

    private final Runnable onSubmit;

    /**
     * Analytics key reported on dismiss: it stays no_lpress without a long press, becomes
     * abnormal_lpress on a long click and response_lpress once the selection action mode is
     * created, so the last stage reached is what gets reported.
     */
    private String longPressSource = "no_lpress";

    /**
     * Sheet root that paints its own rounded, shadowed background before drawing its children;
     * subclasses supply the sheet's distance from the top of the window through getSheetOffset.
     */
    public abstract static class SheetContainer extends FrameLayout {

        private final Path path = new Path();

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final BottomSheet sheet;

        /**
         * Null until the first draw, so the first call always applies a status bar style; after
         * that the style changes only when the light state flips.
         */
        private Boolean lastLightStatus;

        public SheetContainer(@NonNull BottomSheet sheet, @NonNull Context context) {
            super(context);
            this.sheet = sheet;
            paint.setColor(Theme.getColor(Theme.key_dialogBackground));
            Theme.applyDefaultShadow(paint);
        }

        /**
         * Picks the color behind the status bar: the dialog background when the sheet is at the
         * top, otherwise the action bar color darkened by a translucent black. It requests the
         * light status bar style only when that color's perceived brightness exceeds 0.721.
         */
        private void applyLightStatusBar(boolean isLight) {
            if (lastLightStatus == null || lastLightStatus != isLight) {
                lastLightStatus = isLight;
                AndroidUtilities.setLightStatusBar(sheet.getWindow(), AndroidUtilities.computePerceivedBrightness(isLight ? Theme.getColor(Theme.key_dialogBackground) : Theme.blendOver(Theme.getColor(Theme.key_actionBarDefault), 0x33000000)) > 0.721f);
            }
        }

        protected abstract int getSheetOffset();

        @Override
        protected void dispatchDraw(Canvas canvas) {
            var offset = getSheetOffset();
            var maxRadius = AndroidUtilities.dp(12);
            // Corner radius grows linearly with the offset: 0 at offset 0, 6dp at 12dp, and capped
            // at 12dp from 24dp onward, so the corners flatten as the sheet reaches the top.
            float radius = AndroidUtilities.lerp(0, maxRadius, MathUtils.clamp((float) offset / AndroidUtilities.dpf2(24), 0, 1));
            // A view narrower than the radius gets square corners.
            if (getWidth() < radius) {
                radius = 0;
            }

            // Once the sheet covers at least half the status bar, its background sits behind the
            // status bar, so the status bar follows the dialog background color.
            boolean isLight = offset <= AndroidUtilities.statusBarHeight / 2f;
            applyLightStatusBar(isLight);

            // Insetting left and right by half the radius leaves room for the paint's shadow at
            // the sides.
            var shadowRadius = radius / 2f;

            path.rewind();
            var left = shadowRadius;
            var right = getWidth() - shadowRadius;
            var top = 0;
            // Extending the bottom past the view keeps the lower rounded corners out of sight, so
            // only the top corners are rounded.
            var bottom = getHeight() + shadowRadius;
            var rectTmp = AndroidUtilities.rectTmp;
            rectTmp.set(left, top, right, bottom);
            path.addRoundRect(rectTmp, radius, radius, Path.Direction.CW);
            canvas.drawPath(path, paint);
            super.dispatchDraw(canvas);
        }
    }

    /**
     * The container is created first because BottomSheet uses containerView as its root. The
     * content view receives a plain String of the text, so spans in the passed CharSequence are
     * not kept.
     */
    public ShieldEditSheet(Context context, CharSequence text, long dialogId, Runnable onSubmit) {
        super(context, false, null);
        this.binding = SheetEditShieldBinding.inflate(LayoutInflater.from(context));
        this.containerView = this.container = new SheetContainer(this, context) {

            @Override
            protected int getSheetOffset() {
                // Offset is the container translation plus any empty space above the container in
                // the window (window height minus navigation bar minus container height), so a
                // short sheet reports a large offset even when it is not translated.
                var offset = (int) getContainer().getTranslationY();
                var window = ShieldEditSheet.this.getWindow();
                if (window != null) {
                    offset += Math.max(0, window.getDecorView().getHeight() - AndroidUtilities.navigationBarHeight - getContainer().getHeight());
                }
                return offset;
            }

            @Override
            public void setTranslationY(float translationY) {
                super.setTranslationY(translationY);
                var offset = getSheetOffset();
                int top = AndroidUtilities.dp(12) + (offset < AndroidUtilities.statusBarHeight ? Math.abs(AndroidUtilities.statusBarHeight - Math.max(0, offset)) : 0);
                getContainer().setPadding(AutoSizeEtx.dp(20), top, AutoSizeEtx.dp(20), AutoSizeEtx.dp(20));
                getContainer().invalidate();
            }
        };
        this.dialogId = dialogId;
        this.onSubmit = onSubmit;
        container.addView(binding.getRoot(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        binding.shieldSheetTitle.setText(LocaleController.getString("LanmerexShieldSelectTitle", R.string.LanmerexShieldSelectTitle));
        binding.shieldSheetTitle.setFakeBold(true);
        binding.shieldSheetSubTitle.setText(LocaleController.getString("LanmerexShieldSelectSubTitle", R.string.LanmerexShieldSelectSubTitle));
        binding.shieldSubmit.setText(LocaleController.getString("LanmerexSubmit", R.string.LanmerexSubmit));

        binding.shieldContentRoot.setBackground(DrawableFactory.INSTANCE.createRoundedDrawable(Theme.getColor(Theme.key_dialogBackgroundGray), AutoSizeEtx.dpf2(8), 0, Color.BLACK));

        binding.shieldContent.setText(text.toString());

        // The 5 is the same word limit enforced in onActionItemClicked; updateSubmitState
        // refreshes this text after every change.
        binding.shieldSelectCount.setText(LocaleController.formatString("LanmerexSelectShieldTips", R.string.LanmerexSelectShieldTips, words.size(), 5));
        binding.shieldSelectContent.setLayoutManager(new FlexboxLayoutManager(context));
        binding.shieldSelectContent.setBackground(DrawableFactory.INSTANCE.createRoundedDrawable(Theme.getColor(Theme.key_dialogBackgroundGray), AutoSizeEtx.dpf2(8), 0, Color.BLACK));
        // List changes show without item animations.
        binding.shieldSelectContent.setItemAnimator(null);
        // Only String items are registered, matching the words the selection handler adds.
        final var adapter = new MultiTypeAdapter(new AdapterDataSource()).registerHolderFactory(new WordHolderFactory(this, String.class));
        words.attach(adapter);

        binding.shieldSelectContent.setAdapter(adapter);

        setupListeners();
        // Every dismissal reports the long-press stage reached together with the device's ROM
        // description.
        setOnDismissListener(dialog -> {
            EventReporter.INSTANCE.reportStringEvent(longPressSource, RomDetector.INSTANCE.getRomDescription(Build.BRAND));
        });
    }

    /**
     * Static accessors let WordViewHolder edit the list and refresh the count from outside the
     * sheet.
     */
    public static NotifyingList getWords(ShieldEditSheet sheet) {
        return sheet.words;
    }

    public static void updateSubmitStateOf(ShieldEditSheet sheet) {
        sheet.updateSubmitState();
    }

    private SheetContainer getContainer() {
        return container;
    }

    @Override
    public boolean canDismissWithSwipe() {
        return false;
    }

    /**
     * Dims the submit button to half opacity when the list is empty. The click handler checks for
     * emptiness itself, so the dimmed button stays clickable but does nothing. This must be called
     * after every change to words, because the count text is not bound to the list.
     */
    private void updateSubmitState() {
        binding.shieldSubmit.setAlpha(words.isEmpty() ? 0.5f : 1f);
        binding.shieldSelectCount.setText(LocaleController.formatString("LanmerexSelectShieldTips", R.string.LanmerexSelectShieldTips, words.size(), 5));
    }

    private void setupListeners() {
        // Makes the text selectable so a long press can start a selection.
        binding.shieldContent.setTextIsSelectable(true);

        binding.shieldContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressSource = "abnormal_lpress";
                // Returning false lets the view continue its normal long-press handling, so the
                // selection still starts.
                return false;
            }
        });

        binding.shieldContent.setAfterCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                // Replaces whatever the system put in the menu with the single shield action.
                longPressSource = "response_lpress";
                menu.clear();
                menu.add(0, R.id.shield_word, 0, LocaleController.getString("LanmerexShieldSelectWord", R.string.LanmerexShieldSelectWord));
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                // Returns true only when it removed something, telling the framework the menu
                // changed. The loop walks backwards so removals do not shift indices not yet
                // visited, and a failure is recorded to crash reporting with the menu left as it
                // is.
                boolean stale = false;
                try {
                    // Drop every item the system added except the shield word action
                    for (int i = menu.size() - 1; i >= 0; i--) {
                        final var item = menu.getItem(i);
                        if (item.getItemId() != R.id.shield_word) {
                            menu.removeItem(item.getItemId());
                            stale = true;
                        }
                    }
                } catch (Throwable throwable) {
                    FirebaseCrashlytics.getInstance().recordException(new NexusWrapException("shield_word", throwable));
                }
                return stale;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                if (item.getItemId() == R.id.shield_word) {
                    final var start = binding.shieldContent.getSelectionStart();
                    final var end = binding.shieldContent.getSelectionEnd();

                    final var text = binding.shieldContent.getText();
                    // Selection bounds can be stale or reversed, and such cases just close the
                    // menu; for example, start 3 and end 2 fails start > end.
                    if (text == null || end > text.length() || start < 0 || start > end) {
                        mode.finish();
                        return true;
                    }
                    // Empty text leaves the action mode open and reports the click as unhandled.
                    if (text.length() <= 0) {
                        return false;
                    }
                    final var word = text.subSequence(start, end).toString();
                    // Whitespace-only selections, including an empty one where start equals end,
                    // add nothing but still close the menu below.
                    if (!word.trim().isEmpty()) {
                        // Limit checks run before the duplicate check, so reselecting an existing
                        // word when five are already chosen shows the limit tip instead of moving
                        // that word.
                        if (words.size() >= 5) {
                            BulletinFactory.of(container, null).createNoIconSimpleTipsBulletin(LocaleController.formatString("LanmerexShieldWordTooCount", R.string.LanmerexShieldWordTooCount, 5)).show();
                            return true;
                        }
                        // Length is counted in UTF-16 chars, so text with surrogate pairs such as
                        // emoji allows fewer than 200 visible characters.
                        if (word.length() > 200) {
                            BulletinFactory.of(container, null).createNoIconSimpleTipsBulletin(LocaleController.formatString("LanmerexShieldWordTooLength", R.string.LanmerexShieldWordTooLength, 200)).show();
                            return true;
                        }
                        // Move an already selected word to the front instead of adding it twice
                        for (int i = 0; i < words.size(); i++) {
                            if (Objects.equals(words.get(i), word)) {
                                words.remove(i);
                                break;
                            }
                        }
                        // With words [a, b], selecting b removes index 1 and then inserts at 0,
                        // giving [b, a]; a new or reselected word always lands at index 0.
                        words.add(0, word);
                        updateSubmitState();
                    }
                    // The action mode closes after a valid pick or a whitespace selection, but
                    // stays open when a limit tip was shown.
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                binding.shieldContent.clearFocus();
            }
        });

        binding.shieldSubmit.setOnClickListener(v -> {

            // An empty list makes the click do nothing, matching the dimmed button.
            if (!words.isEmpty()) {

                final var dialogBinding = DialogShieldPlanEditBinding.inflate(LayoutInflater.from(v.getContext()));
                dialogBinding.shieldDialogTitle.setText(LocaleController.getString("LanmerexShieldDialogTitle", R.string.LanmerexShieldDialogTitle));

                dialogBinding.shieldAllWordTitle.setText(LocaleController.getString("LanmerexShieldDialogWordTitle", R.string.LanmerexShieldDialogWordTitle));
                // Words are shown comma-joined in list order, newest first.
                dialogBinding.shieldAllWord.setText(TextUtils.join(",", words));

                dialogBinding.shieldObjectTitle.setText(LocaleController.getString("LanmerexShieldDialogObjectTitle", R.string.LanmerexShieldDialogObjectTitle));
                dialogBinding.shieldObjectAll.setText(LocaleController.getString("LanmerexShieldDialogAll", R.string.LanmerexShieldDialogAll));
                dialogBinding.shieldObjectCurrent.setText(LocaleController.getString("LanmerexShieldDialogCurrent", R.string.LanmerexShieldDialogCurrent));

                dialogBinding.shieldBtnCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
                dialogBinding.shieldBtnSure.setText(LocaleController.getString("Block", R.string.Block));

                dialogBinding.shieldBtnCancel.setBackground(DrawableFactory.INSTANCE.createRoundedDrawable(Theme.getColor(Theme.key_chat_inFileBackground), AutoSizeEtx.dpf2(8), 0, Color.TRANSPARENT));
                dialogBinding.shieldBtnSure.setBackground(DrawableFactory.INSTANCE.createRoundedDrawable(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader), AutoSizeEtx.dpf2(8), 0, Color.TRANSPARENT));

                dialogBinding.shieldObjectAllCheck.setColor(Theme.getColor(Theme.key_dialogRadioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));
                dialogBinding.shieldObjectCurrentCheck.setColor(Theme.getColor(Theme.key_dialogRadioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));

                // Clicking a checked option unchecks it, so both options can end up unchecked;
                // clicking an unchecked option checks it and clears the other one.
                dialogBinding.shieldObjectAllRoot.setOnClickListener(c -> {
                    if (dialogBinding.shieldObjectAllCheck.isChecked()) {
                        dialogBinding.shieldObjectAllCheck.setChecked(false, true);
                    } else {
                        dialogBinding.shieldObjectAllCheck.setChecked(true, true);
                        dialogBinding.shieldObjectCurrentCheck.setChecked(false, true);
                    }
                });

                dialogBinding.shieldObjectCurrentRoot.setOnClickListener(c -> {
                    if (dialogBinding.shieldObjectCurrentCheck.isChecked()) {
                        dialogBinding.shieldObjectCurrentCheck.setChecked(false, true);
                    } else {
                        dialogBinding.shieldObjectCurrentCheck.setChecked(true, true);
                        dialogBinding.shieldObjectAllCheck.setChecked(false, true);
                    }
                });

                // All groups and channels is preselected, without animation.
                dialogBinding.shieldObjectAllCheck.setChecked(true, false);

                // The dialog is shown before its button listeners are set, and those listeners
                // close over this dialog instance.
                final var dialog = new AlertDialog.Builder(v.getContext()).setAdditionalHorizontalPadding(AutoSizeEtx.dp(16)).setView(dialogBinding.getRoot()).show();
                dialogBinding.shieldBtnCancel.setOnClickListener(c -> {
                    dialog.dismiss();
                });
                dialogBinding.shieldBtnSure.setOnClickListener(c -> {
                    // With neither option checked there is no scope, so nothing is submitted.
                    if (!dialogBinding.shieldObjectAllCheck.isChecked() && !dialogBinding.shieldObjectCurrentCheck.isChecked()) {
                        return;
                    }
                    // The scope label depends only on the All checkbox; otherwise Current is
                    // checked and it reads as the current-chat label.
                    final var scope = dialogBinding.shieldObjectAllCheck.isChecked() ? LocaleController.getString("LanmerexShieldDialogAll", R.string.LanmerexShieldDialogAll) : LocaleController.getString("LanmerexShieldDialogCurrent", R.string.LanmerexShieldDialogCurrent);
                    final var dialogs = new EntitySt();
                    // With All checked, the plan targets groups and channels by flag. The dialog
                    // id is added only when Current is checked.
                    dialogs.setDialogFlag(dialogBinding.shieldObjectAllCheck.isChecked() ? MessagesController.DIALOG_FILTER_FLAG_GROUPS | MessagesController.DIALOG_FILTER_FLAG_CHANNELS : 0);
                    final var plan = new LinkedList<Long>();
                    if (dialogBinding.shieldObjectCurrentCheck.isChecked()) {
                        plan.add(dialogId);
                    }
                    dialogs.setDialogs(plan);

                    // The snapshot means later edits to words cannot change what was submitted.
                    final var copy = new ArrayList<>(words);

                    // Shared one-element flag: the success callback sets it, and
                    // SubmitCallback.onEnd reads it to choose between closing everything and
                    // re-enabling the dialog.
                    final var done = new boolean[]{false};

                    // Locks the dialog buttons, the options and cancellation while the request
                    // runs; SubmitCallback unlocks them when the request ends without success.
                    setBusy(dialogBinding, dialog, true);
                    EventReporter.INSTANCE.reportIntEvent(dialogBinding.shieldObjectAllCheck.isChecked() ? "All" : "current", copy.size());
                    UserConfig.Companion.getInstance(currentAccount).getSyncManager().submitShieldPlan(copy, dialogs, plans -> {
                        done[0] = true;
                        // onSubmit may be null, so it is checked before running.
                        if (onSubmit != null) {
                            onSubmit.run();
                        }
                        return null;
                    }, new SubmitCallback(this, done, dialog, c, scope, dialogBinding), throwable -> {
                        // On failure the dialog closes, and the error bulletin appears only if the
                        // sheet is still showing.
                        dialog.dismiss();
                        if (isShowing()) {
                            BulletinFactory.of(container, null).createErrorBulletin(LocaleController.getString(R.string.network_error)).show();
                        }
                    }, dialog, null);
                });
            }
        });
        updateSubmitState();
    }

    private static boolean isMiuiVersionSupported() {
        boolean available = true;
        var romDetector = RomDetector.INSTANCE;
        var romName = romDetector.getRomName(Build.BRAND);
        if ("MIUI".equals(romName)) {
            var romVersion = romDetector.getRomVersion(Build.BRAND);
            if (!romVersion.isEmpty()) {
                try {
                    int versionCode = Integer.parseInt(romVersion.substring(1));
                    if (versionCode < 130) {
                        available = false;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(new NexusWrapException("enable-version " + romVersion, e));
                }
            }
        }
        return available;
    }

    /**
     * Public because SubmitCallback calls it to unlock the dialog. One flag drives every control,
     * so while busy nothing in the dialog can be pressed and the dialog cannot be cancelled.
     */
    public final void setBusy(DialogShieldPlanEditBinding dialogBinding, AlertDialog dialog, boolean isBusy) {

        dialogBinding.shieldBtnSure.setEnabled(!isBusy);
        dialogBinding.shieldBtnSure.setAlpha(isBusy ? 0.6f : 1f);

        dialogBinding.shieldBtnCancel.setEnabled(!isBusy);
        dialogBinding.shieldObjectAllRoot.setEnabled(!isBusy);
        dialogBinding.shieldObjectCurrentRoot.setEnabled(!isBusy);
        dialog.setCancelable(!isBusy);
    }

    @Override
    public boolean enableFixCode() {
        return true;
    }

    @Override
    public void show() {
        super.show();
        // The observer is added after showing and removed again in dismiss.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Redraws the message text when emoji finish loading, so they appear in the content view.
        if (id == NotificationCenter.emojiLoaded) {
            binding.shieldContent.invalidate();
        }
    }
}
