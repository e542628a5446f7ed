/*
 * Builds a full-screen QR sharing screen. createView puts a QrShareView inside a FrameLayout,
 * starts a QrShareServer bound to that view and loads backdrop palettes, passing later palette
 * updates to both. The view calls back through its Delegate with panel geometry (the shared shape
 * fields) and expansion progress. Those calls lazily build a QrEmojiPanel with an EmojiPickOverlay
 * stacked above it, and the grid's draw hooks call gridFades to scale, mask and cascade the cells.
 * Lifecycle overrides hold a portrait lock and notification animation locks, adjust the window
 * bars, and release the server, scanner and view on teardown.
 */
package org.telegram.ui.QrShare;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.CameraScanActivity;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Gifts.GiftSheet;
import org.telegram.ui.OrientationController;
import org.telegram.ui.PremiumPreviewFragment;
import org.telegram.ui.ProfileActivity;

/**
 * Fragment with no action bar, no slide-back and its own background; back presses go first to the
 * scanner overlay and then to the view.
 */
public class QrShareActivity extends BaseFragment {
	/**
	 * Read in onFragmentCreate and honoured only on high-performance devices; when it is set,
	 * lockTransition passes allowApiCalls as false.
	 */
	public static final String ARG_IMMEDIATE = "immediate";
	/**
	 * Length of the opening reveal animator; onTransitionAnimationEnd also subtracts it from the
	 * intro reveal length to delay the emoji preload.
	 */
	private static final long OPEN_MS = 860;

	private long userId;
	private long chatId;
	private QrShareView view;
	private FrameLayout frame;
	private float panelBottom, panelLeft, panelRight;
	/**
	 * Panel rectangle in frame coordinates (left, top, right, bottom) and its corner radius,
	 * written by onEmojiPanelBounds; the emoji panel outline, its dispatchDraw and stepStrip all
	 * read them.
	 */
	private float shapeT, shapeL, shapeRr, shapeB, shapeR;
	private QrEmojiPanel emojiView;
	private EmojiPickOverlay pickOverlay;
	@Nullable private QrScanOverlay scanOverlay;
	/**
	 * XOR of the island flat colour and tint last pushed to the tab strip; a change forces the
	 * tabs to redraw even when the translation is unchanged.
	 */
	private int stripColorDrawn;
	private boolean tabsStyled;
	private RecyclerView emojiGrid;
	private boolean nativeBarsOff;
	/**
	 * Non-null exactly while a portrait request is held, so lockPortrait never stacks a second
	 * request.
	 */
	@Nullable private OrientationController.Request portraitRequest;
	private boolean opened;
	private boolean light;
	/**
	 * The window's navigation-bar contrast setting from before applyWhiteBars cleared it; null
	 * means nothing is saved, so restoreBars acts once and never restores the value this class
	 * wrote.
	 */
	private Boolean savedContrast;
	/**
	 * Set when saveToGallery has to ask for storage permission, so that the result for request
	 * code 4 retries the save once.
	 */
	private boolean saveAfterPermission;
	private QrShareServer server;

	/**
	 * Requests portrait only if an OrientationController exists and no request is already held;
	 * unlockPortrait releases it and clears the field.
	 */
	private void lockPortrait() {
		OrientationController oc = OrientationController.of(getParentActivity());
		if (oc != null && portraitRequest == null)
			portraitRequest = oc.requestPortrait();
	}
	private void unlockPortrait() {
		if (portraitRequest != null) {
			portraitRequest.release();
			portraitRequest = null;
		}
	}

	/**
	 * Builds a 9-stop vertical gradient over y 0..1 whose alpha follows smoothstep t = p²(3−2p);
	 * callers stretch it to real heights with a local matrix. With flip false it runs from opaque
	 * to transparent, with flip true the reverse; at p = 0.5, t = 0.5, giving alpha (int)(127.5 +
	 * 0.5) = 128.
	 */
	private static LinearGradient smoothFade(boolean flip) {
		int n = 9; int[] cs = new int[n]; float[] ps = new float[n];
		for (int i = 0; i < n; i++) {
			float p = i / (float) (n - 1);
			float t = p * p * (3 - 2 * p);
			float a = flip ? t : 1 - t;
			cs[i] = ((int) (a * 255 + 0.5f)) << 24; // alpha-only stops, used as a DST_IN mask
			ps[i] = p;
		}
		return new LinearGradient(0, 0, 0, 1, cs, ps, Shader.TileMode.CLAMP);
	}

	private LinearGradient emojiFade;
	private final Paint emojiFadePaint = new Paint();
	/**
	 * Y inside the emoji panel where the glass content ends; it stays NaN until dispatchDraw or
	 * onEmojiPanelBounds first computes it, and gridFades draws nothing while it is NaN.
	 */
	private float emojiGlassBottom = Float.NaN;
	private final int[] gridLoc = new int[2], emojiLoc = new int[2];
	private LinearGradient topFade;
	private final Paint topFadePaint = new Paint();
	private final Paint islandCutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Runs after the grid draws its children. It applies the grow scale and alpha while the sheet
	 * opens, then draws masks over the drawn cells: a pill cutout and top fade under the tab
	 * strip, a bottom fade at the glass edge, a moving reveal band during the cascade, and the
	 * pick-island cutout. Panel-space y values become grid space by subtracting dy and dividing by
	 * the grid's scale.
	 */
	private void gridFades(Canvas c, RecyclerView rv, View strip) {
		if (rv.isVerticalScrollBarEnabled()) rv.setVerticalScrollBarEnabled(false);
		// Scrollbars are switched off lazily, on the first draw, because the panel's child views
		// only exist after it is built.
		if (!nativeBarsOff && emojiView != null) { nativeBarsOff = true; disableNativeScrollbars(emojiView); }
		if (emojiView == null || Float.isNaN(emojiGlassBottom)) return;
		float cp = view != null ? view.cascadeProgress() : 1f;
		boolean opening = view != null && view.sheetOpening();
		float sp = view != null ? view.sheetProgress() : 1f;
		// Cubic ease-out of sheet progress; for example sp = 0.5 gives 1 − 0.125 = 0.875.
		float sEase = 1f - (1f - sp) * (1f - sp) * (1f - sp);
		float rv0 = opening ? view.revealTime() : -1f;
		// While a reveal time is known, scale eases from 0.75 to 1 on revealTime (rv0 = 0.5 gives
		// 0.75 + 0.25·0.875 = 0.96875). Otherwise it follows sheet progress but never drops below
		// the current scaleX, and it snaps to 1 once sp reaches 0.999.
		float scale = rv0 >= 0 ? 0.75f + 0.25f * (1f - (1f - rv0) * (1f - rv0) * (1f - rv0))
				: sp >= 0.999f ? 1f : Math.max(rv.getScaleX(), 0.75f + 0.25f * sEase);
		// Alpha reaches full at 55% of sheet progress; sp = 0.275 gives 0.5.
		float growAlpha = opening ? Math.min(1f, sp / 0.55f) : 1f;
		// Frames are requested here until reveal and scale finish, so the animation keeps
		// advancing.
		if (rv0 >= 0 && rv0 < 1) view.invalidate();
		if (scale < 1) rv.postInvalidateOnAnimation();
		if (rv.getScaleX() != scale) {
			// Summing the tops of the grid and its ancestors up to the panel gives the grid's
			// offset inside the panel, so the pivot lands on the glass bottom in grid coordinates,
			// clamped to 0..height.
			float glassInGrid = 0;
			for (View v = rv; v != null && v != emojiView && v.getParent() instanceof View; v = (View) v.getParent()) {
				glassInGrid += v.getTop();
			}
			float formSp = Float.isNaN(emojiGlassBottom) ? rv.getHeight() : Math.max(0, Math.min(rv.getHeight(), emojiGlassBottom - glassInGrid));
			rv.setPivotX(rv.getWidth() / 2f); rv.setPivotY(formSp);
			rv.setScaleX(scale); rv.setScaleY(scale);
		}
		if (rv.getAlpha() != growAlpha) rv.setAlpha(growAlpha);
		rv.getLocationOnScreen(gridLoc); emojiView.getLocationOnScreen(emojiLoc);
		// Vertical offset of the grid below the panel on screen; panel-space y minus dy gives
		// grid-space y.
		float dy = gridLoc[1] - emojiLoc[1];
		// A near-zero scale would blow up the divisions below, so it falls back to 1.
		float visualScale = rv.getScaleY() > 0.01f ? rv.getScaleY() : 1f;
		float gridW = rv.getWidth();
		// Paints are built once. DST_IN keeps existing pixels in proportion to the mask alpha, and
		// DST_OUT erases them where the paint is opaque.
		if (emojiFade == null) {
			emojiFade = smoothFade(false);
			emojiFadePaint.setShader(emojiFade);
			emojiFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			topFade = smoothFade(true);
			topFadePaint.setShader(topFade);
			topFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			islandCutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		}
		float stripShow = 0;

		// r1 is the strip's top and r2 its bottom plus 12dp, both in unscaled grid coordinates.
		// The pill under the strip, inset by the rim amounts, is erased from the cells, and the
		// fade then runs from stripShow (the higher of the strip top and the panel top) down to
		// r2, so the cells behind the strip fade in.
		if (strip != null) {
			strip.getLocationOnScreen(gridLoc);
			float stripABot = gridLoc[1] - emojiLoc[1];
			float r1 = (stripABot - dy) / visualScale;
			float r2 = r1 + (strip.getHeight() + dp(12)) / visualScale;
			if (pickOverlay != null)
				pickOverlay.setTopClip(stripABot + strip.getHeight() - stripInsetBottom);
			// Screen x offset of the strip from the grid, divided by the grid's scale so it
			// matches the canvas, which the grid already scales.
			float gx = stripLoc0X(strip, rv) / rv.getScaleX();
			stripCut.set(gx + stripRimOut / visualScale,
					r1 + stripInsetTop / visualScale,
					gx + (strip.getWidth() - stripRimOut) / visualScale,
					r1 + (strip.getHeight() - stripInsetBottom) / visualScale);
			islandCutPaint.setAlpha(255);
			c.drawRoundRect(stripCut, stripCut.height() / 2, stripCut.height() / 2, islandCutPaint);
			topFadeM.setScale(1, r2 - r1); topFadeM.postTranslate(0, r1);
			topFade.setLocalMatrix(topFadeM);
			stripShow = Math.min(r1, -dy / visualScale);
			c.drawRect(0, stripShow, gridW, r2, topFadePaint);
		}

		// Bottom fade is 10dp tall and ends at the glass bottom. Because the shader clamps,
		// everything below it, down to height + 200dp, is erased, while content above `from` is
		// left untouched.
		float d = dp(10);
		float from = (emojiGlassBottom - dy - d) / visualScale, to = from + d / visualScale;
		topFadeM.setScale(1, d / visualScale); topFadeM.postTranslate(0, from);
		emojiFade.setLocalMatrix(topFadeM);
		c.drawRect(0, from, gridW, Math.max(to, rv.getHeight() + dp(200)), emojiFadePaint);

		// The cascade runs only while cascadeProgress is below 1 and the sheet is not opening; cp
		// ≥ 0 cascades cells in, and negative cp cascades them out.
		boolean ph = cp < 1f && !opening;
		// The strip follows cascade progress normally, but sheet progress while the sheet opens.
		stepStrip(strip, !opening ? cp : sp);
		float glass = 1.2f;
		float glassIn = Math.max(0, -dy);
		float glassTopRel = emojiGlassBottom - dy;
		float rowH = 0;
		// Per-cell scale. On the way in, rows count upward from the glass bottom, each starting
		// stag units after the one below and taking 220 units with an easeOutBack overshoot of
		// 1.2. For example, with rows = 10, stag = 25; a cell 2.5 rows above the bottom has past =
		// 50, so at cp = 0.5 its input is (235 − 50)/220 ≈ 0.84. On the way out, rows count down
		// from the visible top and shrink to 0.6 scale over 90 units.
		for (int i = 0; i < rv.getChildCount(); i++) {
			View child = rv.getChildAt(i);
			if (!(child instanceof QrEmojiPanel.Cell)) continue;
			QrEmojiPanel.Cell cell = (QrEmojiPanel.Cell) child;
			if (rowH == 0) rowH = child.getHeight();
			float s;
			if (ph && rowH > 0) {
				float rows = Math.max(1f, (glassTopRel - glassIn) / rowH);
				float cc = child.getTop() + child.getHeight() / 2f;
				if (cp >= 0) {
					float stag = Math.min(45f, 250f / rows);
					float past = Math.max(0, (glassTopRel - cc) / rowH - 0.5f) * stag;
					float k = QrShareView.easeOutBack(Math.max(0, Math.min(1, (cp * 470f - past) / 220f)), glass);
					s = 0.5f + 0.5f * k;
				} else {
					float stag = Math.min(25f, 60f / Math.max(1, rows - 1));
					float past = Math.max(0, (cc - glassIn) / rowH - 0.5f) * stag;
					float k = Math.max(0, Math.min(1, (-cp * 150f - past) / 90f));
					s = 1f - 0.4f * k * k;
				}
			} else s = 1f;
			// Only cells whose scale changed are redrawn.
			if (cell.cascadeScale != s) { cell.cascadeScale = s; cell.invalidate(); }
		}
		// One-row-tall band, transparent above and opaque below, placed at the row currently
		// animating. With DST_IN everything above the band is hidden: on the way in it climbs from
		// the glass bottom, revealing rows, and on the way out it descends from the visible top,
		// hiding them.
		if (ph && rowH > 0) {
			float rows = Math.max(1f, (glassTopRel - glassIn) / rowH);
			if (revealShader == null) revealShader = new LinearGradient(0, 0, 0, 1, 0, 0xFF000000, Shader.TileMode.CLAMP);
			if (cp >= 0) {
				float stag = Math.min(45f, 250f / rows);
				float act = Math.max(-1f, (cp * 470f - 38.5f) / stag);
				float ry = glassTopRel - act * rowH;
				topFadeM.setScale(1, rowH); topFadeM.postTranslate(0, ry - rowH / 2);
			} else {
				float stag = Math.min(25f, 60f / Math.max(1, rows - 1));
				float act = Math.max(-1f, (-cp * 150f - 76.5f) / stag);
				float ry = glassIn + act * rowH;
				topFadeM.setScale(1, rowH); topFadeM.postTranslate(0, ry - rowH / 2);
			}
			revealShader.setLocalMatrix(topFadeM);
			revealPaint.setShader(revealShader);
			if (revealPaint.getXfermode() == null) revealPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			c.drawRect(0, 0, gridW, rv.getHeight(), revealPaint);
			// Redraws every frame while the cascade band moves.
			rv.invalidate();
		}

		// The overlay returns its island rect in its own coordinates, with the radius in
		// islandCutRA[0] and an alpha of 0..1 in islandCutRA[1]. The rect is shifted by the screen
		// offset between overlay and grid and divided by the grid's scale so it lines up with the
		// scaled canvas.
		if (pickOverlay != null && pickOverlay.islandCut(islandCutRect, islandCutRA)) {
			pickOverlay.getLocationOnScreen(cutOverlayLoc); rv.getLocationOnScreen(cutGridLoc);
			float scaleX = rv.getScaleX() > 0.01f ? rv.getScaleX() : 1f;
			float scaleY = rv.getScaleY() > 0.01f ? rv.getScaleY() : 1f;
			float cutDx = cutOverlayLoc[0] - cutGridLoc[0];
			float cutDy = cutOverlayLoc[1] - cutGridLoc[1];
			islandCutRect.set((islandCutRect.left + cutDx) / scaleX, (islandCutRect.top + cutDy) / scaleY,
				(islandCutRect.right + cutDx) / scaleX, (islandCutRect.bottom + cutDy) / scaleY);
			islandCutRA[0] /= scaleY;
			islandCutPaint.setAlpha((int) (islandCutRA[1] * 255));
			c.drawRoundRect(islandCutRect, islandCutRA[0], islandCutRA[0], islandCutPaint);
		}
	}
	private final Matrix topFadeM = new Matrix();
	private final RectF islandCutRect = new RectF();
	private final float[] islandCutRA = new float[2];
	private final int[] cutOverlayLoc = new int[2], cutGridLoc = new int[2];

	/**
	 * −1 means no lock is held; the account is remembered so the unlock goes to the same
	 * NotificationCenter that granted the lock.
	 */
	private int transitionLock = -1, transitionGlobalLock = -1, transitionLockAccount = -1;

	/**
	 * Releases any earlier locks first, so at most one pair is ever held, then pauses notification
	 * delivery on the account and global centres for the duration of the transition.
	 */
	private void lockTransition() {
		unlockTransition();
		boolean allowApiCalls = !immediateOnOpen;
		transitionLockAccount = currentAccount;
		transitionLock = NotificationCenter.getInstance(transitionLockAccount).setAnimationInProgress(-1, null, allowApiCalls);
		transitionGlobalLock = NotificationCenter.getGlobalInstance().setAnimationInProgress(-1, null, allowApiCalls);
	}
	private void unlockTransition() {
		if (transitionLock >= 0)
			NotificationCenter.getInstance(transitionLockAccount).onAnimationFinish(transitionLock);
		if (transitionGlobalLock >= 0)
			NotificationCenter.getGlobalInstance().onAnimationFinish(transitionGlobalLock);
		transitionLock = transitionGlobalLock = -1;
	}
	private final Paint revealPaint = new Paint();
	private LinearGradient revealShader;

	/**
	 * Recursively turns off both scrollbars on a view and every descendant.
	 */
	private static void disableNativeScrollbars(View v) {
		v.setVerticalScrollBarEnabled(false);
		v.setHorizontalScrollBarEnabled(false);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) disableNativeScrollbars(g.getChildAt(i));
		}
	}

	/**
	 * Clears the light status-bar and navigation-bar appearance. On API 29+ it saves the original
	 * contrast-enforcement flag only the first time, so repeated calls from onResume and
	 * onSceneLight keep the true original for restoreBars.
	 */
	private void applyWhiteBars() {
		Activity act = getParentActivity();
		if (act == null) return;
		Window w = act.getWindow();
		AndroidUtilities.setLightNavigationBar(act, false);
		AndroidUtilities.setLightStatusBar(w, false);
		if (Build.VERSION.SDK_INT >= 29) {
			if (savedContrast == null) savedContrast = w.isNavigationBarContrastEnforced();
			w.setNavigationBarContrastEnforced(false);
		}
	}
	private void restoreBars() {
		Activity act = getParentActivity();
		if (act == null || Build.VERSION.SDK_INT < 29 || savedContrast == null) return;
		act.getWindow().setNavigationBarContrastEnforced(savedContrast);
		savedContrast = null;
	}

	/**
	 * Public entry that opens the QR camera sheet from any fragment and sends results to
	 * scanDelegate.
	 */
	public static void openCameraScanActivity(BaseFragment fragment) {
		CameraScanActivity.showAsSheet(fragment, false, CameraScanActivity.TYPE_QR,
			scanDelegate(fragment));
	}

	/**
	 * The account is captured when the delegate is created. A scanned link is reduced to a
	 * username with Browser.extractUsername; an empty result shows an error. The resolver callback
	 * ignores finished fragments, treats null or Long.MAX_VALUE as failure, and otherwise opens
	 * that profile.
	 */
	private static CameraScanActivity.CameraScanActivityDelegate scanDelegate(BaseFragment fragment) {
		final int account = fragment.getCurrentAccount();
		return new CameraScanActivity.CameraScanActivityDelegate() {
			@Override public void didFindQr(String link) {
				String botUser = Browser.extractUsername(link);
				if (TextUtils.isEmpty(botUser)) {
					showScanError();
					return;
				}
				MessagesController.getInstance(account).getUserNameResolver().resolve(botUser, id -> {
					if (fragment.isFinished) return;
					if (id == null || id == Long.MAX_VALUE) {
						showScanError();
						return;
					}
					fragment.presentFragment(ProfileActivity.of(id), true);
				});
			}
		};
	}

	/**
	 * Posted to the UI thread so the resolver callback and other callers can use it from any
	 * thread.
	 */
	private static void showScanError() {
		AndroidUtilities.runOnUIThread(() -> BulletinFactory.global().createSimpleBulletin(
				LocaleController.getString(R.string.ScanQrCode),
				LocaleController.getString(R.string.ErrorOccurred)
		).show());
	}

	/**
	 * Opens the gift sheet for the signed-in user's own id in collectible-browsing mode; it does
	 * nothing without an activity.
	 */
	private void openGiftStore() {
		if (getParentActivity() == null) return;
		GiftSheet gs = new GiftSheet(getParentActivity(), currentAccount, getUserConfig().getClientUserId(), null);
		gs.setBrowseCollectibles();
		gs.show();
	}

	/**
	 * Returning false swallows the back event. The scanner overlay has priority, then whatever the
	 * view can consume; the close action itself runs only when fromSlide is true.
	 */
	@Override
	public boolean onBackPressed(boolean fromSlide) {
		if (scanOverlay != null) {
			if (fromSlide) scanOverlay.close();
			return false;
		}
		if (view != null && view.canConsumeBack()) {
			if (fromSlide) view.onBackPressed();
			return false;
		}
		return super.onBackPressed(fromSlide);
	}

	/**
	 * Request code 34 routes the permission result back to openScanner or showPermissionAlert in
	 * onRequestPermissionsResultFragment.
	 */
	private void onScanClick() {
		if (getParentActivity() == null) return;
		if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 34);
			return;
		}
		openScanner();
	}

	/**
	 * Allows one overlay at a time. It animates out of the view's scan button rect, falling back
	 * to a 40dp square centred in the frame when that rect is empty, and hides the view's scan
	 * button until removeScanner runs. Scanned or gallery-picked links open through
	 * Browser.openUrl; the gallery picker closes the live overlay first and filters images with
	 * QrScanOverlay.isTelegramLink.
	 */
	private void openScanner() {
		if (scanOverlay != null || view == null || frame == null || getParentActivity() == null) return;
		RectF target = new RectF();
		RectF close = new RectF();
		view.getScanRect(target);
		view.getCloseRect(close);
		if (target.isEmpty()) {
			target.set(frame.getWidth() / 2f - dp(20), frame.getHeight() / 2f - dp(20),
				frame.getWidth() / 2f + dp(20), frame.getHeight() / 2f + dp(20));
		}
		view.setScanHidden(true);
		scanOverlay = new QrScanOverlay(getParentActivity(), target, close, new QrScanOverlay.Listener() {
			@Override public void onScanned(String link) {
				if (getParentActivity() != null)
					Browser.openUrl(getParentActivity(), link);
			}
			@Override public void onClosed(QrScanOverlay overlay) { removeScanner(overlay); }
		});
		scanOverlay.setButtonLabel(LocaleController.getString(R.string.QrScanQr));
		final QrScanOverlay sc = scanOverlay;
		final QrShareActivity self = this;
		sc.setOnGallery(() -> {
			if (!QrScanOverlay.checkGalleryPermission(getParentActivity())) return;
			sc.close();
			QrScanOverlay.pickFromGallery(self, QrScanOverlay::isTelegramLink, link -> {
				if (self.getParentActivity() != null)
					Browser.openUrl(self.getParentActivity(), link);
			});
		});
		frame.addView(scanOverlay, LayoutHelper.createFrame(-1, -1));
	}

	/**
	 * The field is cleared only when it still points to this overlay, so a late close from an old
	 * overlay cannot drop a newer one.
	 */
	private void removeScanner(QrScanOverlay overlay) {
		if (frame != null) frame.removeView(overlay);
		if (scanOverlay == overlay) scanOverlay = null;
		if (view != null) view.setScanHidden(false);
	}

	/**
	 * Code 4 is handled before the activity check. The flag is always cleared, so a denied request
	 * never triggers a later, unrelated save. A result of 0 is PackageManager.PERMISSION_GRANTED.
	 */
	@Override
	public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 4) {
			boolean granted = grantResults.length > 0 && grantResults[0] == 0;
			if (saveAfterPermission && granted) {
				saveAfterPermission = false;
				saveToGallery();
			}
			saveAfterPermission = false;
			return;
		}
		if (getParentActivity() == null) return;
		if (requestCode == 34) {
			if (grantResults.length > 0 && grantResults[0] == 0) openScanner();
			else showPermissionAlert();
		}
	}

	/**
	 * Explains the missing camera permission and offers the app's system details settings; any
	 * failure to start that screen is only logged.
	 */
	private void showPermissionAlert() {
		QrShareActivity self = this;
		new AlertDialog.Builder(getParentActivity())
			.setMessage(AndroidUtilities.replaceTags(LocaleController.getString(R.string.QRCodePermissionNoCameraWithHint)))
			.setPositiveButton(LocaleController.getString(R.string.PermissionOpenSettings), (d, w) -> {
				try {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName()));
					self.getParentActivity().startActivity(intent);
				} catch (Exception e) {
					FileLog.e(e);
				}
			})
			.setNegativeButton(LocaleController.getString(R.string.ContactsPermissionAlertNotNow), null)
			.setTopAnimation(R.raw.permission_request_camera, 72, false, Theme.getColor(Theme.key_dialogTopBackground))
			.setTopBackgroundColorKey(Theme.key_dialogTopBackground, null)
			.show();
	}

	/**
	 * Returns null on tablets or without a view, which leaves the default transition. Otherwise a
	 * linear reveal runs 0→1 over OPEN_MS on open and 1→0 over 200 on close. Its start is posted
	 * together with lockTransition, so notifications stay paused until onAnimationEnd unlocks,
	 * pins the final reveal and runs the framework callback.
	 */
	@Override
	public AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable callback) {
		if (view == null || AndroidUtilities.isTablet()) return null;
		view.setRevealOpening(isOpen);
		view.setReveal(isOpen ? 0f : 1f);
		ValueAnimator reveal = ValueAnimator.ofFloat(isOpen ? 0f : 1f, isOpen ? 1f : 0f);
		reveal.addUpdateListener(a -> view.setReveal((float) a.getAnimatedValue()));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(reveal);
		set.setDuration(isOpen ? OPEN_MS : 200);
		set.setInterpolator(new LinearInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				unlockTransition();
				view.setReveal(isOpen ? 1f : 0f);
				callback.run();
			}
		});
		AndroidUtilities.runOnUIThread(() -> {
			lockTransition();
			set.start();
		});
		return set;
	}

	/**
	 * Kept as a field so the same instance can be cancelled with removeCallbacks before it is
	 * rescheduled or when views are cleared.
	 */
	private final Runnable preloadEmojiRunnable = this::preloadEmoji;

	/**
	 * Called by the view on each panel frame. Hiding uses INVISIBLE, which keeps the layout. The
	 * first show builds the panel and overlay, which needs an activity; every show resizes the
	 * overlay to the panel's layout and applies the panel's translation y and alpha to both.
	 */
	private void placeEmojiPanel(boolean show, float y, float progress) {
		if (!show) {
			if (emojiView != null && emojiView.getVisibility() == View.VISIBLE)
				emojiView.setVisibility(View.INVISIBLE);
			if (pickOverlay != null && pickOverlay.getVisibility() == View.VISIBLE)
				pickOverlay.setVisibility(View.INVISIBLE);
			return;
		}
		if (emojiView == null) {
			if (getParentActivity() == null) return;
			emojiView = new QrEmojiPanel(getContext(), currentAccount, new QrEmojiPanel.Delegate() {
				@Override public void onEmojiPicked(long documentId, @Nullable TLRPC.Document document) {
					if (view == null) return;
					// Users without Premium may pick only preset emoji; anything else shows the
					// premium toast, and accepted picks go to the recent list.
					if (!getUserConfig().isPremium() && !(emojiView != null && emojiView.isPreset(documentId)))
						view.showPremiumEmojiToast();
					else {
						view.pickCustomEmoji(documentId, document);
						if (emojiView != null) emojiView.addRecent(documentId);
					}
				}
				@Override public void onUnlock() { openPremium(); }
			}) {
				// Recomputes the glass bottom before each child draw, since the panel's
				// translation changes per frame. For example, shapeB = 900, top = 300 and
				// translationY = 100 give a content bottom of 500, capped at the panel height,
				// which the overlay may lift further through gridCutY.
				@Override public void dispatchDraw(Canvas cv) {
					float contentBottom = Math.min(getHeight(), shapeB - (getTop() + getTranslationY()));
					emojiGlassBottom = pickOverlay != null ? pickOverlay.gridCutY(contentBottom) : contentBottom;
					if (pickOverlay != null) pickOverlay.setGlassRight(shapeRr - pickOverlay.getLeft());
					super.dispatchDraw(cv);
				}
				// While the view's fee menu is open, the panel swallows every touch and closes the
				// menu on ACTION_UP.
				@Override public boolean dispatchTouchEvent(MotionEvent ev) {
					if (view != null && view.feeMenuOpen()) {
						if (ev.getActionMasked() == MotionEvent.ACTION_UP) view.closeFeeMenu();
						return true;
					}
					return super.dispatchTouchEvent(ev);
				}
			};
			// Converts the shared shape rect from frame coordinates into this view's local space,
			// including translation, so the clip follows the shape as the panel slides.
			emojiView.setOutlineProvider(new ViewOutlineProvider() {
				@Override public void getOutline(View v, Outline o) {
					float t = v.getTop() + v.getTranslationY(), l = v.getLeft() + v.getTranslationX();
					o.setRoundRect(Math.round(shapeL - l), Math.round(shapeT - t),
						Math.round(shapeRr - l), Math.round(shapeB - t), shapeR);
				}
			});
			emojiView.setClipToOutline(true);
			pickOverlay = new EmojiPickOverlay(getContext(), new EmojiPickOverlay.Host() {
				@Override public List<String> pickedKeys() { return view.pickedKeys(); }
				@Override public Drawable emojiFor(String key) { return view.emojiFor(key); }
				@Override public boolean drawBlur(Canvas cv, float glassW, float glassH) { return view.drawBlur(cv, glassW, glassH); }
				@Override public int islandTint() { return view.islandTint(); }
				@Override public void removePickAt(int idx) { view.removePickAt(idx); }
				@Override public void qrViewLocation(int[] loc) { view.getLocationOnScreen(loc); }
			});
			pickOverlay.attach(emojiView);
			// Each change to the picks redraws the overlay and recomputes the grid's bottom
			// padding.
			view.setOnPicksChanged(() -> {
				if (pickOverlay != null) pickOverlay.invalidate();
				updateGridBottomPad();
			});
			pickOverlay.setOutlineProvider(emojiView.getOutlineProvider());
			pickOverlay.setClipToOutline(true);
			frame.addView(emojiView, LayoutHelper.createFrame(-1, -1, Gravity.TOP));
			layoutEmojiFinal();
			// Styling is posted so that it runs after the panel has been attached and laid out.
			frame.post(() -> styleEmojiTabs());
		}
		layoutEmojiFinal();
		FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams) emojiView.getLayoutParams();
		int panelHeight = plp.height, panelLeft = plp.leftMargin, panelRightMargin = plp.rightMargin;
		// The overlay is added after the panel, so it draws on top of it.
		if (pickOverlay.getParent() == null)
			frame.addView(pickOverlay, LayoutHelper.createFrame(-1, -1, Gravity.TOP));
		FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams) pickOverlay.getLayoutParams();
		// Layout params are reassigned only when they differ, which avoids a relayout every
		// animation frame.
		if (olp.height != panelHeight || olp.leftMargin != panelLeft || olp.rightMargin != panelRightMargin) {
			olp.height = panelHeight; olp.leftMargin = panelLeft; olp.rightMargin = panelRightMargin;
			pickOverlay.setLayoutParams(olp);
		}
		pickOverlay.setTranslationY(y); pickOverlay.setAlpha(progress); pickOverlay.invalidateOutline(); pickOverlay.invalidate();
		if (pickOverlay.getVisibility() != View.VISIBLE) pickOverlay.setVisibility(View.VISIBLE);
		int stripColorSig = view.islandFlatColor() ^ view.islandTint();
		if (emojiView.getTranslationY() != y || stripColorSig != stripColorDrawn) {
			emojiView.setTranslationY(y);
			stripColorDrawn = stripColorSig;
			emojiView.getTabs().invalidate();
		}
		emojiView.invalidateOutline();
		emojiView.setAlpha(progress);
		emojiView.setHeaderColor(view.sectionHeaderColor());
		// Recent emoji are refreshed each time the panel becomes visible.
		if (emojiView.getVisibility() != View.VISIBLE) {
			emojiView.refreshRecent();
			emojiView.setVisibility(View.VISIBLE);
		}
		if (!tabsStyled) styleEmojiTabs();
	}

	/**
	 * Bottom padding is 12dp with no picks and 12 + 61 = 73dp once any pick exists; it is written
	 * only when it changes.
	 */
	private void updateGridBottomPad() {
		if (emojiGrid == null || view == null) return;
		int want = dp(view.pickedKeys().isEmpty() ? 12 : 12 + 61);
		if (emojiGrid.getPaddingBottom() != want)
			emojiGrid.setPadding(emojiGrid.getPaddingLeft(), emojiGrid.getPaddingTop(), emojiGrid.getPaddingRight(), want);
	}

	private boolean immediateOnOpen;
	/**
	 * Builds the panel once, ahead of time, at its final top with alpha 0, then hides both views
	 * so the first expansion finds them already built. It returns immediately if the panel exists
	 * or the fragment is finishing.
	 */
	private void preloadEmoji() {
		if (emojiView != null || view == null || isFinished || getParentActivity() == null) return;
		placeEmojiPanel(true, view.panelFinalTop(), 0f);
		emojiView.setVisibility(View.INVISIBLE);
		if (pickOverlay != null) pickOverlay.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sizes the panel to the final bounds the view reports, with a height of at least 1 and the
	 * right margin measured from the frame width; it waits until the view has a width.
	 */
	private void layoutEmojiFinal() {
		if (emojiView == null || view == null || view.getWidth() == 0) return;
		int top = (int) view.panelFinalTop();
		int height = Math.max(1, (int) (view.panelFinalBottom() - top));
		int left = (int) view.panelFinalLeft();
		int right = (int) (frame.getWidth() - view.panelFinalRight());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emojiView.getLayoutParams();
		if (lp.height != height || lp.leftMargin != left || lp.rightMargin != right) {
			lp.height = height; lp.leftMargin = left; lp.rightMargin = right;
			emojiView.setLayoutParams(lp);
		}
	}

	private float stripTy;
	/**
	 * Pins the strip 8dp above the panel's final top relative to shapeT; the scroll listener
	 * reapplies the same stripTy. For t in 0..1, scale eases 0.85→1 and alpha is full by t = 0.35.
	 * For negative t, d = −t·150/90, so t = −0.3 gives scale 0.9625 and alpha 0.5.
	 */
	private void stepStrip(View strip, float t) {
		if (strip == null || view == null) return;
		stripTy = shapeT - (view.panelFinalTop() - dp(8));
		if (strip.getTranslationY() != stripTy) {
			strip.setTranslationY(stripTy);
			strip.invalidate();
		}
		float a = 1f;
		float s = 1f;
		if (t < 1f) {
			if (t >= 0) {
				float u = Math.max(0f, Math.min(1f, t));
				float bfq = 1f - u;
				s = 0.85f + 0.15f * (1f - bfq * bfq * bfq);
				a = Math.min(1f, u / 0.35f);
			} else {
				float d = Math.max(0f, Math.min(1f, -t * 150f / 90f));
				s = 1f - 0.15f * d * d;
				a = 1f - d;
			}
		}
		if (strip.getScaleX() != s) {
			strip.setPivotX(strip.getWidth() / 2f);
			strip.setPivotY(strip.getHeight() / 2f);
			strip.setScaleX(s); strip.setScaleY(s); strip.invalidate();
		}
		if (strip.getAlpha() != a) strip.setAlpha(a);
		// While the strip is still animating, the grid redraws so gridFades keeps its masks in
		// step.
		if ((s != 1f || a != 1f) && emojiGrid != null) emojiGrid.postInvalidateOnAnimation();
	}

	/**
	 * Pixel insets of the strip pill inside the tab view, set once in styleEmojiTabs and shared by
	 * the background, outline, cutout and rim drawing.
	 */
	private int stripRimOut, stripInsetTop, stripInsetBottom;
	private Paint stripTintPaint;
	private final RectF stripCut = new RectF();
	private final int[] stripLoc = new int[2], gridLoc2 = new int[2], qrLoc2 = new int[2];
	private final Path stripClip = new Path();
	private final RectF stripGlassRect = new RectF();

	/**
	 * Horizontal screen offset of the strip from the grid, in pixels before scaling.
	 */
	private float stripLoc0X(View strip, View grid) {
		strip.getLocationOnScreen(stripLoc);
		grid.getLocationOnScreen(gridLoc2);
		return stripLoc[0] - gridLoc2[0];
	}

	/**
	 * Draws behind the tabs. It clips to the inset pill and asks the view to paint its sheet
	 * glass, offset by the strip's screen position relative to the view. The canvas is scaled by
	 * 1/strip scale and the rect multiplied back, so the glass is sampled at unscaled size, and
	 * the island tint is then painted over the pill.
	 */
	private void stripUnder(Canvas c, View strip, float l, float t, float r, float b) {
		if (emojiGrid == null || view == null) return;
		stripCut.set(l + stripRimOut, t + stripInsetTop, r - stripRimOut, b - stripInsetBottom);
		c.save();
		stripClip.rewind();
		stripClip.addRoundRect(stripCut, stripCut.height() / 2, stripCut.height() / 2, Path.Direction.CW);
		c.clipPath(stripClip);
		float sa = Math.max(0.01f, strip.getScaleX());
		strip.getLocationOnScreen(stripLoc);
		view.getLocationOnScreen(qrLoc2);
		c.translate(l, t); c.scale(1 / sa, 1 / sa);
		stripGlassRect.set((stripCut.left - l) * sa, (stripCut.top - t) * sa,
			(stripCut.right - l) * sa, (stripCut.bottom - t) * sa);
		view.drawSheetGlass(c, stripLoc[0] - qrLoc2[0], stripLoc[1] - qrLoc2[1], stripGlassRect);
		c.restore();
		if (stripTintPaint == null) { stripTintPaint = new Paint(Paint.ANTI_ALIAS_FLAG); }
		stripTintPaint.setColor(view.islandTint());
		c.drawRoundRect(stripCut, stripCut.height() / 2, stripCut.height() / 2, stripTintPaint);
	}

	private final RectF stripRect = new RectF();
	private final RimPainter stripRim = new RimPainter();

	/**
	 * Runs once per panel, guarded by tabsStyled. frag comes from two entries of RimTune.g[0],
	 * converted from dp to pixels and rounded up; the insets are frag − 3 (one less at the
	 * bottom), clamped at 0. It then wires the tab draw hooks, the grid hooks, the padding and the
	 * scroll listener.
	 */
	private void styleEmojiTabs() {
		if (tabsStyled || emojiView == null) return;
		final QrEmojiPanel.Tabs tabs = emojiView.getTabs();
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0x33FFFFFF);
		bg.setCornerRadius(dp(20));
		float[] shape0 = RimTune.g[0];
		float rimPx = Math.max(0, -shape0[8]) + shape0[4];
		int frag = (int) Math.ceil(AndroidUtilities.dpf2(rimPx));
		stripRimOut = Math.max(0, frag - 3);
		stripInsetTop = Math.max(0, frag - 3);
		stripInsetBottom = Math.max(0, frag - 3 - 1);
		tabs.underDraw = (c, l, t, r, b) -> stripUnder(c, tabs, l, t, r, b);
		tabs.overDraw = (c, l, t, r, b) -> {
			stripRect.set(l + stripRimOut, t + stripInsetTop, r - stripRimOut, b - stripInsetBottom);
			stripRim.draw(c, stripRect, stripRect.height() / 2, 0, 1f);
		};
		InsetDrawable id = new InsetDrawable(bg, stripRimOut, stripInsetTop, stripRimOut, stripInsetBottom);
		// setBackground can replace a view's padding with the drawable's own, so the original
		// padding is saved and restored.
		int pl = tabs.getPaddingLeft(), pt = tabs.getPaddingTop(), pr = tabs.getPaddingRight(), pb = tabs.getPaddingBottom();
		tabs.setBackground(id);
		tabs.setPadding(pl, pt, pr, pb);
		tabs.setOutlineProvider(new ViewOutlineProvider() {
			@Override public void getOutline(View v, Outline o) {
				o.setRoundRect(stripRimOut, stripInsetTop, v.getWidth() - stripRimOut, v.getHeight() - stripInsetBottom,
					(v.getHeight() - stripInsetTop - stripInsetBottom) / 2f);
			}
		});
		tabs.setClipToOutline(true);
		ViewGroup.LayoutParams tlp0 = tabs.getLayoutParams();
		if (tlp0 instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams tlp = (ViewGroup.MarginLayoutParams) tlp0;
			int m = dp(10), mt = dp(2);
			if (tlp.leftMargin != m || tlp.rightMargin != m || tlp.topMargin != mt) {
				tlp.leftMargin = tlp.rightMargin = m; tlp.topMargin = mt;
				tabs.setLayoutParams(tlp);
			}
		}
		// A 44dp top padding starts the first row below the strip. With clipToPadding off, rows
		// scroll under the strip, where gridFades masks them.
		final int stripH = dp(44), extraBottom = dp(5);
		final QrEmojiPanel.Grid grid = emojiView.getGrid();
		emojiGrid = grid;
		tabsStyled = true;
		grid.afterChildrenDraw = c -> gridFades(c, grid, tabs);
		// The overlay paints beneath the cells, and it keeps redrawing while picks exist so it
		// stays in step with grid scrolling.
		grid.beforeChildrenDraw = c -> {
			pickOverlay.drawUnder(c, grid);
			if (!view.pickedKeys().isEmpty()) pickOverlay.invalidate();
		};
		pickOverlay.attachGrid(grid);
		grid.setPadding(grid.getPaddingLeft(), stripH,
			grid.getPaddingRight() + extraBottom, grid.getPaddingBottom());
		updateGridBottomPad();
		grid.setClipToPadding(false);
		// Reapplies the strip's translation during scrolling, in case something moved it in
		// between.
		grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrolled(RecyclerView rv, int dx, int dy) {
				if (tabs.getTranslationY() != stripTy) {
					tabs.setTranslationY(stripTy);
					tabs.invalidate();
				}
			}
		});
		// Keeps the tabs above the grid, which was given their space as top padding.
		tabs.bringToFront();
	}

	private void openPremium() {
		presentFragment(new PremiumPreviewFragment("qr_emoji"));
	}

	/**
	 * Builds the screen for the signed-in user's own QR code on the given account.
	 */
	public static QrShareActivity self(int account) {
		Bundle args = new Bundle();
		args.putLong("user_id", UserConfig.getInstance(account).getClientUserId());
		return new QrShareActivity(args);
	}

	public QrShareActivity(Bundle args) {
		super(args);
		hasOwnBackground = true;
	}

	@Override
	public boolean onFragmentCreate() {
		// When neither id is passed, the signed-in user is used; immediate mode also needs the
		// high device performance class.
		userId = arguments != null ? arguments.getLong("user_id") : 0;
		chatId = arguments != null ? arguments.getLong("chat_id") : 0;
		immediateOnOpen = arguments != null && arguments.getBoolean(ARG_IMMEDIATE)
				&& SharedConfig.getDevicePerformanceClass() == SharedConfig.PERFORMANCE_CLASS_HIGH;
		if (userId == 0 && chatId == 0) userId = getUserConfig().getClientUserId();
		return super.onFragmentCreate();
	}

	@Override
	public boolean isSupportEdgeToEdge() {
		return true;
	}

	@Override
	public ActionBar createActionBar(Context context) {
		return null;
	}

	@Override
	public boolean canBeginSlide() {
		return false;
	}

	@Override
	public boolean drawEdgeNavigationBar() {
		return false;
	}

	@Override
	public boolean isSwipeBackEnabled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean isLightStatusBar() {
		return false;
	}

	@Override
	public int getNavigationBarColor() {
		return 0xFF000000;
	}

	/**
	 * Public hook that shares whatever link the view currently shows.
	 */
	public void performShare() {
		if (view != null) shareLink(view.getCurrentLink());
	}

	/**
	 * Requires the view to have a current link. It prefers the rendered card as a JPEG share URI
	 * with read permission granted; only when no image is available does it fall back to the
	 * plain-text link, returning if that is empty too. A missing share target is only logged.
	 */
	private void shareLink(@Nullable String link) {
		if (getParentActivity() == null || view == null || view.getCurrentLink() == null) return;
		Bitmap bmp = view.renderShareImage();
		Uri imageUri = bmp != null ? AndroidUtilities.getBitmapShareUri(bmp, "qr_tmp.jpg", Bitmap.CompressFormat.JPEG) : null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imageUri != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			if (TextUtils.isEmpty(link)) return;
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, link);
		}
		try {
			getParentActivity().startActivity(Intent.createChooser(intent, LocaleController.getString(R.string.InviteByQRCode)));
		} catch (ActivityNotFoundException e) {
			FileLog.e(e);
		}
	}

	/**
	 * On API 28 and below, or when scoped storage is off, write permission is needed first; the
	 * request uses code 4 and the save is retried after it is granted. The card is rendered on the
	 * calling thread, compressed to a timestamped PNG in the cache on the global queue and
	 * recycled there, then handed to MediaController.saveFile on the UI thread; the toast shows
	 * only if the fragment is still alive.
	 */
	private void saveToGallery() {
		final Activity act = getParentActivity();
		if (act == null || view == null || view.getCurrentLink() == null) return;
		if ((Build.VERSION.SDK_INT <= 28 || BuildVars.NO_SCOPED_STORAGE)
			&& act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			saveAfterPermission = true;
			act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
			return;
		}
		final Bitmap bmp = view.renderShareImage();
		if (bmp == null) return;
		final QrShareActivity self = this;
		Utilities.globalQueue.postRunnable(() -> {
			File file = new File(AndroidUtilities.getCacheDir(), "qr_code_" + System.currentTimeMillis() + ".png");
			boolean ok = false;
			try (FileOutputStream fos = new FileOutputStream(file)) {
				ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				FileLog.e(e);
			}
			bmp.recycle();
			if (ok) {
				AndroidUtilities.runOnUIThread(() -> {
					Activity a2 = self.getParentActivity();
					if (a2 == null) return;
					MediaController.saveFile(file.getAbsolutePath(), a2, 0, file.getName(), "image/png", uri -> {
						if (self.view != null && !self.isFinished)
							self.view.showSavedToast();
					}, false);
				});
			}
		});
	}

	/**
	 * Palettes are applied from the cached list at once. The load callback swaps the palette only
	 * when it delivers a different list object, and informs the server.
	 */
	@Override
	public View createView(Context context) {
		final QrBackdrops backdrops = QrBackdrops.get(currentAccount);
		Backdrops.apply(backdrops.getList());
		final List<TLRPC.TL_shareThemeBackdropOption> bindList = backdrops.getList();
		backdrops.load(() -> {
			List<TLRPC.TL_shareThemeBackdropOption> l = backdrops.getList();
			if (l != null && l != bindList) {
				if (view != null && !isFinished) {
					view.replacePalette(l);
					if (server != null) server.onPaletteChanged();
				}
			}
		});
		lockPortrait();
		QrShareServer.Link link = QrShareServer.resolveLink(currentAccount, userId, chatId);
		frame = new FrameLayout(context);
		view = new QrShareView(context, currentAccount, link.url, link.caption, link.captionIsUsername, new QrShareView.Delegate() {
			@Override public void onClose() { finishFragment(); }
			@Override public void onEmojiPanel(boolean expanded, float y, float progress) {
				placeEmojiPanel(expanded, y, progress);
			}
			@Override public void onEmojiPanelBounds(float left, float right, float bottom,
													 float l, float t, float r, float b, float rad) {
				panelLeft = left; panelRight = right; panelBottom = bottom;
				shapeL = l; shapeT = t; shapeRr = r; shapeB = b; shapeR = rad;
				if (emojiView != null) {
					float h = emojiView.getHeight();
					float contentBottom = Math.min(h, shapeB - (emojiView.getTop() + emojiView.getTranslationY()));
					emojiGlassBottom = pickOverlay != null ? pickOverlay.gridCutY(contentBottom) : contentBottom;
					if (pickOverlay != null) pickOverlay.setGlassRight(shapeRr - pickOverlay.getLeft());
					if (emojiGrid != null) emojiGrid.invalidate();
					emojiView.invalidateOutline();
				}
				if (pickOverlay != null) pickOverlay.invalidateOutline();
			}
			@Override public void onBuyGifts() { openGiftStore(); }
			@Override public void onResetCode() { if (server != null) server.onResetCode(); }
			@Override public void onPremiumSubscribe() { openPremium(); }
			@Override public void onShare(String link) { shareLink(link); }
			@Override public void onSave() { saveToGallery(); }
			@Override public void onScan() { onScanClick(); }
			@Override public void onFeeMode(int updateMode) { if (server != null) server.onFeeMode(updateMode); }
			@Override public void onSceneLight(boolean isLight) {
				light = false;
				applyWhiteBars();
			}
			@Override public void onThemeChanged() { if (server != null) server.onThemeChanged(); }
		});
		frame.addView(view, LayoutHelper.createFrame(-1, -1));
		view.setImmediateOnOpen(immediateOnOpen);
		view.setRevealOpening(true);
		// If the open transition has already finished and the view is being rebuilt, the reveal is
		// set to full and the preload is rescheduled. Tablets get a static reveal; otherwise the
		// reveal waits at 0 for onCustomTransitionAnimation.
		if (opened) {
			view.setReveal(1f);
			frame.postDelayed(preloadEmojiRunnable, 680);
		} else if (AndroidUtilities.isTablet()) view.setRevealStatic();
		else view.setReveal(0f);
		fragmentView = frame;
		// Any earlier server is released before a new one is bound to the new view.
		if (server != null) server.release();
		server = new QrShareServer(currentAccount, view, link);
		server.start();
		return frame;
	}

	/**
	 * Marks the screen opened and schedules the emoji preload 680 after the transition, later
	 * still when the QR intro plays. The lead is the RimTune.v value beyond OPEN_MS; for example,
	 * 1200 would give a lead of 340 and a preload at 1020.
	 */
	@Override
	public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
		super.onTransitionAnimationEnd(isOpen, backward);
		if (isOpen) opened = true;
		if (isOpen && view != null) view.setReveal(1f);
		if (isOpen && !backward && frame != null) {
			long lead = 0;
			if (QrCodeLayer.introPlays()) {
				final long revealMs = Math.round(RimTune.v[51]);
				lead = Math.max(0, revealMs - OPEN_MS);
			}
			frame.removeCallbacks(preloadEmojiRunnable);
			frame.postDelayed(preloadEmojiRunnable, lead + 680);
		}
	}
	/**
	 * The scanner overlay is destroyed and removed whenever the fragment pauses, and the saved bar
	 * contrast is put back.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (scanOverlay != null) {
			scanOverlay.destroy();
			removeScanner(scanOverlay);
		}
		restoreBars();
	}

	/**
	 * Reapplies the bar appearance that onPause restored, since another screen may have changed
	 * it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		applyWhiteBars();
		if (getParentActivity() != null) AndroidUtilities.setLightNavigationBar(getParentActivity(), false);
	}

	/**
	 * Pending preloads, the scanner and the server are released before the base class clears the
	 * views. The view is released last, and every reference is dropped, so a later createView and
	 * preloadEmoji rebuild from scratch.
	 */
	@Override
	public void clearViews() {
		if (frame != null) frame.removeCallbacks(preloadEmojiRunnable);
		if (scanOverlay != null) { scanOverlay.destroy(); scanOverlay = null; }
		if (server != null) { server.release(); server = null; }
		super.clearViews();
		if (view != null) { view.release(); view = null; }
		frame = null; emojiView = null; pickOverlay = null; emojiGrid = null; tabsStyled = false;
	}
	/**
	 * Releases the transition locks and the portrait lock and frees the same resources as
	 * clearViews, in case views were never cleared.
	 */
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		unlockTransition();
		unlockPortrait();
		if (frame != null) frame.removeCallbacks(preloadEmojiRunnable);
		if (scanOverlay != null) { scanOverlay.destroy(); scanOverlay = null; }
		if (server != null) { server.release(); server = null; }
		if (view != null) view.release();
	}
}
