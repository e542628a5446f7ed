/*
 * Builds and drives the glass (blurred backdrop) rendering for one screen: it wires a GlassEngine
 * to a themed colour source and, on API 31 and up, to two RenderNode sources fed by a shared
 * GlassCaptureSourceCanvas, then hands out drawable factories for the action bar, its menu and
 * fade strips. The engine calls back into invalidate whenever glass changes; that pass merges the
 * visible glass positions, clips them to the list's span and re-runs the capture of the content
 * behind them. Callers construct it, then call one setViews overload so the content, clip and
 * capture are set before the first invalidation, and may add a capture callback or override the
 * blur setting.
 */
package org.telegram.utils.glass;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.SimpleActionBar;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.SectionsScrollView;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;
import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.drawable.color.impl.BlurredBackgroundProviderImpl;
import org.telegram.ui.Components.blur3.utils.Blur3Utils;
import org.telegram.utils.glass.fade.GlassFadeBlurredDrawable;
import org.telegram.utils.glass.fade.GlassFadeDirection;
import org.telegram.utils.glass.fade.GlassFadeRangeParams;
import org.telegram.utils.glass.positions.GlassPositionsArray;
import org.telegram.utils.glass.positions.GlassPositionsMerger;
import org.telegram.utils.glass.source.GlassSource;
import org.telegram.utils.glass.source.GlassSourceColor;
import org.telegram.utils.glass.source.GlassSourceCrossfade;
import org.telegram.utils.glass.source.GlassSourceEmpty;
import org.telegram.utils.glass.source.GlassSourceRenderNode;
import app.util.BitFlags;

/**
 * Static helpers size lists and pills around the glass header; the instance owns one screen's
 * sources and factories.
 */
public class BaseFragmentSimpleGlass {
    /**
     * Gap in dp added under the action bar pill in getPillGlassTop.
     */
    public static final int PILLS_GAP_DP = 7;

    /**
     * Captures the scroll view into canvas relative to lp, so the blur samples the scrolled
     * content in lp's coordinates.
     */
    public static void captureSectionsScrollView(SectionsScrollView view, FrameLayout lp, Canvas canvas, RectF bounds) {
        Blur3Utils.captureRelativeParent(view, canvas, bounds, view, lp);
    }

    public static void captureRecyclerListView(RecyclerListView view, FrameLayout lp, Canvas canvas, RectF bounds) {
        Blur3Utils.captureRelativeParent(view, canvas, bounds, view, lp);
    }

    /**
     * How far a list is pulled past an edge so content scrolls under the glass: at least 8dp, and
     * more when the bar is short, e.g. at density 1 with padTop 0 it is 48, with padTop 100 it is
     * max(8, -52) = 8.
     */
    public static int getOverscan(int padTop) {
        return Math.max(AndroidUtilities.dp(8), AndroidUtilities.dp(48) - padTop);
    }

    /**
     * Top of the glass pills: the bottom of a 46dp block centred in the current bar height, plus
     * the gap, offset by actionBarHeight; at density 1 with a 56 bar this is actionBarHeight + 56
     * - 5 + 7 = actionBarHeight + 58.
     */
    public static int getPillGlassTop(int actionBarHeight) {
        int currentActionBarHeight = ActionBar.getCurrentActionBarHeight();
        return actionBarHeight + currentActionBarHeight - (currentActionBarHeight - AndroidUtilities.dp(46)) / 2 + AndroidUtilities.dp(PILLS_GAP_DP);
    }

    /**
     * Negative margins push the list past the bar edges by the overscan, and the padding adds the
     * same amount back, so the first and last items still sit at padTop/padBottom plus the extra
     * padding while the list itself extends under the glass.
     */
    public static void setListViewParams(ViewGroup list, int padTop, int padBottom, int paddingTopDp, int paddingBottomDp) {
        int topOverscan = -BaseFragmentSimpleGlass.getOverscan(padTop);
        int bottomOverscan = -BaseFragmentSimpleGlass.getOverscan(padBottom);
        AndroidUtilities.setViewLayoutMargins(list, 0, topOverscan, 0, bottomOverscan);
        list.setPadding(0, padTop + paddingTopDp - topOverscan, 0, padBottom + paddingBottomDp - bottomOverscan);
    }

    /**
     * Shared engine that tracks registered drawables and scroll state; all factories are bound to
     * it.
     */
    private final GlassEngine glassEngine;

    @NonNull
    private final GlassSourceColor glassBackgroundSourceColor;
    @NonNull
    public final BlurredBackgroundDrawableViewFactory factoryColor;

    /**
     * Present only on API 31 and up; every RenderNode source reads one of its slots.
     */
    @Nullable
    private final GlassCaptureSourceCanvas glassCaptureSourceCanvas;
    @Nullable
    private final GlassSourceRenderNode glassSource;
    @Nullable
    private final GlassSourceRenderNode frostedGlassSource;
    @NonNull
    public final BlurredBackgroundDrawableViewFactory factory;
    /** Crossfades between glassSource and frostedGlassSource for menuFactory. */
    @Nullable
    public final GlassSourceCrossfade menuGlassSource;
    /** Factory that uses only the frosted glass source. */
    @NonNull
    public final BlurredBackgroundDrawableViewFactory frostedFactory;
    @NonNull
    public final BlurredBackgroundDrawableViewFactory menuFactory;
    /**
     * Root whose width bounds the capture and which is handed to the capture canvas as root view.
     */
    private View contentView;
    /**
     * When set, glass positions are clipped to its vertical span; contentView must already be set
     * whenever this is non-null.
     */
    private View clipView;
    /**
     * Backdrop for the fade strips: the canvas's blurred slot on API 31 and up, otherwise the
     * empty source.
     */
    @NonNull
    private final GlassSource glassSourceForFadeDrawable;

    /**
     * What the capture canvas draws from; set by the list overloads of setViews or by setCapture.
     */
    private IBlur3Capture capture;
    /**
     * Lets captures run even when the user's glass settings disable blur.
     */
    private boolean captureIgnoresBlurSetting;

    @Nullable
    private Runnable onCaptured;

    /**
     * The engine's invalidation listener is attached first, so every later engine change routes
     * into invalidate on this instance.
     */
    public BaseFragmentSimpleGlass(
            final GlassEngine glassEngineM,
            final GlassEngine.ThemedColorDelegate themeDelegate
    ) {
        final BaseFragmentSimpleGlass g = this;
        glassEngine = glassEngineM;

        glassEngineM.setGlassInvalidationListener(what -> g.invalidate(what));

        GlassPositionsMerger positionsMerger = new GlassPositionsMerger(
                Float.POSITIVE_INFINITY,
                AndroidUtilities.dp(48)
        );
        glassEngineM.setPositionsMerger(positionsMerger);

        // Themed fill used both as the plain glass colour and as the under layer of every
        // RenderNode source.
        glassBackgroundSourceColor = new GlassSourceColor();
        glassBackgroundSourceColor.setColor(themeDelegate.getThemedColor());
        glassEngineM.addColorSource(glassBackgroundSourceColor, themeDelegate);

        factoryColor = new BlurredBackgroundDrawableViewFactory(glassBackgroundSourceColor);


        // Below API 31 all factories collapse to one colour-only factory, so menuFactory and
        // frostedFactory are the same object and menuGlassSource is null.
        if (Build.VERSION.SDK_INT >= 31) {
            glassCaptureSourceCanvas = new GlassCaptureSourceCanvas();
            glassSource = new GlassSourceRenderNode(glassBackgroundSourceColor);
            glassSource.setUnderSource(glassBackgroundSourceColor);
            // Two captures from the same under source, so the menu can crossfade between them.
            frostedGlassSource = new GlassSourceRenderNode(glassBackgroundSourceColor);
            frostedGlassSource.setUnderSource(glassBackgroundSourceColor);
            glassSource.setGlassCaptureSourceCanvas(glassCaptureSourceCanvas, GlassCaptureSourceCanvas.SourceIndex.GLASS);
            frostedGlassSource.setGlassCaptureSourceCanvas(glassCaptureSourceCanvas, GlassCaptureSourceCanvas.SourceIndex.FROSTED_GLASS);

            factory = new BlurredBackgroundDrawableViewFactory(glassSource, frostedGlassSource, glassBackgroundSourceColor);
            factory.setGlassEngine(glassEngineM);
            factory.setLiquidGlassEffectAllowed(true);
            // The menu crossfades between the plain and frosted captures, while frostedFactory
            // uses the frosted capture for both roles.
            menuGlassSource = new GlassSourceCrossfade(glassSource, frostedGlassSource);
            frostedFactory = new BlurredBackgroundDrawableViewFactory(frostedGlassSource, frostedGlassSource, glassBackgroundSourceColor);
            frostedFactory.setGlassEngine(glassEngineM);
            menuFactory = new BlurredBackgroundDrawableViewFactory(menuGlassSource, frostedGlassSource, glassBackgroundSourceColor);
            menuFactory.setGlassEngine(glassEngineM);
            menuFactory.setLiquidGlassEffectAllowed(true);
            glassSourceForFadeDrawable = glassCaptureSourceCanvas.getSource(GlassCaptureSourceCanvas.SourceIndex.BLURRED);
        } else {
            glassSourceForFadeDrawable = GlassSourceEmpty.INSTANCE;
            glassCaptureSourceCanvas = null;
            glassSource = null;
            frostedGlassSource = null;
            factory = new BlurredBackgroundDrawableViewFactory(glassBackgroundSourceColor);
            factory.setGlassEngine(glassEngineM);
            menuGlassSource = null;
            menuFactory = factory;
            frostedFactory = factory;
        }
    }

    /**
     * Runs on every engine invalidation, but does nothing unless a capture canvas exists and blur
     * is enabled or the setting is overridden; the passed flags only decide whether glass
     * positions are recomputed.
     */
    private void invalidate(int what) {
        if (
            Build.VERSION.SDK_INT >= 31
                &&
            glassCaptureSourceCanvas != null
                &&
            (captureIgnoresBlurSetting || GlassEngine.getCurrentGlassSettings().isBlurEnabled)
        ) {
            // Only when bit 4 or bit 2 of what is set are the merged positions rebuilt and
            // clipped; otherwise the canvas keeps the previous positions.
            if (BitFlags.hasFlag(what, 4)
                    || BitFlags.hasFlag(what, 2))
            {
                GlassPositionsArray visibleDrawablesPositions = glassEngine.getAllVisibleDrawablesWithDisplayListPositionsMerged();
                if (clipView != null) {
                    // Horizontal bounds span the whole content width, vertical bounds follow the
                    // clip view's current Y, so glass outside the list is not captured.
                    visibleDrawablesPositions.clip(0, clipView.getY(), contentView.getWidth(), clipView.getY() + clipView.getHeight());
                }
                GlassCaptureSourceCanvas cap = glassCaptureSourceCanvas;
                if (cap != null) {
                    cap.setPositions(visibleDrawablesPositions);
                }
            }

            GlassCaptureSourceCanvas cap = glassCaptureSourceCanvas;
            if (cap != null) {
                cap.setCapture(capture);
                cap.setRootView(contentView);
                // Downsampling is turned off while the engine reports scroll edges, and the scroll
                // offset is passed so the capture lines up with scrolled content.
                cap.setAllowDownsample(!glassEngine.hasScrollEdges());
                cap.setOffset(glassEngine.getScrollOffsetX(), glassEngine.getScrollOffsetY());
                cap.invalidate();
            }
            // The callback runs right after the capture is invalidated, on every qualifying pass.
            Runnable captured = onCaptured;
            if (captured != null) captured.run();
        }
    }

    @NonNull
    public Drawable createActionBarFadeDrawable(View registerDrawableAt) {
        GlassFadeBlurredDrawable mask = new GlassFadeBlurredDrawable(glassSourceForFadeDrawable);
        GlassFadeRangeParams maskRange = new GlassFadeRangeParams(
                AndroidUtilities.dp(32),
                GlassFadeRangeParams.Gravity.START,
                0, 0
        );
        GlassFadeRangeParams overlayRange = new GlassFadeRangeParams(
                AndroidUtilities.dp(56),
                GlassFadeRangeParams.Gravity.START,
                0, 0
        );
        GlassFadeRangeParams overlayOnlyRange = new GlassFadeRangeParams(
                AndroidUtilities.dp(48),
                GlassFadeRangeParams.Gravity.START,
                0, 0
        );

        mask.setDirection(GlassFadeDirection.TOP);
        mask.setOverlayColorSource(glassBackgroundSourceColor);
        mask.setOverlayAlpha(160);
        mask.setMaskRange(maskRange);
        mask.setOverlayRange(overlayRange);
        mask.setOverlayOnlyAlpha(210);
        mask.setOverlayOnlyRange(overlayOnlyRange);

        glassEngine.registerDrawable(registerDrawableAt, mask);
        return mask;
    }

    @NonNull
    public Drawable createNavigationBarFadeDrawable(View registerDrawableAt) {
        GlassFadeBlurredDrawable mask = new GlassFadeBlurredDrawable(glassSourceForFadeDrawable);
        GlassFadeRangeParams maskRange = new GlassFadeRangeParams(
                AndroidUtilities.dp(28),
                GlassFadeRangeParams.Gravity.START,
                0, 0
        );
        GlassFadeRangeParams overlayRange = new GlassFadeRangeParams(
                AndroidUtilities.dp(40),
                GlassFadeRangeParams.Gravity.START,
                0, 0
        );
        GlassFadeRangeParams overlayOnlyRange = new GlassFadeRangeParams(
                AndroidUtilities.dp(30),
                GlassFadeRangeParams.Gravity.START,
                0, 0
        );

        mask.setDirection(GlassFadeDirection.BOTTOM);
        mask.setOverlayColorSource(glassBackgroundSourceColor);
        mask.setOverlayAlpha(160);
        mask.setMaskRange(maskRange);
        mask.setOverlayRange(overlayRange);
        mask.setOverlayOnlyAlpha(210);
        mask.setOverlayOnlyRange(overlayOnlyRange);

        glassEngine.registerDrawable(registerDrawableAt, mask);
        return mask;
    }

    @Nullable
    public GlassCaptureSourceCanvas getCaptureSourceCanvas() {
        return glassCaptureSourceCanvas;
    }

    /**
     * Returns null whenever blur is disabled in the current settings, and always null below API
     * 31.
     */
    @Nullable
    public GlassSourceRenderNode getFrostedGlassSource() {
        return GlassEngine.getCurrentGlassSettings().isBlurEnabled ? frostedGlassSource : null;
    }

    @Nullable
    public GlassSourceRenderNode getGlassSource() {
        return GlassEngine.getCurrentGlassSettings().isBlurEnabled ? glassSource : null;
    }

    public void setCapture(IBlur3Capture capture) {
        this.capture = capture;
    }

    public void setCaptureIgnoresBlurSetting(boolean captureIgnoresBlurSetting) {
        this.captureIgnoresBlurSetting = captureIgnoresBlurSetting;
    }

    public void setClipView(View clipView) {
        this.clipView = clipView;
    }

    public void setOnCaptured(@Nullable Runnable onCaptured) {
        this.onCaptured = onCaptured;
    }

    /**
     * Recycler variant: lets section decorators be captured, builds the capture from list and row,
     * and turns off padding clipping so items draw into the overscan area under the glass.
     */
    public void setViews(FrameLayout row, RecyclerListView list, @Nullable View actionBar, Theme.ResourcesProvider resourcesProvider) {
        contentView = row;
        clipView = list;
        list.setCaptureSectionsDecoratorAllowed(true);
        capture = new RecyclerListCapture(list, row);
        glassEngine.addScrolledView(list);
        list.setClipToPadding(false);

        setupHeader(row, actionBar, resourcesProvider);
    }

    public void setViews(FrameLayout row, SectionsScrollView list, @Nullable View actionBar, Theme.ResourcesProvider resourcesProvider) {
        contentView = row;
        clipView = list;
        capture = new SectionsScrollCapture(list, row);
        glassEngine.addScrolledView(list);
        list.setClipToPadding(false);

        setupHeader(row, actionBar, resourcesProvider);
    }

    /**
     * Pager variant registers scrolling and clipping but leaves capture as it was, so any capture
     * set before stays in use.
     */
    public void setViews(FrameLayout row, ViewPagerFixed list, @Nullable View actionBar, Theme.ResourcesProvider resourcesProvider) {
        contentView = row;
        clipView = list;
        glassEngine.addScrolledView(list);

        setupHeader(row, actionBar, resourcesProvider);
    }

    /**
     * Without a list, clipView is cleared so captured positions are not clipped.
     */
    public void setViews(FrameLayout row, @Nullable View actionBar, Theme.ResourcesProvider resourcesProvider) {
        contentView = row;
        clipView = null;

        setupHeader(row, actionBar, resourcesProvider);
    }

    /**
     * The header is moved into row on top of the content; being added last it draws over the list
     * children.
     */
    private void setupHeader(FrameLayout row, @Nullable View header, Theme.ResourcesProvider resourcesProvider) {
        if (header == null) {
            return;
        }

        AndroidUtilities.removeFromParent(header);
        row.addView(header, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP
        ));

        // SimpleActionBar is checked first, so a header matching it never takes the ActionBar
        // branch; only that branch gets the crossfading menu glass.
        if (header instanceof SimpleActionBar) {
            SimpleActionBar actionBar = (SimpleActionBar) header;
            actionBar.setExtraHeight(AndroidUtilities.dp(6));
            actionBar.setupGlass(factory, BlurredBackgroundProviderImpl.simpleActionBar(resourcesProvider));
            actionBar.setMenuGlass(menuFactory, menuGlassSource);
        } else if (header instanceof ActionBar) {
            ActionBar actionBar = (ActionBar) header;
            // A plain ActionBar is kept out of its own container and its centre glass is not
            // drawn, while it still takes the shared factory and 6dp extra height.
            actionBar.setAddToContainer(false);
            actionBar.setCenterTitleAndGlass(true);
            actionBar.setExtraHeight(AndroidUtilities.dp(6));
            actionBar.doNotDrawCenterGlass = true;
            actionBar.setupGlass(factory, BlurredBackgroundProviderImpl.simpleActionBar(resourcesProvider));
        }
    }

}
