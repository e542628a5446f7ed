/*
 * The QR share screen's view: the card with the code of the current link (QrCodeLayer), the
 * peer's initial and name, drawn on the chosen backdrop with the picked custom emoji scattered
 * around it. Round close and scan buttons sit at the top, share and save at the bottom, and above
 * them the theme row (emoji, gifts) and, when the account charges for messages, the free-link menu.
 * The emoji button opens a sheet: the card moves up, the backdrop swatches show and the host places
 * its emoji panel in the bounds this view reports through the Delegate.
 */
package org.telegram.ui.QrShare;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.ui.Components.AnimatedEmojiDrawable;
import org.telegram.ui.Components.BulletinFactory;

public class QrShareView extends View {

    /** What the view asks of its screen. */
    public interface Delegate {
        void onClose();
        /** The emoji panel is shown (expanded) at translation y with the given opacity, or hidden. */
        void onEmojiPanel(boolean expanded, float y, float progress);
        /** The panel's final left/right/bottom and its current shape l, t, r, b with corner radius rad. */
        void onEmojiPanelBounds(float left, float right, float bottom, float l, float t, float r, float b, float rad);
        void onBuyGifts();
        void onResetCode();
        void onPremiumSubscribe();
        void onShare(String link);
        void onSave();
        void onScan();
        /** The free-link mode was chosen: 0 off, 1 temporary, 2 permanent. */
        void onFeeMode(int updateMode);
        void onSceneLight(boolean isLight);
        /** The user changed the backdrop or the emoji. */
        void onThemeChanged();
    }

    /** Most emoji that can be picked; a further pick replaces the oldest. */
    static final int MAX_PICKS = 4;
    private static final long SHEET_MS = 320;

    private final int account;
    private final Delegate delegate;
    @Nullable private String url;
    private String caption;
    private boolean captionIsUsername;

    @Nullable private String freeLink;
    private long feeStars;
    private int feeMode;
    private boolean feeMenuOpen;
    private boolean timerOnly, temporaryLink;
    private int linkExpires;
    private boolean themeEditable;
    private long giftsOwner;
    private boolean instantTheme;
    private boolean immediateOnOpen;

    private int backdropIndex = -1;
    @Nullable private TL_stars.TL_starGiftUnique themeGift;
    private long themeGiftSavedId;
    private final ArrayList<Long> picks = new ArrayList<>();
    private final HashMap<Long, TLRPC.Document> pickDocuments = new HashMap<>();
    private final HashMap<String, Drawable> emojiDrawables = new HashMap<>();
    @Nullable private Runnable onPicksChanged;

    private float reveal = 1f;
    private boolean revealOpening;
    private boolean sheetOpen;
    private float sheetProgress;
    private boolean sheetOpening;
    @Nullable private ValueAnimator sheetAnimator;
    private boolean scanHidden;

    private final QrCodeLayer codeLayer = new QrCodeLayer();
    @Nullable private String codeText;
    private int codeSize;

    private final Paint backdropPaint = new Paint();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF closeRect = new RectF(), scanRect = new RectF(), shareRect = new RectF(), saveRect = new RectF();
    private final RectF emojiRect = new RectF(), giftsRect = new RectF(), feeRect = new RectF(), resetRect = new RectF();
    private final RectF cardRect = new RectF(), tmp = new RectF();
    private final RectF[] feeItems = {new RectF(), new RectF(), new RectF()};
    private float downX, downY;

    public QrShareView(Context context, int account, @Nullable String url, String caption, boolean captionIsUsername, Delegate delegate) {
        super(context);
        this.account = account;
        this.url = url;
        this.caption = caption != null ? caption : "";
        this.captionIsUsername = captionIsUsername;
        this.delegate = delegate;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Height of the status bar above the view: the window's top inset, else the known status bar height. */
    public static float insetTop(View view) {
        WindowInsets insets = view != null ? view.getRootWindowInsets() : null;
        if (insets != null) return insets.getSystemWindowInsetTop();
        return AndroidUtilities.statusBarHeight;
    }

    /**
     * Ease-out with overshoot: rises past 1 near the end by an amount set by overshoot (0 gives a
     * plain cubic ease-out) and settles at exactly 1 for t = 1.
     */
    public static float easeOutBack(float t, float overshoot) {
        float c3 = overshoot + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + overshoot * u * u;
    }

    // ---- link ----

    /** The link the code shows: the free link while a free-link mode has one, else the peer's link. */
    @Nullable
    public String getCurrentLink() {
        return feeMode != 0 && freeLink != null ? freeLink : url;
    }

    public void setLinks(@Nullable String url, String caption, boolean captionIsUsername) {
        this.url = url;
        this.caption = caption != null ? caption : "";
        this.captionIsUsername = captionIsUsername;
        invalidate();
    }

    public void setFreeLink(@Nullable String link) {
        freeLink = link;
        invalidate();
    }

    /** Unix time the (contact token) link stops working; shown under the name while the link is temporary. */
    public void setLinkExpires(int expires) {
        linkExpires = expires;
        invalidate();
    }

    public void setTimerOnly(boolean timerOnly) {
        this.timerOnly = timerOnly;
    }

    public void setTemporaryLink(boolean temporary) {
        temporaryLink = temporary;
        invalidate();
    }

    /** Stars a non-contact pays per message; above 0 the free-link menu is offered. */
    public void setFeeStars(long stars) {
        feeStars = stars;
        invalidate();
    }

    /** Puts the saved permanent free-link mode back. */
    public void restoreFreeMode(boolean animated) {
        feeMode = 2;
        invalidate();
    }

    /** The free link could not be made: the mode goes back to off. */
    public void cancelFree(@Nullable String error) {
        feeMode = 0;
        freeLink = null;
        if (error != null) showError(error);
        invalidate();
    }

    public boolean feeMenuOpen() {
        return feeMenuOpen;
    }

    public void closeFeeMenu() {
        feeMenuOpen = false;
        invalidate();
    }

    private void chooseFeeMode(int mode) {
        feeMenuOpen = false;
        if (mode != feeMode) {
            feeMode = mode;
            if (mode == 0) freeLink = null;
            delegate.onFeeMode(mode);
        }
        invalidate();
    }

    // ---- theme ----

    public void setThemeEditable(boolean editable) {
        themeEditable = editable;
        invalidate();
    }

    public void setGiftsOwner(long ownerId) {
        giftsOwner = ownerId;
    }

    /** While set, theme changes apply at once instead of animating. */
    public void setInstantTheme(boolean instant) {
        instantTheme = instant;
    }

    public void applyThemeGift(TL_stars.TL_starGiftUnique gift) {
        themeGift = gift;
        backdropIndex = -1;
        clearPicks();
        if (onPicksChanged != null) onPicksChanged.run();
        invalidate();
    }

    public void applyThemeEmojiBackdrop(boolean hasBackdrop, int backdropId, @Nullable ArrayList<TLRPC.Reaction> emojis) {
        themeGift = null;
        backdropIndex = hasBackdrop ? Backdrops.indexOf(backdropId) : -1;
        clearPicks();
        if (emojis != null) {
            for (TLRPC.Reaction reaction : emojis) {
                if (reaction instanceof TLRPC.TL_reactionCustomEmoji && picks.size() < MAX_PICKS) {
                    picks.add(((TLRPC.TL_reactionCustomEmoji) reaction).document_id);
                }
            }
        }
        if (onPicksChanged != null) onPicksChanged.run();
        invalidate();
    }

    public void applyThemeDefault() {
        themeGift = null;
        backdropIndex = -1;
        clearPicks();
        if (onPicksChanged != null) onPicksChanged.run();
        invalidate();
    }

    private void clearPicks() {
        picks.clear();
        pickDocuments.clear();
    }

    @Nullable
    public TL_stars.TL_starGiftUnique getThemeGift() {
        return themeGift;
    }

    public long getThemeGiftSavedId() {
        return themeGiftSavedId;
    }

    public int getThemeBackdropIndex() {
        return backdropIndex;
    }

    public boolean isDefaultBackdrop(int index) {
        return index == 0;
    }

    public void replacePalette(List<TLRPC.TL_shareThemeBackdropOption> options) {
        Backdrops.apply(options);
        if (backdropIndex >= Backdrops.count()) backdropIndex = -1;
        invalidate();
    }

    private void pickBackdrop(int index) {
        if (index == backdropIndex && themeGift == null) return;
        backdropIndex = index;
        themeGift = null;
        delegate.onThemeChanged();
        invalidate();
    }

    /** Adds an emoji to the picks, or removes it when it is picked already; a fifth pick replaces the oldest. */
    public void pickCustomEmoji(long documentId, @Nullable TLRPC.Document document) {
        if (picks.remove(documentId)) {
            pickDocuments.remove(documentId);
        } else {
            if (picks.size() >= MAX_PICKS) pickDocuments.remove(picks.remove(0));
            picks.add(documentId);
            if (document != null) pickDocuments.put(documentId, document);
        }
        themeGift = null;
        if (onPicksChanged != null) onPicksChanged.run();
        delegate.onThemeChanged();
        invalidate();
    }

    public void removePickAt(int index) {
        if (index < 0 || index >= picks.size()) return;
        pickDocuments.remove(picks.remove(index));
        if (onPicksChanged != null) onPicksChanged.run();
        delegate.onThemeChanged();
        invalidate();
    }

    /** The picks as keys of the emoji panel's cells ("c:" and the document id). */
    public List<String> pickedKeys() {
        ArrayList<String> keys = new ArrayList<>(picks.size());
        for (long id : picks) keys.add("c:" + id);
        return keys;
    }

    public ArrayList<TLRPC.Reaction> getPickedEmoji() {
        ArrayList<TLRPC.Reaction> result = new ArrayList<>(picks.size());
        for (long id : picks) {
            TLRPC.TL_reactionCustomEmoji reaction = new TLRPC.TL_reactionCustomEmoji();
            reaction.document_id = id;
            result.add(reaction);
        }
        return result;
    }

    /** The drawable of a pick key; null for keys that are no custom emoji. */
    @Nullable
    public Drawable emojiFor(String key) {
        if (key == null || !key.startsWith("c:")) return null;
        Drawable drawable = emojiDrawables.get(key);
        if (drawable == null) {
            long id = Long.parseLong(key.substring(2));
            TLRPC.Document document = pickDocuments.get(id);
            if (document == null) document = AnimatedEmojiDrawable.findDocument(account, id);
            drawable = document != null
                ? AnimatedEmojiDrawable.make(account, AnimatedEmojiDrawable.CACHE_TYPE_KEYBOARD, document)
                : AnimatedEmojiDrawable.make(account, AnimatedEmojiDrawable.CACHE_TYPE_KEYBOARD, id);
            emojiDrawables.put(key, drawable);
        }
        return drawable;
    }

    public void setOnPicksChanged(@Nullable Runnable onPicksChanged) {
        this.onPicksChanged = onPicksChanged;
    }

    // ---- colours ----

    private int backdropTop() {
        return themeGift != null ? 0xFF5A4A2A : Backdrops.COLORS[Math.max(0, backdropIndex)][0];
    }

    private int backdropBottom() {
        return themeGift != null ? 0xFF2A2112 : Backdrops.COLORS[Math.max(0, backdropIndex)][1];
    }

    /** Tint laid over glass islands on this backdrop. */
    public int islandTint() {
        return 0x26FFFFFF;
    }

    /** Opaque colour of an island: the backdrop's lower colour lightened by the tint. */
    public int islandFlatColor() {
        return ColorUtils.compositeColors(islandTint(), backdropBottom());
    }

    public int sectionHeaderColor() {
        return 0x99FFFFFF;
    }

    // ---- reveal and sheet ----

    public void setImmediateOnOpen(boolean immediate) {
        immediateOnOpen = immediate;
    }

    public void setRevealOpening(boolean opening) {
        revealOpening = opening;
    }

    /** How far the screen has come in (0 hidden, 1 shown): the card fades and grows with it. */
    public void setReveal(float value) {
        reveal = value;
        invalidate();
    }

    public void setRevealStatic() {
        reveal = 1f;
        revealOpening = false;
        invalidate();
    }

    public float sheetProgress() {
        return sheetProgress;
    }

    public boolean sheetOpening() {
        return sheetOpening;
    }

    /** Progress of the opening sheet's reveal (0..1); -1 when no sheet is opening. */
    public float revealTime() {
        return sheetOpening ? sheetProgress : -1f;
    }

    /** How far the emoji cells have cascaded in: follows the sheet. */
    public float cascadeProgress() {
        return sheetProgress;
    }

    private void setSheetOpen(boolean open) {
        if (sheetOpen == open) return;
        sheetOpen = open;
        if (sheetAnimator != null) sheetAnimator.cancel();
        sheetOpening = open;
        sheetAnimator = ValueAnimator.ofFloat(sheetProgress, open ? 1f : 0f);
        sheetAnimator.setDuration(SHEET_MS);
        sheetAnimator.addUpdateListener(a -> {
            sheetProgress = (float) a.getAnimatedValue();
            reportPanel();
            invalidate();
        });
        sheetAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(android.animation.Animator animation) {
                sheetOpening = false;
                reportPanel();
                invalidate();
            }
        });
        sheetAnimator.start();
    }

    public boolean canConsumeBack() {
        return feeMenuOpen || sheetOpen;
    }

    public void onBackPressed() {
        if (feeMenuOpen) closeFeeMenu();
        else setSheetOpen(false);
    }

    public float panelFinalLeft() {
        return dp(8);
    }

    public float panelFinalRight() {
        return getWidth() - dp(8);
    }

    public float panelFinalTop() {
        return getHeight() * 0.42f;
    }

    public float panelFinalBottom() {
        return getHeight() - dp(8);
    }

    /** Tells the host where the panel is: it rises by a third of its height as the sheet opens. */
    private void reportPanel() {
        if (getWidth() == 0) return;
        float ease = 1f - (1f - sheetProgress) * (1f - sheetProgress) * (1f - sheetProgress);
        float y = (1f - ease) * (panelFinalBottom() - panelFinalTop()) / 3f;
        float t = panelFinalTop() + y;
        delegate.onEmojiPanelBounds(panelFinalLeft(), panelFinalRight(), panelFinalBottom(),
            panelFinalLeft(), t, panelFinalRight(), panelFinalBottom() + y, dp(24));
        delegate.onEmojiPanel(sheetProgress > 0f, y, sheetProgress);
    }

    // ---- scanner, toasts ----

    public void getScanRect(RectF out) {
        out.set(scanRect);
    }

    public void getCloseRect(RectF out) {
        out.set(closeRect);
    }

    public void setScanHidden(boolean hidden) {
        scanHidden = hidden;
        invalidate();
    }

    public void showSavedToast() {
        FrameLayout container = container();
        if (container != null) BulletinFactory.of(container, null).createSimpleBulletin(R.raw.ic_save_to_gallery, LocaleController.getString(R.string.QrSavedToGallery)).show();
    }

    public void showPremiumEmojiToast() {
        FrameLayout container = container();
        if (container != null) BulletinFactory.of(container, null).createSimpleBulletin(0, LocaleController.getString(R.string.QrPremiumEmoji),
            LocaleController.getString(R.string.QrPremiumSubscribe), delegate::onPremiumSubscribe).show();
    }

    public void showError(String error) {
        FrameLayout container = container();
        if (container != null) BulletinFactory.of(container, null).createErrorBulletin(error).show();
    }

    @Nullable
    private FrameLayout container() {
        return getParent() instanceof FrameLayout ? (FrameLayout) getParent() : null;
    }

    /** Draws the backdrop blurred into a glass of the given size (this view's backdrop is flat, so it is drawn as is). */
    public boolean drawBlur(Canvas canvas, float glassW, float glassH) {
        if (getHeight() == 0) return false;
        canvas.save();
        canvas.scale(glassW / Math.max(1, getWidth()), glassH / Math.max(1, getHeight()));
        drawBackdrop(canvas, getWidth(), getHeight());
        canvas.restore();
        return true;
    }

    /** Draws what lies behind rect, offset by (x, y) inside this view: the glass of a sheet part. */
    public void drawSheetGlass(Canvas canvas, float x, float y, RectF rect) {
        canvas.save();
        canvas.clipRect(rect);
        canvas.translate(-x, -y);
        drawBackdrop(canvas, getWidth(), getHeight());
        canvas.restore();
    }

    public void release() {
        if (sheetAnimator != null) sheetAnimator.cancel();
        sheetAnimator = null;
        onPicksChanged = null;
        emojiDrawables.clear();
    }

    // ---- drawing ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        delegate.onSceneLight(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutControls(w, h);
        reportPanel();
    }

    private void layoutControls(int w, int h) {
        float top = insetTop(this);
        closeRect.set(dp(16), top + dp(8), dp(56), top + dp(48));
        scanRect.set(w - dp(56), top + dp(8), w - dp(16), top + dp(48));
        float bottom = h - dp(24);
        shareRect.set(dp(16), bottom - dp(48), w / 2f - dp(6), bottom);
        saveRect.set(w / 2f + dp(6), bottom - dp(48), w - dp(16), bottom);
        float rowBottom = shareRect.top - dp(12);
        float third = (w - dp(32) - dp(16)) / 3f;
        emojiRect.set(dp(16), rowBottom - dp(40), dp(16) + third, rowBottom);
        giftsRect.set(emojiRect.right + dp(8), emojiRect.top, emojiRect.right + dp(8) + third, rowBottom);
        feeRect.set(giftsRect.right + dp(8), emojiRect.top, w - dp(16), rowBottom);
        resetRect.set(feeRect.left, feeRect.top - dp(48), feeRect.right, feeRect.top - dp(8));
        for (int i = 0; i < feeItems.length; i++) {
            feeItems[i].set(w - dp(232), rowBottom - dp(48) - (3 - i) * dp(44), w - dp(16), rowBottom - dp(48) - (2 - i) * dp(44));
        }
    }

    /** The card's rectangle for a view size: centred above the buttons, moving up and shrinking while the sheet opens. */
    private void cardBounds(RectF out, int w, int h, float sheet) {
        float cardW = Math.min(w - dp(64), dp(300));
        float cardH = cardW + dp(56);
        float openTop = insetTop(this) + dp(64);
        float closedTop = Math.max(openTop, (openTop + emojiRect.top - dp(16) - cardH) / 2f);
        float scale = 1f - 0.45f * sheet;
        float cx = w / 2f, top = closedTop + (openTop - closedTop) * sheet;
        out.set(cx - cardW * scale / 2f, top, cx + cardW * scale / 2f, top + cardH * scale);
    }

    private void drawBackdrop(Canvas canvas, int w, int h) {
        backdropPaint.setShader(new LinearGradient(0, 0, 0, Math.max(1, h), backdropTop(), backdropBottom(), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, backdropPaint);
        // The picked emoji repeat in a loose ring around the card's middle.
        if (!picks.isEmpty()) {
            float cx = w / 2f, cy = h * 0.4f, r = Math.min(w, h) * 0.42f;
            int n = 8, size = dp(28);
            for (int i = 0; i < n; i++) {
                Drawable d = emojiFor("c:" + picks.get(i % picks.size()));
                if (d == null) continue;
                double a = Math.PI * 2 * i / n;
                int x = (int) (cx + Math.cos(a) * r), y = (int) (cy + Math.sin(a) * r);
                d.setBounds(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
                d.draw(canvas);
            }
        }
    }

    /** Draws the card (white, with the code, the initial above it and the name below) in rect. */
    private void drawCard(Canvas canvas, RectF rect, float alpha, @Nullable QrCodeLayer built) {
        float s = rect.width() / Math.min(getWidth() > 0 ? Math.min(getWidth() - dp(64), dp(300)) : rect.width(), dp(300));
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setAlpha((int) (255 * alpha));
        canvas.drawRoundRect(rect, dp(24), dp(24), fillPaint);
        float pad = rect.width() * 0.08f;
        float qr = rect.width() - pad * 2;
        String link = getCurrentLink();
        if (built != null) {
            built.setColor(ColorUtils.compositeColors(0xCC000000, backdropBottom()) | 0xFF000000);
            built.draw(canvas, rect.left + pad, rect.top + pad, qr);
        } else if (link != null) {
            int size = (int) qr;
            if (!link.equals(codeText) || Math.abs(size - codeSize) > dp(40)) {
                codeText = link;
                codeSize = size;
                QrCodeLayer.Code code = QrCodeLayer.build(link, Math.max(1, size), ErrorCorrectionLevel.H, 0.85f, null);
                if (code != null) codeLayer.assemble(code);
            }
            codeLayer.setColor(ColorUtils.compositeColors(0xCC000000, backdropBottom()) | 0xFF000000);
            codeLayer.draw(canvas, rect.left + pad, rect.top + pad, qr);
            if (codeLayer.isAnimating()) invalidate();
        }
        // The peer's initial in the code's logo room.
        float cx = rect.centerX(), cy = rect.top + pad + qr / 2f;
        fillPaint.setColor(backdropTop());
        fillPaint.setAlpha((int) (255 * alpha));
        canvas.drawCircle(cx, cy, qr * 0.09f, fillPaint);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAlpha((int) (255 * alpha));
        textPaint.setTextSize(qr * 0.1f);
        String initial = caption.isEmpty() ? "" : caption.substring(0, 1).toUpperCase();
        canvas.drawText(initial, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        textPaint.setColor(backdropBottom());
        textPaint.setAlpha((int) (255 * alpha));
        textPaint.setTextSize(dp(20) * Math.max(0.5f, s));
        String name = themeGift != null && themeGift.title != null ? themeGift.title + " #" + themeGift.num
            : (captionIsUsername ? "@" : "") + caption;
        canvas.drawText(TextUtils.ellipsize(name, textPaint, rect.width() - pad * 2, TextUtils.TruncateAt.END).toString(),
            cx, rect.bottom - dp(24) * Math.max(0.5f, s), textPaint);
        if (temporaryLink && linkExpires > 0) {
            int left = Math.max(0, linkExpires - ConnectionsManager.getInstance(account).getCurrentTime());
            textPaint.setTextSize(dp(12) * Math.max(0.5f, s));
            canvas.drawText(LocaleController.formatString(R.string.QrLinkExpires, AndroidUtilities.formatDuration(left, false)),
                cx, rect.bottom - dp(6) * Math.max(0.5f, s), textPaint);
            postInvalidateDelayed(1000);
        }
    }

    private void drawButton(Canvas canvas, RectF rect, String label, boolean filled) {
        fillPaint.setColor(filled ? 0xFFFFFFFF : islandTint());
        canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, fillPaint);
        textPaint.setColor(filled ? backdropBottom() : 0xFFFFFFFF);
        textPaint.setTextSize(dp(14));
        canvas.drawText(TextUtils.ellipsize(label, textPaint, rect.width() - dp(12), TextUtils.TruncateAt.END).toString(),
            rect.centerX(), rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        drawBackdrop(canvas, w, h);
        cardBounds(cardRect, w, h, sheetProgress);
        float grow = 0.8f + 0.2f * reveal;
        canvas.save();
        canvas.scale(grow, grow, cardRect.centerX(), cardRect.centerY());
        drawCard(canvas, cardRect, reveal, null);
        canvas.restore();
        drawButton(canvas, closeRect, "\u2715", false);
        if (!scanHidden) drawButton(canvas, scanRect, "\u2317", false);
        float controls = 1f - sheetProgress;
        if (controls > 0f) {
            canvas.saveLayerAlpha(0, 0, w, h, (int) (255 * controls));
            drawButton(canvas, shareRect, LocaleController.getString(R.string.ShareLink), true);
            drawButton(canvas, saveRect, LocaleController.getString(R.string.Save), false);
            if (themeEditable) {
                drawButton(canvas, emojiRect, LocaleController.getString(R.string.QrEmojiButton), false);
                drawButton(canvas, giftsRect, LocaleController.getString(R.string.QrGiftsButton), false);
            }
            if (feeStars > 0) {
                drawButton(canvas, feeRect, LocaleController.getString(feeMode == 0 ? R.string.QrFeeOff : feeMode == 1 ? R.string.QrFeeTemporary : R.string.QrFeePermanent), feeMode != 0);
                if (feeMode != 0 && !feeMenuOpen) drawButton(canvas, resetRect, LocaleController.getString(R.string.QrResetLink), false);
            }
            if (feeMenuOpen) {
                int[] labels = {R.string.QrFeeOff, R.string.QrFeeTemporary, R.string.QrFeePermanent};
                for (int i = 0; i < feeItems.length; i++) drawButton(canvas, feeItems[i], LocaleController.getString(labels[i]), i == feeMode);
            }
            canvas.restore();
        }
        // Backdrop swatches above the emoji panel while the sheet is open.
        if (sheetProgress > 0f) {
            for (int i = 0; i < Backdrops.count(); i++) {
                swatchBounds(i, tmp);
                fillPaint.setShader(new LinearGradient(0, tmp.top, 0, tmp.bottom, Backdrops.COLORS[i][0], Backdrops.COLORS[i][1], Shader.TileMode.CLAMP));
                fillPaint.setAlpha((int) (255 * sheetProgress));
                canvas.drawOval(tmp, fillPaint);
                fillPaint.setShader(null);
                if (i == Math.max(0, backdropIndex) && themeGift == null) {
                    fillPaint.setColor(0xFFFFFFFF);
                    fillPaint.setStyle(Paint.Style.STROKE);
                    fillPaint.setStrokeWidth(dp(2));
                    canvas.drawOval(tmp, fillPaint);
                    fillPaint.setStyle(Paint.Style.FILL);
                }
            }
        }
    }

    /** The i-th backdrop swatch: a row of 36dp circles centred above the panel, sliding up with the sheet. */
    private void swatchBounds(int i, RectF out) {
        int n = Backdrops.count();
        float size = dp(36), gap = dp(8), rowW = n * size + (n - 1) * gap;
        float x = (getWidth() - rowW) / 2f + i * (size + gap), y = panelFinalTop() - dp(52) + (1f - sheetProgress) * dp(40);
        out.set(x, y, x + size, y + size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                onTap(event.getX(), event.getY());
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (closeRect.contains(x, y)) {
            delegate.onClose();
            return;
        }
        if (!scanHidden && scanRect.contains(x, y)) {
            delegate.onScan();
            return;
        }
        if (sheetOpen) {
            for (int i = 0; i < Backdrops.count(); i++) {
                swatchBounds(i, tmp);
                if (tmp.contains(x, y)) {
                    pickBackdrop(i);
                    return;
                }
            }
            // A tap on the card or backdrop closes the sheet.
            if (y < panelFinalTop() - dp(56)) setSheetOpen(false);
            return;
        }
        if (feeMenuOpen) {
            for (int i = 0; i < feeItems.length; i++) {
                if (feeItems[i].contains(x, y)) {
                    chooseFeeMode(i);
                    return;
                }
            }
            closeFeeMenu();
            return;
        }
        String link = getCurrentLink();
        if (shareRect.contains(x, y)) {
            if (link != null) delegate.onShare(link);
        } else if (saveRect.contains(x, y)) {
            delegate.onSave();
        } else if (themeEditable && emojiRect.contains(x, y)) {
            setSheetOpen(true);
        } else if (themeEditable && giftsRect.contains(x, y)) {
            delegate.onBuyGifts();
        } else if (feeStars > 0 && feeRect.contains(x, y)) {
            feeMenuOpen = true;
            invalidate();
        } else if (feeStars > 0 && feeMode != 0 && resetRect.contains(x, y)) {
            delegate.onResetCode();
        }
    }

    /** The card alone on its backdrop, as shared or saved: a 1080-pixel-wide picture, or null without a link. */
    @Nullable
    public Bitmap renderShareImage() {
        if (getCurrentLink() == null) return null;
        int w = 1080, h = 1440;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawBackdrop(canvas, w, h);
        float cardW = w * 0.7f;
        tmp.set((w - cardW) / 2f, (h - cardW - dp(56)) / 2f, (w + cardW) / 2f, (h + cardW + dp(56)) / 2f);
        QrCodeLayer layer = new QrCodeLayer();
        QrCodeLayer.Code code = QrCodeLayer.build(getCurrentLink(), (int) (cardW * 0.84f), ErrorCorrectionLevel.H, 0.85f, null);
        if (code != null) {
            layer.assemble(code);
            layer.setBuildOverride(1f);
        }
        drawCard(canvas, tmp, 1f, layer);
        return bitmap;
    }
}
