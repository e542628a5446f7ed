/*
 * Renders a toolbar row with three states: a normal title and menu, an inline search field, and an
 * action mode with its own menu and count title. Two animated factors (search and action mode)
 * drive the switch, and applyFactors blends them into alpha, scale, visibility and translation for
 * every child. Optional children are created on demand and inserted just below the back button, so
 * it always draws on top. Frosted glass pills are painted behind the back button, done button and
 * menu in dispatchDraw, using the geometry from computeMenuPill, which also clips the growing
 * search layout. Colors come from the resources provider unless a setter overrides them, and a
 * global theme notification refreshes them while attached.
 */
package org.telegram.ui.ActionBar;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.lerp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashSet;

import animator.DownloadManager;
import animator.FactorAnimator;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;
import org.telegram.utils.glass.source.GlassSourceCrossfade;

/**
 * Acts as the listener for its own factor animators, as a theme notification observer, and as the
 * host that menu overlays query for glass drawables, colors and item rectangles.
 */
public class SimpleActionBar extends FrameLayout implements FactorAnimator.FactorChangeListener, NotificationCenter.NotificationCenterDelegate, Theme.Colorable, MenuOverlayHost {

    /**
     * Animator ids passed back in onFactorChanged: the search-clear id only animates the clear
     * icon, while the other two rerun applyFactors.
     */
    private static final int ANIMATOR_SEARCH = 0;
    private static final int ANIMATOR_ACTION_MODE = 1;
    private static final int ANIMATOR_SEARCH_CLEAR = 2;
    /**
     * Shared with the inner views; the clear-button animator runs 130 ms shorter, at 250 ms.
     */
    static final long DURATION = 380;

    final Theme.ResourcesProvider resourcesProvider;
    private final BackButtonView backButton;
    private final TitleLayout titleLayout;
    private SimpleActionBarMenu menu;
    private SimpleActionBarMenu actionMode;
    private AnimatedTextView actionModeTitle;
    private AnimatedTextView actionModeSubtitle;
    private SimpleActionBarDoneButton doneButton;
    private FrameLayout searchLayout;
    private TextView searchCaptionView;
    private EditTextBoldCursor searchField;
    private ImageView searchClearButton;
    /**
     * Text set before the search layout exists; openSearchField puts it into the field and then
     * clears it.
     */
    private CharSequence pendingSearchFieldText;
    /**
     * Kept so a search field created later still receives the hint.
     */
    private CharSequence searchFieldHint;
    /**
     * Target states, set at once, while the animator factors lag behind during the transition.
     * Action mode takes priority over search in the back button, onBackPressed and the alpha
     * formulas.
     */
    private boolean actionModeVisible;
    private boolean searchFieldVisible;
    /**
     * animationsAllowed only becomes true in dispatchDraw while attached, so state changes made
     * before the first frame after attaching jump straight to their end values.
     */
    private boolean attached, animationsAllowed;
    /**
     * Extra pixels added below the action-bar row in onMeasure; the row itself stays centered in
     * its own height.
     */
    private int extraHeight;
    /**
     * Base glass factory; buttonsGlassFactory and menuGlassFactory each fall back to it when null.
     */
    private BlurredBackgroundDrawableViewFactory glassFactory;
    @Nullable
    private BlurredBackgroundDrawableViewFactory buttonsGlassFactory;
    @Nullable
    private BlurredBackgroundDrawableViewFactory menuGlassFactory;
    @Nullable
    private GlassSourceCrossfade menuGlassSource;
    private BlurredBackgroundColorProvider glassColorProvider;
    @Nullable
    private BlurredBackgroundColorProvider buttonsGlassColorProvider;
    private BlurredBackgroundDrawable glassBack, glassMenu, glassDone;
    /**
     * Last radius given to glassMenu, or -1 before the first creation; dispatchDraw compares it
     * against the pill's half height to skip redundant setRadius calls.
     */
    private float glassMenuRadius = -1;
    private final DownloadManager searchAnimator = new DownloadManager(ANIMATOR_SEARCH, this, CubicBezierInterpolator.EASE_OUT_QUINT, DURATION);
    private final DownloadManager actionModeAnimator = new DownloadManager(ANIMATOR_ACTION_MODE, this, CubicBezierInterpolator.EASE_OUT_QUINT, DURATION);
    private final DownloadManager searchClearAnimator = new DownloadManager(ANIMATOR_SEARCH_CLEAR, this, CubicBezierInterpolator.EASE_OUT_QUINT, DURATION - 130);
    /**
     * When true, the row starts below AndroidUtilities.statusBarHeight and the total height
     * includes it.
     */
    private boolean occupyStatusBar = true;
    private boolean menuGlassStroke = true;
    private int titleColor;
    private int subtitleColor;
    private int itemsColor;
    private int itemsBackgroundColor;
    private int itemsActionModeColor;
    private int itemsActionModeBackgroundColor;
    /**
     * Custom-color flags: once a setter marks a color as custom, resolveColors leaves it alone, so
     * theme changes don't overwrite caller-chosen colors.
     */
    private boolean hasCustomTitleColor;
    private boolean hasCustomSubtitleColor;
    private boolean hasCustomItemsColor;
    private boolean hasCustomItemsBackgroundColor;
    private boolean hasCustomItemsActionModeColor;
    private boolean hasCustomItemsActionModeBackgroundColor;
    /**
     * Queried on every getMenuOverlay call; it may return null.
     */
    private Utilities.Callback0Return<SimpleActionBarMenuOverlay> menuOverlayProvider;
    /**
     * Both set through setMenuOverlay. While the open item belongs to menu, the menu view and its
     * glass pill are not drawn here, and the overlay shows them instead.
     */
    private SimpleActionBarMenuOverlay openMenuOverlay;
    private ActionBarMenuItem openMenuItem;
    private boolean forceSkipTouches;
    /**
     * Scratch rectangle reused by computeMenuPill callers so drawing allocates nothing.
     */
    private final RectF menuPillRect = new RectF();
    private ActionBar.ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    /**
     * Required for openSearchField to do anything; its search listener receives every search
     * callback and can veto toggling, collapsing and caption clearing.
     */
    private SimpleActionBarMenuItem searchItem;
    /**
     * Multiplied into the title alpha in applyFactors on top of the search and action-mode fades.
     */
    private float titlesAlpha = 1;

    /**
     * resolveColors runs before any child is built, so children read resolved colors in their
     * constructors. The back button is added last, and later children are inserted at its index,
     * which keeps it drawn above them.
     */
    public SimpleActionBar(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;

        setClipChildren(false);
        setWillNotDraw(false);

        resolveColors();

        titleLayout = new TitleLayout(context);
        addView(titleLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));

        backButton = new BackButtonView(context);
        // Stays GONE until a drawable is set; applyFactors decides its visibility from then on.
        backButton.setVisibility(View.GONE);
        backButton.setContentDescription(LocaleController.getString(R.string.AccDescrGoBack));
        // With the search open and no action mode, back closes the search; otherwise -1 goes to
        // the item-click listener as the back action.
        backButton.setOnClickListener(v -> {
            if (!actionModeVisible && searchFieldVisible) {
                closeSearchField();
            } else {
                onItemClick(-1);
            }
        });
        addView(backButton, LayoutHelper.createFrame(46, 46, Gravity.LEFT | Gravity.TOP));
    }

    /**
     * Recomputes every child's appearance from the current search and action factors. It runs on
     * each animator tick and after structural changes. Example: with search at 0.5 and action at
     * 0, the title alpha is 0.5 × titlesAlpha and its scale is lerp(1, .94, .5) = 0.97. The menu
     * alpha is 0.5 and its scale is lerp(.7, 1, .5) = 0.85.
     */
    private void applyFactors() {
        final float search = getSearchFactor(), action = getActionModeFactor();
        // Action mode suppresses the search layout even while the search stays open underneath,
        // because the alpha carries (1 - action).
        final float searchLayoutAlpha = search * (1f - action);
        final float titleAlpha = titlesAlpha * (1f - search) * (1f - action);
        final float scale = lerp(1f, .94f, Math.max(search, action));
        setAlphaAndVisibility(titleLayout, titleAlpha);
        titleLayout.setScaleX(scale);
        titleLayout.setScaleY(scale);
        if (doneButton != null) {
            final float value = doneButton.getVisibleFactor() * (1f - search) * (1f - action);
            setAlphaAndVisibility(doneButton, value);
            // A glass-backed done button shrinks toward 0.6 along with its own visible factor; a
            // plain one only shrinks toward 0.8 as search or action mode takes over.
            float k = doneButton.drawsGlass() ? lerp(.6f, 1f, value) : lerp(.8f, 1f, (1f - search) * (1f - action));
            doneButton.setScaleX(k);
            doneButton.setScaleY(k);
        }
        if (menu != null) {
            // Shifts the menu left by the space the done button takes in this frame, so both slide
            // together as the button animates.
            menu.setTranslationX(-getDoneButtonSpace(false));
            final float value = (1f - search) * (1f - action);
            setAlphaAndVisibility(menu, value);
            float k = lerp(.7f, 1f, (1f - search) * (1f - action));
            // Pivot sits 19dp from the right edge, so the menu collapses toward its last icon
            // rather than its center.
            menu.setPivotX(menu.getWidth() - dp(19));
            menu.setPivotY(menu.getHeight() / 2f);
            menu.setScaleX(k);
            menu.setScaleY(k);
        }
        // Views added by callers, which are not among the bar's own children, fade out with the
        // normal state like the title and menu.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            if (!isOwnChild(child) && child.getVisibility() != View.GONE)
                setAlphaAndVisibility(child, (1f - search) * (1f - action));
        }
        if (actionMode != null) {
            setAlphaAndVisibility(actionMode, action);
            float k = lerp(.7f, 1f, action);
            actionMode.setPivotX(actionMode.getWidth() - dp(19));
            actionMode.setPivotY(actionMode.getHeight() / 2f);
            actionMode.setScaleX(k);
            actionMode.setScaleY(k);
        }
        if (actionModeTitle != null) {
            setAlphaAndVisibility(actionModeTitle, action);
            actionModeTitle.setTranslationX(-dp(16) * (1f - action));
        }
        if (actionModeSubtitle != null) {
            setAlphaAndVisibility(actionModeSubtitle, action);
            actionModeSubtitle.setTranslationX(-dp(16) * (1f - action));
        }
        if (searchLayout != null) {
            setAlphaAndVisibility(searchLayout, searchLayoutAlpha);
            computeMenuPill(menuPillRect);
            // Slides the search layout from the menu pill's left edge to its own resting left as
            // the pill widens; the max keeps it from moving past its laid-out position.
            searchLayout.setTranslationX(Math.max(0, menuPillRect.left - getSearchPillLeft()));
        }
        // With a back drawable the button always stays fully shown. Without one, it appears only
        // during action mode to host the close icon, fading in and scaling up from 0.6.
        if (hasBackButton()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setAlpha(1f);
            backButton.setScaleX(1f);
            backButton.setScaleY(1f);
        } else {
            backButton.setVisibility(action > 0 ? View.VISIBLE : View.GONE);
            backButton.setAlpha(action);
            backButton.setScaleX(lerp(.6f, 1f, action));
            backButton.setScaleY(lerp(.6f, 1f, action));
        }
        backButton.invalidate();
        invalidate();
    }

    /**
     * The clear button shows if there is text, or if a caption is visible and the listener is
     * absent or allows clearing captions, or if the listener forces it. The change animates only
     * while the search is visible; otherwise it jumps. Enabled state follows so the invisible
     * button takes no taps.
     */
    private void checkSearchClearButton() {
        if (searchField == null) {
            return;
        }
        final ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = getSearchListener();
        final boolean show = searchField.length() > 0 || (isSearchCaptionVisible() && (searchListener == null || searchListener.showClearForCaption()) || searchListener != null && searchListener.forceShowClear());
        searchClearAnimator.animateTo(show, isAnimationsAllowed() && searchFieldVisible);
        searchClearButton.setEnabled(show);
    }

    /**
     * A listener that forbids clearing the caption stops everything. Otherwise the caption hides,
     * the clear button is re-evaluated, and only then is the listener told.
     */
    private void clearSearchCaption() {
        final ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = getSearchListener();
        if (searchListener != null && !searchListener.canClearCaption()) {
            return;
        }
        searchCaptionView.setVisibility(GONE);
        checkSearchClearButton();
        if (searchListener != null) {
            searchListener.onCaptionCleared();
        }
    }

    /**
     * Fills out with the glass pill behind the menu and returns its visibility. Pill width comes
     * from menu and action mode: if one is missing, the other's width is used and blend fades by
     * action. Example: menu pill 92dp, no action mode, action 0 gives blend 1, shrink 2 and scale
     * 1, so the pill spans 92dp from the right margin. As search opens, m moves the rectangle
     * toward the full search bar.
     */
    private float computeMenuPill(RectF out) {
        final int margin = dp(6);
        final float radius = dp(23);
        final float centerY = getRowTop() + ActionBar.getCurrentActionBarHeight() / 2f;
        final float search = getSearchFactor(), action = getActionModeFactor();
        // A GONE menu counts as zero width, so only the action-mode width is used.
        float normalWidth = menu != null && menu.getVisibility() != View.GONE ? menu.getPillWidth() : 0f;
        float actionWidth = actionMode != null ? actionMode.getPillWidth() : 0f;
        float blend = 1f;
        if (normalWidth <= 0f) {
            blend = action;
            normalWidth = actionWidth;
        } else if (actionWidth <= 0f) {
            blend = 1f - action;
        } else {
            // When both menus exist, the width morphs between them as action mode comes in.
            normalWidth = AndroidUtilities.lerp(normalWidth, actionWidth, action);
        }
        float m = search * (1f - action);
        float minWidth = radius * 2f;
        // Pills narrower than a 46dp circle scale down both width and radius; blend multiplies an
        // extra shrink toward 0.8 when a menu is fading in or out.
        float shrink = normalWidth / minWidth;
        float scale = Math.min(1f, shrink) * lerp(.8f, 1f, blend);
        // The right edge moves left by the done button's current space, so the pill sits beside
        // it.
        float right = getWidth() - margin - getDoneButtonSpace(false), left = right - Math.max(normalWidth, minWidth);
        float top = centerY - radius, bottom = centerY + radius;
        if (scale < 1f) {
            // shrink the pill towards its center while keeping it rounded
            final float cx = (left + right) / 2, cd = (right - left) / 2 - radius * (1f - scale);
            left = cx - cd;
            right = cx + cd;
            final float r1 = radius * scale;
            top = centerY - r1;
            bottom = centerY + r1;
        }
        out.set(
            lerp(left, getSearchPillLeft(), m),
            lerp(top, centerY - radius, m),
            lerp(right, getWidth() - margin, m),
            lerp(bottom, centerY + radius, m)
        );
        // The visibility returned is min(1, shrink) × blend, pushed toward 1 while the pill turns
        // into the search bar. dispatchDraw uses it as the glass alpha.
        return lerp(Math.min(1f, shrink) * blend, 1f, m);
    }

    /**
     * Rebuilds the back, menu and done glass drawables from the button factory, or from the base
     * factory if none is set, each with a 23dp radius and 6dp padding. Nothing happens without a
     * factory; existing drawables are replaced each call.
     */
    private void createButtonsGlass() {
        BlurredBackgroundDrawableViewFactory drawableFactory = buttonsGlassFactory != null ? buttonsGlassFactory : glassFactory;
        if (drawableFactory == null) return;
        BlurredBackgroundColorProvider colorProvider = buttonsGlassColorProvider != null ? buttonsGlassColorProvider : glassColorProvider;
        glassBack = drawableFactory
            .create(this)
            .setColorProvider(colorProvider)
            .setRadius(dp(23))
            .setPadding(dp(6))
        ;
        glassMenu = drawableFactory
            .create(this)
            .setColorProvider(colorProvider)
            .setRadius(dp(23))
            .setPadding(dp(6))
        ;
        glassDone = drawableFactory
            .create(this)
            .setColorProvider(colorProvider)
            .setRadius(dp(23))
            .setPadding(dp(6))
        ;
        glassMenuRadius = dp(23);
        invalidate();
    }

    /**
     * Builds the search row at most once. It is inserted beneath the back button and starts
     * INVISIBLE until applyFactors gives it alpha. The 42dp right margin on the input row leaves
     * room for the clear button.
     */
    private void createSearchLayout() {
        if (searchLayout != null) return;
        final Context context = getContext();
        searchLayout = new FrameLayout(context);
        searchLayout.setVisibility(INVISIBLE);
        addView(searchLayout, indexOfChild(backButton), LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 46, Gravity.TOP | Gravity.LEFT));

        final LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.addView(inputLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 18, 0, 42, 0));

        searchCaptionView = new TextView(context);
        searchCaptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        searchCaptionView.setSingleLine(true);
        searchCaptionView.setEllipsize(TextUtils.TruncateAt.END);
        searchCaptionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchCaptionView.setPadding(0, 0, dp(4), 0);
        searchCaptionView.setVisibility(GONE);
        inputLayout.addView(searchCaptionView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        searchField = new EditTextBoldCursor(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Backspace on an empty field removes the caption chip instead, and the key is
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0 && isSearchCaptionVisible()) {
                    clearSearchCaption();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        searchField.setSingleLine(true);
        searchField.setBackground(null);
        searchField.setPadding(0, 0, 0, 0);
        searchField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchField.setInputType(searchField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchField.setTextIsSelectable(false);
        searchField.setCursorSize(AndroidUtilities.dp(20));
        searchField.setCursorWidth(1.5f);
        if (searchFieldHint != null) {
            searchField.setHint(searchFieldHint);
        }
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Reacts to the IME search action, to a hardware search key release, or to an Enter
            // press. It hides the keyboard and notifies the listener; returning false leaves the
            // default editor handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                AndroidUtilities.hideKeyboard(searchField);
                final ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = getSearchListener();
                if (searchListener != null) {
                    searchListener.onSearchPressed(searchField);
                }
                return false;
            }
            return false;
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clear-button state is refreshed before the listener runs, so it reflects the new
                // text.
                checkSearchClearButton();
                final ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = getSearchListener();
                if (searchListener != null) {
                    searchListener.onTextChanged(searchField);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputLayout.addView(searchField, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        searchClearButton = new ImageView(context);
        searchClearButton.setScaleType(ImageView.ScaleType.CENTER);
        searchClearButton.setImageResource(R.drawable.ic_close_white);
        searchClearButton.setContentDescription(LocaleController.getString(R.string.ClearButton));
        searchClearButton.setOnClickListener(v -> {
            // Text is cleared first; the caption is removed only when the field is already empty.
            // Focus and keyboard are restored either way so typing continues.
            if (searchField.length() != 0) {
                searchField.setText("");
            } else if (isSearchCaptionVisible()) {
                clearSearchCaption();
            }
            searchField.requestFocus();
            AndroidUtilities.showKeyboard(searchField);
        });
        searchLayout.addView(searchClearButton, LayoutHelper.createFrame(42, 42, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 2, 0));

        // Colors and the initial clear-button state are applied right away, and the current factor
        // is pushed through onFactorChanged so the button's alpha and scale match before any
        // animation starts.
        updateSearchColors();
        checkSearchClearButton();
        onFactorChanged(ANIMATOR_SEARCH_CLEAR, searchClearAnimator.getFactor(), 0, null);
    }

    /**
     * With use_visibility true (measure), the button's target factor is used and a GONE button
     * counts as zero, so layout reserves the final space. Otherwise the current factor, faded by
     * search and action mode, is used for drawing. Example: an 80dp button at factor 0.5 takes 0.5
     * × (80 + 12) = 46dp.
     */
    private float getDoneButtonSpace(boolean use_visibility) {
        if (doneButton == null || doneButton.getVisibility() == GONE && use_visibility) return 0;
        float t = use_visibility ? doneButton.getTargetVisibleFactor() : doneButton.getVisibleFactor() * (1f - getSearchFactor()) * (1f - getActionModeFactor());
        return t * (doneButton.getButtonWidth() + dp(12));
    }

    private int getRowTop() {
        return occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
    }

    private ActionBarMenuItem.ActionBarMenuItemSearchListener getSearchListener() {
        return searchItem != null ? searchItem.getSearchListener() : null;
    }

    /**
     * 58dp equals the 6dp margin, plus the 46dp back button, plus a 6dp gap.
     */
    private float getSearchPillLeft() {
        return dp(hasBackButton() ? 58 : 6);
    }

    private int getThemedColor(int key) {
        return Theme.getColor(key, resourcesProvider);
    }

    private boolean hasActionModeSubtitle() {
        // A non-null tag marks a non-empty subtitle; setActionModeSubtitle sets it to 1 or null.
        return actionModeSubtitle != null && actionModeSubtitle.getTag() != null;
    }

    private boolean hasBackButton() {
        return backButton.drawable != null;
    }

    private boolean isMenuPillInOverlay() {
        // True when the open overlay belongs to an item in the normal menu, which is the case
        // where this view stops drawing the menu and its pill.
        return openMenuItem != null && openMenuItem.getParent() == menu;
    }

    /**
     * Children outside this set are positioned by onLayout and faded as a group by applyFactors.
     */
    private boolean isOwnChild(View child) {
        return child == backButton ||
            child == titleLayout ||
            child == menu ||
            child == actionMode ||
            child == actionModeTitle ||
            child == actionModeSubtitle ||
            child == searchLayout ||
            child == doneButton;
    }

    private boolean isSearchCaptionVisible() {
        return searchCaptionView != null && searchCaptionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only colors not overridden by a setter are refreshed from the theme.
     */
    private void resolveColors() {
        if (!hasCustomTitleColor) titleColor = getThemedColor(Theme.key_windowBackgroundWhiteBlackText);
        if (!hasCustomSubtitleColor) subtitleColor = getThemedColor(Theme.key_windowBackgroundWhiteGrayText);
        if (!hasCustomItemsColor) itemsColor = getThemedColor(Theme.key_windowBackgroundWhiteBlackText);
        if (!hasCustomItemsActionModeColor) itemsActionModeColor = getThemedColor(Theme.key_windowBackgroundWhiteBlackText);
        if (!hasCustomItemsBackgroundColor) itemsBackgroundColor = getThemedColor(Theme.key_listSelector);
        if (!hasCustomItemsActionModeBackgroundColor) itemsActionModeBackgroundColor = getThemedColor(Theme.key_listSelector);
    }

    /**
     * Uses INVISIBLE rather than GONE, so fading children keep their size and layout never changes
     * mid-animation.
     */
    private static void setAlphaAndVisibility(View child, float alpha) {
        child.setAlpha(alpha);
        child.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only rewrites layout params; onMeasure calls this before super.onMeasure, so the margins
     * apply in the same pass.
     */
    private static void setMargins(View view, int left, int top, int right) {
        MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
        p.leftMargin = left;
        p.topMargin = top;
        p.rightMargin = right;
    }

    /**
     * Assumes createSearchLayout has already run, since every search view is used directly.
     */
    private void updateSearchColors() {
        searchField.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        searchCaptionView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        searchField.setHintTextColor(getThemedColor(Theme.key_windowBackgroundWhiteHintText));
        searchField.setCursorColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        searchField.setHighlightColor(getThemedColor(Theme.key_chat_inTextSelectionHighlight));
        searchField.setHandlesColor(getThemedColor(Theme.key_chat_TextSelectionCursor));
        searchClearButton.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_windowBackgroundWhiteGrayIcon), PorterDuff.Mode.SRC_IN));
        searchClearButton.setBackground(Theme.createSelectorDrawable(itemsBackgroundColor, 1));
    }

    public boolean actionModeIsExist() {
        return actionMode != null;
    }

    @Override
    public void addColorKeys(HashSet set) {
        Theme.Colorable.super.addColorKeys(set);
    }

    public boolean canOpenMenu() {
        // With no listener, the menu may always open.
        return actionBarMenuOnItemClick == null || actionBarMenuOnItemClick.canOpenMenu();
    }

    public void closeMenuOverlay(boolean anim) {
        if (openMenuOverlay != null)
            openMenuOverlay.close(anim);
    }

    public void closeSearchField() {
        closeSearchField(true);
    }

    /**
     * Creates the action-mode menu and title once and inserts them under the back button.
     * applyFactors then hides them right away, because the action factor is still 0. The subtitle
     * is created only when one is set.
     */
    public SimpleActionBarMenu createActionMode() {
        if (actionMode == null) {
            actionMode = new SimpleActionBarMenu(getContext(), this, true);
            addView(actionMode, indexOfChild(backButton), LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));

            actionModeTitle = new AnimatedTextView(getContext(), true, true, true);
            actionModeTitle.setTextSize(dp(18));
            actionModeTitle.setTypeface(AndroidUtilities.bold());
            actionModeTitle.setTextColor(itemsActionModeColor);
            actionModeTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            actionModeTitle.setEllipsizeByGradient(true);
            actionModeTitle.setAnimationProperties(.6f, 0, 320, CubicBezierInterpolator.EASE_OUT_QUINT);
            addView(actionModeTitle, indexOfChild(backButton), LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));

            applyFactors();
        }
        return actionMode;
    }

    /**
     * type and text only take effect on first creation; later calls return the existing button
     * unchanged.
     */
    public SimpleActionBarDoneButton createDoneButton(int type, CharSequence text) {
        if (doneButton == null) {
            doneButton = new SimpleActionBarDoneButton(getContext(), this, type, text);
            addView(doneButton, indexOfChild(backButton), LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 46, Gravity.RIGHT | Gravity.TOP));
            applyFactors();
        }
        return doneButton;
    }

    public SimpleActionBarMenu createMenu() {
        if (menu == null) {
            menu = new SimpleActionBarMenu(getContext(), this, false);
            addView(menu, indexOfChild(backButton), LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
            applyFactors();
        }
        return menu;
    }

    @Override
    @Nullable
    public BlurredBackgroundDrawable createMenuGlass(View parentView) {
        BlurredBackgroundDrawableViewFactory drawableFactory = menuGlassFactory != null ? menuGlassFactory : glassFactory;
        if (drawableFactory == null) return null;
        return drawableFactory
            .create(parentView)
            .setColorProvider(glassColorProvider)
            .setRadius(dp(23))
            .setPadding(dp(6))
        ;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didSetNewTheme) {
            updateColors();
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        // Animations are enabled only once a frame is drawn while attached.
        animationsAllowed = attached;
        final int p = dp(6);
        // Each glass backing follows its button's center and scaled half size, with 6dp added on
        // every side. It is drawn before super.dispatchDraw so it sits behind the children.
        if (glassBack != null &&
            backButton.getVisibility() == View.VISIBLE && backButton.getAlpha() > 0) {
            float cx = backButton.getX() + backButton.getWidth() / 2f;
            float cy = backButton.getY() + backButton.getHeight() / 2f;
            float w = backButton.getWidth() / 2f * backButton.getScaleX();
            float h = backButton.getHeight() / 2f * backButton.getScaleY();
            glassBack.setBounds(
                (int) (cx - w) - p,
                (int) (cy - h) - p,
                (int) (cx + w) + p,
                (int) (cy + h) + p
            );
            glassBack.setAlpha((int) (backButton.getAlpha() * 255));
            glassBack.draw(canvas);
        }
        if (glassDone != null &&
            doneButton != null &&
            doneButton.drawsGlass() &&
            doneButton.getVisibility() == View.VISIBLE &&
            doneButton.getAlpha() > 0) {
            float cx = doneButton.getX() + doneButton.getWidth() / 2f;
            float cy = doneButton.getY() + doneButton.getHeight() / 2f;
            float w = doneButton.getWidth() / 2f * doneButton.getScaleX();
            float h = doneButton.getHeight() / 2f * doneButton.getScaleY();
            glassDone.setBounds(
                (int) (cx - w) - p,
                (int) (cy - h) - p,
                (int) (cx + w) + p,
                (int) (cy + h) + p
            );
            glassDone.setAlpha((int) (doneButton.getAlpha() * 255));
            glassDone.draw(canvas);
        }
        if (glassMenu != null) {
            final float visibility = computeMenuPill(menuPillRect);
            final boolean menuInOverlay = isMenuPillInOverlay();
            // The pill is skipped when it would be invisible or empty, or when the open overlay
            // has taken over the menu.
            if (visibility > 0 && menuPillRect.width() > 0 && !menuInOverlay) {
                final float r = menuPillRect.height() / 2f;
                // The radius is only pushed when it changes by more than half a pixel.
                if (Math.abs(r - glassMenuRadius) > .5f)
                    glassMenu.setRadius(glassMenuRadius = r);
                glassMenu.setBounds(
                    (int) menuPillRect.left - p,
                    (int) menuPillRect.top - p,
                    (int) menuPillRect.right + p,
                    (int) menuPillRect.bottom + p
                );
                glassMenu.setAlpha((int) (visibility * 255));
                glassMenu.draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean drawChild(@NonNull Canvas canvas, View child, long drawingTime) {
        // The menu is not drawn while its overlay is open over it.
        if (child == menu && isMenuPillInOverlay())
            return false;
        // While the search expands, the search row is clipped to the morphing menu pill, so it
        // seems to grow out of the pill; once the factor reaches 1, no clip is applied.
        if (child == searchLayout && getSearchFactor() < 1f) {
            computeMenuPill(menuPillRect);
            canvas.save();
            canvas.clipRect(menuPillRect);
            boolean r = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return r;
        } else return super.drawChild(canvas, child, drawingTime);
    }

    public ActionBar.ActionBarMenuOnItemClick getActionBarMenuOnItemClick() {
        return actionBarMenuOnItemClick;
    }

    public SimpleActionBarMenu getActionMode() {
        return actionMode;
    }

    public float getActionModeFactor() {
        return actionModeAnimator.getFactor();
    }

    public AnimatedTextView getActionModeTitle() {
        // Calling this creates the action mode if needed, so it never returns null.
        createActionMode();
        return actionModeTitle;
    }

    public View getBackButton() {
        return backButton;
    }

    public Drawable getBackButtonDrawable() {
        return backButton.drawable;
    }

    @Override
    public int getButtonsGlassBackgroundColor() {
        BlurredBackgroundColorProvider colorProvider = buttonsGlassColorProvider != null ? buttonsGlassColorProvider : glassColorProvider;
        // Returns 0 when neither a buttons provider nor a base provider is set.
        return colorProvider != null ? colorProvider.getBackgroundColor() : 0;
    }

    @Override
    @Nullable
    public BlurredBackgroundColorProvider getButtonsGlassColorProvider() {
        return buttonsGlassColorProvider != null ? buttonsGlassColorProvider : glassColorProvider;
    }

    public SimpleActionBarDoneButton getDoneButton() {
        return doneButton;
    }

    public int getExtraHeight() {
        return extraHeight;
    }

    public int getItemsBackgroundColor(boolean actionMode) {
        return actionMode ? itemsActionModeBackgroundColor : itemsBackgroundColor;
    }

    public int getItemsColor(boolean actionMode) {
        return actionMode ? itemsActionModeColor : itemsColor;
    }

    public SimpleActionBarMenu getMenu() {
        return menu;
    }

    @Override
    @Nullable
    public BlurredBackgroundColorProvider getMenuGlassColorProvider() {
        return glassColorProvider;
    }

    @Override
    public View getMenuHostView() {
        return MenuOverlayHost.super.getMenuHostView();
    }

    @Override
    public boolean getMenuItemGlassRect(ActionBarMenuItem item, RectF out) {
        // In the resting state a normal-menu item gets the whole menu pill, and true is returned.
        // Otherwise a 46dp circle is placed at the item's center, offset by its parent's x, at the
        // row's vertical center, and false is returned. Example: parent x 300, item x 10, width 46
        // gives a circle centered at x 333.
        if (item.getParent() == menu && getSearchFactor() == 0f && getActionModeFactor() == 0f) {
            computeMenuPill(out);
            return true;
        }
        float radius = dp(23);
        final View parentView = (View) item.getParent();
        final float x = (parentView != null) ? parentView.getX() : 0;
        final float cx = x + item.getX() + item.getWidth() / 2f;
        final float cy = getRowTop() + ActionBar.getCurrentActionBarHeight() / 2f;
        out.set(cx - radius, cy - radius, cx + radius, cy + radius);
        return false;
    }

    @Nullable
    public SimpleActionBarMenuOverlay getMenuOverlay() {
        return menuOverlayProvider == null ? null : menuOverlayProvider.run();
    }

    public float getMenuPillLeft() {
        computeMenuPill(menuPillRect);
        return menuPillRect.left;
    }

    @Override
    @Nullable
    public Theme.ResourcesProvider getMenuResourcesProvider() {
        return resourcesProvider;
    }
    
    @Override
    public int getMenuRise() {
        return MenuOverlayHost.super.getMenuRise();
    }

    @Override
    public View getMenuView() {
        return menu;
    }

    public boolean getOccupyStatusBar() {
        return occupyStatusBar;
    }

    @Override
    @Nullable
    public SimpleActionBarMenuOverlay getOpenMenuOverlay() {
        return openMenuOverlay;
    }

    public float getSearchFactor() {
        return searchAnimator.getFactor();
    }

    public EditTextBoldCursor getSearchField() {
        // Creates the search row on first call, so it never returns null.
        createSearchLayout();
        return searchField;
    }

    public String getSubtitle() {
        return titleLayout.subtitle != null ? titleLayout.subtitle.toString() : null;
    }

    public SimpleTextView getSubtitleTextView() {
        return titleLayout.subtitleView;
    }

    public String getTitle() {
        CharSequence title = titleLayout.titleViews[0] != null ? titleLayout.titleViews[0].getText() : null;
        return title != null ? title.toString() : null;
    }

    public Paint.FontMetricsInt getTitleFontMetricsInt() {
        // Ensures the primary title view exists before its paint is read.
        titleLayout.createTitleView(0);
        return titleLayout.titleViews[0].getTextPaint().getFontMetricsInt();
    }

    public SimpleTextView getTitleTextView() {
        return titleLayout.titleViews[0];
    }

    public SimpleTextView getTitleTextView2() {
        return titleLayout.titleViews[1];
    }

    public float getTitlesAlpha() {
        return titlesAlpha;
    }

    public boolean hasBackAction() {
        // Agrees with onBackPressed: true when back would close the overlay or the search.
        return openMenuOverlay != null || (!actionModeVisible && searchFieldVisible);
    }

    @Override
    public boolean hasMenuGlassStroke() {
        return menuGlassStroke;
    }

    public void hideActionMode() {
        // Does nothing unless the action mode exists and is showing. Its popups close, the factor
        // animates back, and the back icon reverts. System bar colors are asked to re-check, since
        // the bar's look changes.
        if (actionMode != null && actionModeVisible) {
            actionModeVisible = false;
            actionMode.hideAllPopupMenus();
            actionModeAnimator.animateTo(false, isAnimationsAllowed());
            applyFactors();
            backButton.setActionMode(false, isAnimationsAllowed());
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.needCheckSystemBarColors);
        }
    }

    public boolean isActionModeShowed() {
        return actionMode != null && actionModeVisible;
    }

    public boolean isAnimationsAllowed() {
        return animationsAllowed && attached;
    }

    @Override
    public boolean isMenuFromPillBelow() {
        return MenuOverlayHost.super.isMenuFromPillBelow();
    }

    public boolean isMenuOverlayOpened() {
        return openMenuOverlay != null && openMenuOverlay.isOpened();
    }

    public boolean isSearchFieldVisible() {
        return searchFieldVisible;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        NotificationCenter.getGlobalInstance().addWeakObserver(this, NotificationCenter.didSetNewTheme);
    }

    public boolean onBackPressed() {
        // Back closes the open menu overlay first, then an open search (unless action mode is up).
        // It returns false when neither applies.
        if (openMenuOverlay != null) {
            closeMenuOverlay(true);
            return true;
        } else if (!actionModeVisible && searchFieldVisible) {
            closeSearchField();
            return true;
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both flags clear, so changes made while detached jump without animating.
        attached = false;
        animationsAllowed = false;
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.didSetNewTheme);
    }

    public void onDoneButtonFactorChanged() {
        applyFactors();
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimator.FactorChangeListener.super.onFactorChangeFinished(id, finalFactor, animator);
    }

    @Override
    public void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        // The clear icon fades and scales between 0.5 and 1; the other ids re-blend the whole bar.
        if (id == ANIMATOR_SEARCH_CLEAR) {
            if (searchClearButton != null) {
                searchClearButton.setAlpha(factor);
                searchClearButton.setScaleX(factor * .5f + .5f);
                searchClearButton.setScaleY(factor * .5f + .5f);
                searchClearButton.setVisibility(factor > 0 ? VISIBLE : INVISIBLE);
            }
        } else {
            applyFactors();
        }
    }

    public void onItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs the normal FrameLayout layout first, then moves foreign children into the
        // action-bar row. Each is centered vertically in the row, ignoring extraHeight, and placed
        // horizontally by its gravity. Example: rowTop 24, bar 56, child 40 gives top 24 + 8 = 32.
        super.onLayout(changed, l, t, r, b);
        final int rowTop = getRowTop();
        final int actionBarHeight = ActionBar.getCurrentActionBarHeight();
        int width = r - l;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            final View child = getChildAt(i);
            if (isOwnChild(child) || child.getVisibility() == GONE) continue;
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int gravity = Gravity.getAbsoluteGravity(params.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int childLeft;
            switch (gravity) {
                case Gravity.CENTER_HORIZONTAL: childLeft = (width - childWidth) / 2 + params.leftMargin - params.rightMargin; break;
                case Gravity.RIGHT: childLeft = width - childWidth - params.rightMargin; break;
                case Gravity.LEFT:
                default: childLeft = params.leftMargin; break;
            }
            int childTop = rowTop + (actionBarHeight - childHeight) / 2 + params.topMargin - params.bottomMargin;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        final int rowTop = getRowTop();
        final int actionBarHeight = ActionBar.getCurrentActionBarHeight();
        // Height is forced to status-bar offset, plus bar height, plus extraHeight, whatever the
        // parent asks.
        final int h = rowTop + actionBarHeight + extraHeight;

        final boolean hasBackButton = hasBackButton();
        // Vertical offset that centers the 46dp buttons in the row. Example: a 56dp bar gives 5dp
        // plus rowTop.
        final int y = (actionBarHeight - dp(46)) / 2 + rowTop;
        setMargins(backButton, dp(6), y, 0);
        float menuW = menu == null || menu.getVisibility() == GONE ? 0f : menu.getTargetPillWidth();
        float doneButtonW = getDoneButtonSpace(true);
        // The title is centered with equal insets on both sides, wide enough to clear the back
        // button (64dp) or the menu plus done button plus 18dp, whichever is larger. Example: a
        // 92dp menu, no done button and a back button give max(64, 110) = 110dp.
        final int leftInset = Math.max(hasBackButton ? dp(64) : dp(18), (menuW > 0 || doneButtonW > 0) ? (int) (menuW + doneButtonW) + dp(18) : 0);
        titleLayout.setSideInset(leftInset);
        setMargins(titleLayout, 0, rowTop, 0);
        titleLayout.getLayoutParams().height = actionBarHeight;
        if (menu != null) {
            setMargins(menu, 0, rowTop, dp(10));
            menu.getLayoutParams().height = actionBarHeight;
        }
        if (actionMode != null) {
            setMargins(actionMode, 0, rowTop, dp(10));
            actionMode.getLayoutParams().height = actionBarHeight;
        }
        if (actionModeTitle != null) {
            // The action title stops 18dp short of the action menu's target width.
            final int rightInset = dp(18) + (int) (actionMode != null ? actionMode.getTargetPillWidth() : 0f);
            if (hasActionModeSubtitle()) {
                // With a subtitle, the 22dp title ends at the row's center and the 18dp subtitle
                // starts 1dp below it.
                setMargins(actionModeTitle, dp(66), rowTop + actionBarHeight / 2 - dp(22), rightInset);
                actionModeTitle.getLayoutParams().height = dp(22);
                setMargins(actionModeSubtitle, dp(66), rowTop + actionBarHeight / 2 + dp(1), rightInset);
                actionModeSubtitle.getLayoutParams().height = dp(18);
            } else {
                setMargins(actionModeTitle, dp(66), rowTop, rightInset);
                actionModeTitle.getLayoutParams().height = actionBarHeight;
            }
        }
        if (searchLayout != null) {
            setMargins(searchLayout, (int) (getSearchPillLeft()), y, dp(6));
        }
        if (doneButton != null) {
            setMargins(doneButton, 0, y, dp(6));
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        );
    }

    public void onMenuButtonPressed() {
        // The hardware menu key is ignored during action mode.
        if (!actionModeVisible && menu != null) {
            menu.onMenuButtonPressed();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Touches on the bar are consumed unless forceSkipTouches is set, so they don't reach
        // views behind it.
        return !forceSkipTouches;
    }

    public void openSearchField(boolean animated) {
        openSearchField(true, animated);
    }

    public void removeDoneButton() {
        // Removing the button re-blends the menu offset and remeasures, since insets depended on
        // it.
        if (doneButton != null) {
            removeView(doneButton);
            doneButton = null;
            applyFactors();
            requestLayout();
        }
    }

    public void setActionBarMenuOnItemClick(ActionBar.ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public void setActionModeCount(int count, boolean animated) {
        // Formats the count with space as the grouping character and shows it as the action title.
        setActionModeTitle(LocaleController.formatNumber(count, ' '), animated);
    }

    public void setActionModeSubtitle(CharSequence subtitle, boolean animated) {
        // Creates the action mode first. An empty subtitle never creates the view; a non-empty one
        // creates it once beneath the back button.
        createActionMode();

        if (actionModeSubtitle == null) {
            if (TextUtils.isEmpty(subtitle)) return;
            actionModeSubtitle = new AnimatedTextView(getContext(), true, true, true);
            actionModeSubtitle.setTextSize(dp(14));
            actionModeSubtitle.setTextColor(subtitleColor);
            actionModeSubtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            actionModeSubtitle.setEllipsizeByGradient(true);
            actionModeSubtitle.setAnimationProperties(.35f, 0, 320, CubicBezierInterpolator.EASE_OUT_QUINT);
            addView(actionModeSubtitle, indexOfChild(backButton), LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 18, Gravity.LEFT | Gravity.TOP));
            applyFactors();
        }

        final boolean oldHasSubtitle = hasActionModeSubtitle();
        // Text animates only while action mode is already showing. Layout is redone only when the
        // subtitle appears or disappears, since onMeasure then switches between one-line and
        // two-line margins.
        actionModeSubtitle.setText(subtitle, animated && isAnimationsAllowed() && actionModeVisible);
        actionModeSubtitle.setTag(TextUtils.isEmpty(subtitle) ? null : 1);
        if (oldHasSubtitle != hasActionModeSubtitle())
            requestLayout();
    }

    public void setActionModeTitle(CharSequence title, boolean animated) {
        createActionMode();

        // Animates only while action mode is showing; before that the text is set directly.
        actionModeTitle.setText(title, animated && isAnimationsAllowed() && actionModeVisible);
    }

    public void setBackButtonContentDescription(CharSequence contentDescription) {
        backButton.setContentDescription(contentDescription);
    }

    public void setBackButtonDrawable(@Nullable Drawable backDrawable) {
        // Visibility and insets depend on whether a drawable is present, hence the re-blend and
        // relayout.
        backButton.setDrawable(backDrawable);
        applyFactors();
        requestLayout();
    }

    public void setBackButtonImage(int backDrawableResId) {
        // Resource id 0 removes the back drawable; any other id loads a mutated copy so tinting
        // does not affect other users.
        setBackButtonDrawable(backDrawableResId != 0 ? ContextCompat.getDrawable(getContext(), backDrawableResId).mutate() : null);
    }

    public void setBackButtonImageAnimated(int backDrawableResId) {
        // Crossfades to the new icon. A relayout is needed only when the button had no drawable
        // before, since only then do insets change.
        Drawable newDrawable = ContextCompat.getDrawable(getContext(), backDrawableResId).mutate();
        boolean hadBackButton = hasBackButton();
        backButton.replaceDrawable(newDrawable);
        if (!hadBackButton) {
            applyFactors();
            requestLayout();
        }
    }

    /**
     * The factory is stored either way, but the glass is rebuilt only if setupGlass has already
     * supplied a base factory.
     */
    public void setButtonsGlass(@Nullable BlurredBackgroundDrawableViewFactory viewFactory) {
        buttonsGlassFactory = viewFactory;
        if (glassFactory != null) {
            createButtonsGlass();
        }
    }

    public void setButtonsGlassColorProvider(@Nullable BlurredBackgroundColorProvider colorProvider) {
        buttonsGlassColorProvider = colorProvider;
        BlurredBackgroundColorProvider provider = colorProvider != null ? colorProvider : glassColorProvider;
        // All three glass drawables are created together, so checking one covers the others.
        if (glassBack != null) {
            glassBack.setColorProvider(provider);
            glassMenu.setColorProvider(provider);
            glassDone.setColorProvider(provider);
        }
        invalidate();
    }

    public void setEnabled(boolean enabled) {
        // Propagates to the back button, menu and done button; the action mode and search views
        // are left as they are.
        super.setEnabled(enabled);
        backButton.setEnabled(enabled);
        if (menu != null) {
            menu.setEnabled(enabled);
        }
        if (doneButton != null) {
            doneButton.setEnabled(enabled);
        }
    }

    public void setExtraHeight(int extraHeight) {
        // Remeasures only on a real change.
        if (this.extraHeight != extraHeight) {
            this.extraHeight = extraHeight;
            requestLayout();
        }
    }

    public void setForceSkipTouches(boolean forceSkipTouches) {
        this.forceSkipTouches = forceSkipTouches;
    }

    public void setItemsBackgroundColor(int color, boolean actionMode) {
        // Marks the color as custom so later theme refreshes keep it, then repaints every child.
        if (actionMode) {
            hasCustomItemsActionModeBackgroundColor = true;
            itemsActionModeBackgroundColor = color;
        } else {
            hasCustomItemsBackgroundColor = true;
            itemsBackgroundColor = color;
        }
        updateColors();
    }

    public void setItemsColor(int color, boolean actionMode) {
        if (actionMode) {
            hasCustomItemsActionModeColor = true;
            itemsActionModeColor = color;
        } else {
            hasCustomItemsColor = true;
            itemsColor = color;
        }
        updateColors();
    }

    public void setMenuGlass(@Nullable BlurredBackgroundDrawableViewFactory viewFactory, @Nullable GlassSourceCrossfade sourceCrossfade) {
        // Only stores the factory and the crossfade source; the source's progress is driven
        // through setMenuGlassFrostedProgress.
        menuGlassFactory = viewFactory;
        menuGlassSource = sourceCrossfade;
    }

    @Override
    public void setMenuGlassFrostedProgress(float progress) {
        if (menuGlassSource != null) {
            menuGlassSource.setProgress(progress);
        }
    }

    public void setMenuGlassStroke(boolean show) {
        menuGlassStroke = show;
    }

    @Override
    public void setMenuOverlay(@Nullable SimpleActionBarMenuOverlay overlay, @Nullable ActionBarMenuItem item) {
        // Redraws so the menu and its pill are hidden or shown again depending on whether the
        // overlay owns a menu item.
        openMenuOverlay = overlay;
        openMenuItem = item;
        invalidate();
    }

    public void setMenuOverlayProvider(Utilities.Callback0Return<SimpleActionBarMenuOverlay> menuProvider) {
        menuOverlayProvider = menuProvider;
    }

    public void setOccupyStatusBar(boolean occupy) {
        if (occupyStatusBar != occupy) {
            occupyStatusBar = occupy;
            requestLayout();
        }
    }

    public void setSearchFieldCaption(CharSequence caption) {
        // Creates the search row if needed. An empty caption hides the chip, and the clear button
        // is re-evaluated.
        createSearchLayout();
        searchCaptionView.setText(caption);
        searchCaptionView.setVisibility(TextUtils.isEmpty(caption) ? GONE : View.VISIBLE);
        checkSearchClearButton();
    }

    public void setSearchFieldHint(CharSequence hint) {
        searchFieldHint = hint;
        if (searchField != null) {
            searchField.setHint(hint);
        }
    }

    public void setSearchFieldText(CharSequence text) {
        // Before the search row exists, the text waits for openSearchField. Otherwise it is
        // applied now, with the cursor at the end.
        if (searchField == null) {
            pendingSearchFieldText = text;
            return;
        }
        searchField.setText(text);
        if (!TextUtils.isEmpty(text)) {
            searchField.setSelection(text.length());
        }
    }

    public void setSearchItem(@Nullable SimpleActionBarMenuItem item) {
        // Clearing the item while the search is open first closes the search, while the old item's
        // listener can still be reached.
        if (item == null && searchItem != null && searchFieldVisible) {
            closeSearchField(true);
        }
        searchItem = item;
    }

    public void setSubtitle(CharSequence subtitle) {
        titleLayout.setSubtitle(subtitle);
    }

    public void setSubtitleAnimated(CharSequence subtitle) {
        // Falls back to an instant change until animations are allowed.
        if (!isAnimationsAllowed()) {
            setSubtitle(subtitle);
            return;
        }
        titleLayout.setSubtitleAnimated(subtitle);
    }

    public void setSubtitleColor(int subtitleColor) {
        // Marks the color as custom so theme refreshes keep it.
        hasCustomSubtitleColor = true;
        this.subtitleColor = subtitleColor;
        titleLayout.updateColors();
    }

    public void setTitle(CharSequence title) {
        titleLayout.setTitle(title);
    }

    public void setTitleAnimated(CharSequence title, boolean back, long duration) {
        setTitleAnimated(title, back, duration, CubicBezierInterpolator.EASE_OUT_QUINT);
    }

    public void setTitleAnimated(CharSequence title, boolean back, long duration, Interpolator interpolator) {
        // Without animations the text is replaced immediately, ignoring direction and duration.
        if (!isAnimationsAllowed()) {
            setTitle(title);
            return;
        }
        titleLayout.setTitleAnimated(title, back, duration, interpolator);
    }

    public void setTitleColor(int color) {
        hasCustomTitleColor = true;
        titleColor = color;
        titleLayout.updateColors();
    }

    public void setTitlesAlpha(float alpha) {
        // Re-blends only on a real change.
        if (titlesAlpha != alpha) {
            titlesAlpha = alpha;
            applyFactors();
        }
    }

    /**
     * Stores the base glass source and colors, then rebuilds the button glass from them.
     */
    public void setupGlass(BlurredBackgroundDrawableViewFactory viewFactory, BlurredBackgroundColorProvider colorProvider) {
        glassFactory = viewFactory;
        glassColorProvider = colorProvider;
        createButtonsGlass();
    }

    public void showActionMode() {
        showActionMode(true);
    }

    public void updateButtonsGlassColors() {
        // All three glass drawables are created together, so checking one covers the others. An
        // open overlay is repainted as well, since it shows the same glass.
        if (glassBack != null) {
            glassBack.updateColors();
            glassMenu.updateColors();
            glassDone.updateColors();
        }
        invalidate();
        if (openMenuOverlay != null)
            openMenuOverlay.invalidate();
    }

    @Override
    public void updateColors() {
        // Re-resolves theme colors, then pushes them into every child that exists, search views
        // included.
        resolveColors();

        titleLayout.updateColors();
        backButton.updateColors();
        if (menu != null) {
            menu.updateItemsColors();
        }
        if (actionMode != null) {
            actionMode.updateItemsColors();
        }
        if (actionModeTitle != null) {
            actionModeTitle.setTextColor(itemsActionModeColor);
        }
        if (doneButton != null) {
            doneButton.updateColors();
        }
        if (actionModeSubtitle != null) {
            actionModeSubtitle.setTextColor(subtitleColor);
        }
        if (searchField != null) {
            updateSearchColors();
        }
        if (glassBack != null) {
            glassBack.updateColors();
        }
        if (glassMenu != null) {
            glassMenu.updateColors();
        }
        if (glassDone != null) {
            glassDone.updateColors();
        }
        invalidate();
    }


    /**
     * Ignored when already closed or when the listener refuses to collapse. The keyboard is hidden
     * only on animated closes, and the listener hears onSearchCollapse after the factor starts
     * moving.
     */
    public void closeSearchField(boolean animated) {
        if (!searchFieldVisible) {
            return;
        }
        final ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = getSearchListener();
        if (searchListener != null && !searchListener.canCollapseSearch()) {
            return;
        }
        searchFieldVisible = false;
        searchField.clearFocus();
        if (animated) AndroidUtilities.hideKeyboard(searchField);
        searchAnimator.animateTo(false, isAnimationsAllowed());
        applyFactors();
        if (searchListener != null) {
            searchListener.onSearchCollapse();
        }
    }

    public void openSearchField(String text, boolean animated) {
        // The text replaces the field's contents only when the search actually opened.
        if (openSearchField(true, animated) && text != null) {
            setSearchFieldText(text);
        }
    }

    public void showActionMode(boolean animated) {
        // Only acts when the action mode exists and is hidden. An open search keeps
        // searchFieldVisible true, only losing the keyboard, so it reappears when action mode
        // ends.
        if (actionMode != null && !actionModeVisible) {
            actionModeVisible = true;
            if (menu != null) menu.hideAllPopupMenus();
            if (searchField != null && searchFieldVisible) { AndroidUtilities.hideKeyboard(searchField); }
            actionModeAnimator.animateTo(true, animated && isAnimationsAllowed());
            applyFactors();
            backButton.setActionMode(true, animated && isAnimationsAllowed());
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.needCheckSystemBarColors);
        }
    }

    public boolean openSearchField(boolean openKeyboard, boolean animated) {
        // Returns false with no search item, when the search is already open, during action mode,
        // or when the listener refuses. onPreToggleSearch is always called before canToggleSearch
        // is asked.
        if (searchItem == null || searchFieldVisible || actionModeVisible) {
            return false;
        }
        final ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = getSearchListener();
        if (searchListener != null) {
            searchListener.onPreToggleSearch();
            if (!searchListener.canToggleSearch()) {
                return false;
            }
        }
        createSearchLayout();
        searchFieldVisible = true;
        if (menu != null) menu.hideAllPopupMenus();
        // The field starts from pending text or empty, so a previous query never lingers.
        searchField.setText(pendingSearchFieldText != null ? pendingSearchFieldText : "");
        pendingSearchFieldText = null;
        searchField.requestFocus();
        if (openKeyboard) {
            AndroidUtilities.showKeyboard(searchField);
        }
        searchAnimator.animateTo(true, animated && isAnimationsAllowed());
        applyFactors();
        if (searchListener != null) {
            searchListener.onSearchExpand();
        }
        return true;
    }

    /**
     * Centers up to two title views and two subtitle views within symmetric side insets, and
     * crossfades between them when the text changes. Other children added to it are laid out from
     * their left margin.
     */
    public class TitleLayout extends FrameLayout {

        CharSequence subtitle;
        /**
         * Slot 0 is the current title, slot 1 the outgoing one during an animated swap.
         */
        final SimpleTextView[] titleViews = new SimpleTextView[2];
        /**
         * subtitleView is the current subtitle; subtitleOutView is the one fading out.
         */
        SimpleTextView subtitleView, subtitleOutView;
        private int sideInset;

        public TitleLayout(Context context) {
            super(context);
            setClipChildren(false);
        }

        private SimpleTextView createSubtitleView() {
            final SimpleTextView tv = new SimpleTextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setTextColor(subtitleColor);
            addView(tv, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
            return tv;
        }

        private boolean hasSubtitle() {
            return subtitleView != null && subtitleView.getVisibility() != GONE;
        }

        private boolean isSubtitleView(View view) {
            return view == subtitleView || view == subtitleOutView;
        }

        public void createTitleView(int index) {
            // Added at index 0 so title views draw beneath any other children.
            if (titleViews[index] != null) return;
            final SimpleTextView tv = new SimpleTextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(AndroidUtilities.bold());
            tv.setTextSize(17);
            tv.setTextColor(titleColor);
            tv.setEmojiColor(titleColor);
            tv.setDrawablePadding(dp(4));
            tv.setPadding(0, dp(8), 0, dp(8));
            tv.setRightDrawableTopPadding(-dp(1));
            titleViews[index] = tv;
            addView(tv, 0, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // With a subtitle, the title is centered in the top half and pushed down 5dp, and the
            // subtitle centered in the bottom half raised 2dp. Example: height 56, title text 20,
            // subtitle text 16 puts the title text at 9 and the subtitle at 32. Subtracting top
            // padding lines up the visible text rather than the padded box.
            int width = r - l;
            int height = b - t;
            final boolean hasSubtitle = hasSubtitle();
            for (SimpleTextView view : titleViews) {
                if (view != null && view.getVisibility() != GONE) {
                    int offset = hasSubtitle ? ((height / 2 - view.getTextHeight()) / 2 + dp(5)) : ((height - view.getTextHeight()) / 2);
                    int left = (width - view.getMeasuredWidth()) / 2;
                    int top = offset - view.getPaddingTop();
                    view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                }
            }
            if (hasSubtitle) {
                for (SimpleTextView view : new SimpleTextView[]{ subtitleView, subtitleOutView }) {
                    if (view != null && view.getVisibility() != GONE) {
                        int offset = height / 2 + (height / 2 - view.getTextHeight()) / 2 - dp(2);
                        int left = (width - view.getMeasuredWidth()) / 2;
                        int top = offset;
                        // Subtitles are laid out to their text height rather than their measured
                        // height.
                        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getTextHeight());
                    }
                }
            }
            // Any other children keep their left margin and are centered vertically.
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                View child = getChildAt(i);
                if (child != titleViews[0] && child != titleViews[1] && !isSubtitleView(child) && child.getVisibility() != GONE) {
                    final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                    int childLeft = params.leftMargin;
                    int childTop = (height - child.getMeasuredHeight()) / 2 + params.topMargin - params.bottomMargin;
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Both insets come from one sideInset, so the text stays truly centered; the max
            // avoids negative widths on narrow bars.
            int innerWidth = Math.max(0, width - sideInset * 2);
            for (SimpleTextView view : titleViews) {
                // Titles are capped at 24dp of text plus their padding, subtitles at 20dp.
                if (view != null && view.getVisibility() != GONE)
                    view.measure(
                        MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(dp(24) + view.getPaddingTop() + view.getPaddingBottom(), MeasureSpec.AT_MOST)
                    );
            }
            if (hasSubtitle()) {
                subtitleView.measure(
                    MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(dp(20), MeasureSpec.AT_MOST)
                );
            }
            if (subtitleOutView != null && subtitleOutView.getVisibility() != GONE) {
                subtitleOutView.measure(
                    MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(dp(20), MeasureSpec.AT_MOST)
                );
            }
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                View child = getChildAt(i);
                if (child != titleViews[0] && child != titleViews[1] && !isSubtitleView(child) && child.getVisibility() != GONE)
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
            setMeasuredDimension(width, height);
        }

        public void setSideInset(int px) {
            if (sideInset != px) {
                sideInset = px;
                requestLayout();
            }
        }

        public void setSubtitle(CharSequence text) {
            // Cancels any outgoing fade and hides it. Empty text never creates a view; an existing
            // view is hidden instead.
            subtitle = text;
            if (subtitleOutView != null) {
                subtitleOutView.animate().cancel();
                subtitleOutView.setVisibility(GONE);
            }
            if (subtitleView == null) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                subtitleView = createSubtitleView();
            }
            subtitleView.animate().cancel();
            subtitleView.setAlpha(1);
            subtitleView.setTranslationY(0);
            subtitleView.setText(text);
            subtitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            requestLayout();
        }

        public void setSubtitleAnimated(CharSequence text) {
            // Falls back to the instant path when nothing is visible to fade from, when the new
            // text is empty, or when it is unchanged. Otherwise the two views swap roles: the new
            // text rises in from 6dp below, and the old one fades out upward and is then made
            // GONE.
            if (!hasSubtitle() || TextUtils.isEmpty(text) || TextUtils.equals(subtitle, text)) {
                if (!TextUtils.equals(subtitle, text)) {
                    setSubtitle(text);
                }
                return;
            }
            subtitle = text;
            if (subtitleOutView == null) {
                subtitleOutView = createSubtitleView();
            }
            final SimpleTextView oldView = subtitleView;
            final SimpleTextView newView = subtitleOutView;
            subtitleOutView = oldView;
            subtitleView = newView;
            subtitleView.animate().cancel();
            subtitleView.setText(text);
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setAlpha(0);
            subtitleView.setTranslationY(dp(6));
            subtitleView.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(DURATION)
                .setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT)
                .start()
            ;
            oldView.animate().cancel();
            oldView.animate()
                .alpha(0)
                .translationY(-dp(6))
                .setDuration(DURATION)
                .setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT)
                .withEndAction(() -> oldView.setVisibility(GONE))
                .start()
            ;
            requestLayout();
        }

        public void setTitle(CharSequence text) {
            // Stops any in-flight crossfade and hides the outgoing view. Empty text makes the
            // title INVISIBLE, so it is still measured.
            createTitleView(0);
            if (titleViews[1] != null) {
                titleViews[1].animate().cancel();
                titleViews[1].setVisibility(GONE);
            }
            titleViews[0].animate().cancel();
            titleViews[0].setAlpha(1);
            titleViews[0].setTranslationY(0);
            titleViews[0].setText(text);
            titleViews[0].setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
        }

        public void setTitleAnimated(CharSequence text, boolean back, long duration, Interpolator interpolator) {
            // Slots swap so slot 0 always holds the incoming text. With back true, the new title
            // enters from 16dp below and the old one leaves upward; otherwise the directions flip.
            createTitleView(0);
            createTitleView(1);

            SimpleTextView oldView = titleViews[0];
            SimpleTextView newView = titleViews[1];
            titleViews[0] = newView;
            titleViews[1] = oldView;

            newView.animate().cancel();
            newView.setText(text);
            newView.setVisibility(VISIBLE);
            newView.setAlpha(0);
            newView.setTranslationY(back ? dp(16) : -dp(16));
            newView.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start()
            ;
            oldView.animate().cancel();
            oldView.animate()
                .alpha(0)
                .translationY(back ? -dp(16) : dp(16))
                .setDuration(duration)
                .setInterpolator(interpolator)
                .withEndAction(() -> oldView.setVisibility(GONE))
                .start()
            ;
            requestLayout();
        }

        public void updateColors() {
            // Applies the resolved title and subtitle colors, emoji color included, to every view
            // created so far.
            for (SimpleTextView view : titleViews) {
                if (view != null) {
                    view.setTextColor(titleColor);
                    view.setEmojiColor(titleColor);
                }
            }
            if (subtitleView != null) {
                subtitleView.setTextColor(subtitleColor);
            }
            if (subtitleOutView != null) {
                subtitleOutView.setTextColor(subtitleColor);
            }
        }

    }

    /**
     * Draws the back icon, a crossfade from a replaced icon, and a close icon that rotates in
     * during action mode. Its glass backing is painted by the outer bar.
     */
    public class BackButtonView extends View implements FactorAnimator.FactorChangeListener {

        /**
         * closeAnimator (id 0) drives the close icon. replaceAnimator (id 1) starts at 1, meaning
         * no crossfade is running.
         */
        private final DownloadManager closeAnimator = new DownloadManager(0, this, CubicBezierInterpolator.EASE_OUT_QUINT, DURATION);
        private final FactorAnimator replaceAnimator = new FactorAnimator(1, this, CubicBezierInterpolator.EASE_OUT_QUINT, DURATION, 1f);
        private Drawable drawable, replacedDrawable;
        private final Drawable closeDrawable;

        public BackButtonView(Context context) {
            super(context);
            closeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ab_close).mutate();
            updateColors();
        }

        private void drawCentered(Canvas canvas, Drawable drawable, float cx, float cy, float a, float angle) {
            // Falls back to a 24dp square when the drawable has no intrinsic size. The alpha a
            // also drives a scale from 0.6 to 1 around the center.
            int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) w = h = dp(24);
            drawable.setBounds(0, 0, w, h);
            drawable.setAlpha((int) (0xFF * a));
            canvas.save();
            canvas.rotate(angle, cx, cy);
            float sc = lerp(.6f, 1f, a);
            canvas.scale(sc, sc, cx, cy);
            canvas.translate(cx - w / 2f, cy - h / 2f);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            final float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // During the first half of a replace, the old icon fades out; during the second half,
            // the new one fades in. Example: rf 0.25 draws the old icon at alpha 0.5 × (1 - f),
            // and rf 0.75 draws the new one at 0.5 × (1 - f). With no replaced icon, the new one
            // draws at full strength. The close icon turns from 90 degrees to upright as the main
            // icon turns away.
            final float f = closeAnimator.getFactor(), rf = replaceAnimator.getFactor();
            if (replacedDrawable != null && rf < .5f) {
                drawCentered(canvas, replacedDrawable, cx, cy, (1f - f) * (1f - rf * 2f), 0);
            } else if (drawable != null && f < 1) {
                drawCentered(canvas, drawable, cx, cy, (1f - f) * Math.min(1f, (rf - .5f) * 2f + (replacedDrawable == null ? 1f : 0f)), -90f * f);
            }
            if (f > 0) {
                drawCentered(canvas, closeDrawable, cx, cy, f, (1f - f) * 90f);
            }
        }

        @Override
        public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
            // Drops the old icon once the crossfade reaches its end.
            if (id == 1 && finalFactor == 1) {
                replacedDrawable = null;
            }
        }

        @Override
        public void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
            invalidate();
        }

        public void replaceDrawable(Drawable drawable) {
            // setDrawable resets the crossfade, so the old icon is stored after it and the
            // animation restarts from 0. Without a previous icon, or with animations off, the swap
            // is immediate.
            if (this.drawable != null && isAnimationsAllowed()) {
                Drawable oldDrawable = this.drawable;
                setDrawable(drawable);
                replacedDrawable = oldDrawable;
                replaceAnimator.setFactor(0f);
                replaceAnimator.animateTo(1f);
            } else {
                setDrawable(drawable);
            }
        }

        public void setActionMode(boolean actionMode, boolean animated) {
            // A BackDrawable rotates itself into its action-mode form. Other icons crossfade with
            // the close icon. With no icon, only entering action mode shows the close icon,
            // without animation.
            if (drawable == null) {
                if (actionMode) closeAnimator.animateTo(true, false);
            } else if (drawable instanceof BackDrawable) {
                ((BackDrawable) drawable).setRotation(actionMode ? 1f : 0f, animated);
            } else {
                closeAnimator.animateTo(actionMode, animated);
            }
        }

        @Override
        public void setAlpha(float alpha) {
            super.setAlpha(alpha);
            SimpleActionBar.this.invalidate();
        }

        public void setDrawable(Drawable drawable) {
            // Any running crossfade is abandoned. The old icon's callback is detached so it stops
            // invalidating this view. The close icon is reset unless action mode is showing.
            replaceAnimator.cancel();
            replaceAnimator.setFactor(1f);
            replacedDrawable = null;
            if (this.drawable != null) {
                this.drawable.setCallback(null);
            }
            this.drawable = drawable;
            if (drawable != null) {
                drawable.setCallback(this);
                if (!actionModeVisible) {
                    closeAnimator.animateTo(false, false);
                }
            }
            updateColors();
            invalidate();
        }

        @Override
        public void setTranslationX(float value) {
            super.setTranslationX(value);
            SimpleActionBar.this.invalidate();
        }

        public void updateColors() {
            // BackDrawable gets both normal and rotated colors, and MenuDrawable its icon color.
            // Any other icon and the close icon are tinted with a color filter.
            setBackground(Theme.createSelectorDrawable(itemsBackgroundColor, 1));
            if (drawable instanceof BackDrawable) {
                ((BackDrawable) drawable).setColor(itemsColor);
                ((BackDrawable) drawable).setRotatedColor(itemsActionModeColor);
            } else if (drawable instanceof MenuDrawable) {
                ((MenuDrawable) drawable).setIconColor(itemsColor);
            } else if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(itemsColor, PorterDuff.Mode.SRC_IN));
            }
            closeDrawable.setColorFilter(new PorterDuffColorFilter(itemsActionModeColor, PorterDuff.Mode.SRC_IN));
            invalidate();
        }

        @Override
        public boolean verifyDrawable(@NonNull Drawable who) {
            return who == drawable || who == replacedDrawable || super.verifyDrawable(who);
        }

    }

}
