/*
 * Adds a floating, in-window text selection toolbar to a text view: when a window view was given
 * or the view is attached, startActionMode builds a FloatingToolbar and FloatingActionMode instead
 * of the platform action mode. Callbacks first pass through wrapCallback, which chains the
 * optional afterCallback after the caller's callback, and then through CallbackWrapper, whose
 * destroy step tears down the toolbar and the pre-draw listener. The toolbar, listener and mode
 * are shared fields, and only one set lives at a time, because starting another mode finishes the
 * previous one and releases its toolbar. The pre-draw listener keeps the mode's position current
 * while the view moves.
 */
package com.lanmerex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmerex.view.FakeBoldTextView;

import org.telegram.ui.ActionBar.FloatingActionMode;
import org.telegram.ui.ActionBar.FloatingToolbar;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.QuoteSpan;

public class ActionModelCompatTextView extends FakeBoldTextView {
    /**
     * Anchor for the toolbar when set; it is preferred over attachedRootView.
     */
    public View windowView;
    public FloatingToolbar floatingToolbar;
    /**
     * Captured on attach and cleared on detach; when both this and windowView are null, the
     * platform action mode is used instead.
     */
    public View attachedRootView;
    /**
     * Current floating mode, or null; CallbackWrapper.onDestroyActionMode clears it.
     */
    public FloatingActionMode floatingActionMode;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Optional callback run after the caller's callback inside wrapCallback; the field is read at
     * each call, so replacing it also affects a mode that is already open.
     */
    public ActionMode.Callback afterCallback;
    /**
     * The Runnable is handed to each new FloatingToolbar, so changing the field later does not
     * reach a toolbar that already exists.
     */
    public Runnable premiumMenuLockClickListener;

    public ActionModelCompatTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Final callback given to FloatingActionMode: it forwards every call to delegate and, on
     * destroy, also drops the toolbar, the pre-draw listener and the mode field, so the next
     * startActionMode begins with nothing left over.
     */
    public class CallbackWrapper extends ActionMode.Callback2 {
        public final ActionMode.Callback delegate;

        public CallbackWrapper(ActionMode.Callback callback) {
            this.delegate = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return this.delegate.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return this.delegate.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return this.delegate.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The delegate runs first, while the toolbar and mode still exist.
            this.delegate.onDestroyActionMode(mode);

            ActionModelCompatTextView.this.releaseFloatingToolbar();
            ActionModelCompatTextView.this.floatingActionMode = null;
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            // Content-rect requests reach the delegate only when it implements Callback2;
            // otherwise the platform default rect is used.
            if (this.delegate instanceof ActionMode.Callback2)
                ((ActionMode.Callback2)this.delegate).onGetContentRect(mode, view, outRect);
            else super.onGetContentRect(mode, view, outRect);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedRootView = getRootView();
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        this.attachedRootView = null;
    }

    /**
     * Each part is released only when non-null and is then nulled, so a repeated call does
     * nothing.
     */
    public final void releaseFloatingToolbar() {
        if (this.floatingToolbar != null) {
            this.floatingToolbar.dismiss();
            this.floatingToolbar = null;
        }
        if (this.preDrawListener != null) {
            // Without removal, each new mode would register a further listener while the old one
            // stays registered.
            getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
            this.preDrawListener = null;
        }
    }

    public void setWindowView(View windowView) {
        this.windowView = windowView;
    }

    /**
     * Hook for subclasses, called after the callback has filled the menu and before the mode is
     * invalidated, so items can be added or changed.
     */
    public void onPrepareMenu(ActionMode mode, Menu menu) {
    }

    /**
     * Passed to the FloatingToolbar; subclasses may return a provider in place of null.
     */
    public Theme.ResourcesProvider getResourcesProvider() {
        return null;
    }

    /**
     * Style value handed to the FloatingToolbar constructor; subclasses may override it.
     */
    public int getActionModeStyle() {
        return 1;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if ((this.windowView != null || this.attachedRootView != null)) {
            // Any running mode is finished and the toolbar released before new ones are built, so
            // only one toolbar and one listener exist at a time.
            if (this.floatingActionMode != null) {
                this.floatingActionMode.finish();
            }
            releaseFloatingToolbar();
            this.floatingToolbar = new FloatingToolbar(getContext(), this.windowView != null ? this.windowView : this.attachedRootView, getActionModeStyle(),getResourcesProvider());
            this.floatingToolbar.setOnPremiumLockClick(premiumMenuLockClickListener);
            // hasNonQuoteSelection is passed as a method reference, so the toolbar evaluates it
            // when needed rather than once here.
            this.floatingToolbar.setQuoteShowVisible(this::hasNonQuoteSelection);
            this.floatingActionMode = new FloatingActionMode(getContext(), new CallbackWrapper(callback), this, this.floatingToolbar);
            // Runs before each frame to move the toolbar with the view; returning true lets that
            // frame draw.
            preDrawListener = () -> {
                if (floatingActionMode != null) {
                    floatingActionMode.updateViewLocationInWindow();
                }
                return true;
            };

            // The raw callback fills the menu of the new mode, then onPrepareMenu and invalidate
            // run, and only after that is the listener registered.
            callback.onCreateActionMode(this.floatingActionMode, this.floatingActionMode.getMenu());
            onPrepareMenu(this.floatingActionMode, this.floatingActionMode.getMenu());
            this.floatingActionMode.invalidate();
            getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
            invalidate();
            return this.floatingActionMode;
        } else {
            return super.startActionMode(callback);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (this.windowView != null || this.attachedRootView != null) {
            // With an anchor, the type is dropped and the call goes through the one-argument
            // overload, so the callback is wrapped twice: first by wrapCallback, then by
            // CallbackWrapper.
            return startActionMode(wrapCallback(callback));
        }

        // Without an anchor, the chained callback and the type go to the platform.
        return super.startActionMode(wrapCallback(callback), type);
    }

    /**
     * The body is empty and super is not called, so the superclass adds no items to the context
     * menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        // We use custom Android ActionMode
    }

    /**
     * Each step runs the original callback first, then afterCallback if set, and reports true if
     * either did; for example, original false and afterCallback true from onCreateActionMode gives
     * true.
     */
    public ActionMode.Callback wrapCallback(ActionMode.Callback original) {
        final var wrapper = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                boolean originalResult = original.onCreateActionMode(mode, menu);
                boolean afterResult = afterCallback != null && afterCallback.onCreateActionMode(mode, menu);
                return originalResult || afterResult;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                boolean originalResult = original.onPrepareActionMode(mode, menu);
                boolean afterResult = afterCallback != null && afterCallback.onPrepareActionMode(mode, menu);
                return originalResult || afterResult;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                try {
                    boolean originalResult = original.onActionItemClicked(mode, item);
                    boolean afterResult = afterCallback != null && afterCallback.onActionItemClicked(mode, item);
                    return originalResult || afterResult;
                } catch (Exception ignore) {
                    // Exceptions from the callbacks are swallowed and the click counts as handled
                    return true;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                original.onDestroyActionMode(mode);
                if (afterCallback != null) {
                    afterCallback.onDestroyActionMode(mode);
                }
            }
        };

        // The plain Callback is exposed as a Callback2 so that content-rect requests reach the
        // original when it supports them; afterCallback never receives them.
        return new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return wrapper.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return wrapper.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return wrapper.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                wrapper.onDestroyActionMode(mode);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                if (original instanceof ActionMode.Callback2) {
                    ((ActionMode.Callback2) original).onGetContentRect(mode, view, outRect);
                } else {
                    super.onGetContentRect(mode, view, outRect);
                }
            }
        };
    }

    /**
     * True only for a non-empty selection that overlaps no QuoteStyleSpan; for example, selecting
     * 3..8 while a quote span covers 5..12 returns false.
     */
    private boolean hasNonQuoteSelection() {
        // A collapsed caret, where start equals end, or a negative index counts as no selection.
        if (hasSelection() && getSelectionStart() >= 0 && getSelectionEnd() >= 0 && getSelectionStart() != getSelectionEnd()) {
            CharSequence text = getText();
            if (text == null) {
                return false;
            }

            var quoteSpans = ((Spanned) text).getSpans(getSelectionStart(), getSelectionEnd(), QuoteSpan.QuoteStyleSpan.class);

            return quoteSpans == null || quoteSpans.length == 0;
        }
        return false;
    }

    public void setAfterCallback(ActionMode.Callback afterCallback) {
        this.afterCallback = afterCallback;
    }

    public Runnable getOnPremiumMenuLockClickListener() {
        return premiumMenuLockClickListener;
    }

    public void setOnPremiumMenuLockClickListener(Runnable listener) {
        this.premiumMenuLockClickListener = listener;
    }
}
