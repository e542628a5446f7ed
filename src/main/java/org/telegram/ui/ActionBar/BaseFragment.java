package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;

import java.util.ArrayList;

/**
 * One screen of the program. It lives in an INavigationLayout's stack: the layout creates its
 * action bar and view, shows the top one, and tells it when it is created, resumed, paused and
 * destroyed.
 */
public abstract class BaseFragment {

    private static int lastClassGuid;

    protected View fragmentView;
    public ActionBar actionBar;
    protected INavigationLayout parentLayout;
    protected Bundle arguments;
    public int currentAccount;
    public int classGuid;
    public boolean isFinished;
    protected boolean finishing;
    protected boolean inPreviewMode;
    protected boolean fragmentBeginToShow;
    protected Dialog visibleDialog;
    protected boolean isPaused = true;
    private boolean removingFromStack;
    private BottomSheet parentSheet;

    /** How showAsSheet shows a fragment. */
    public static class BottomSheetParams {
        public boolean transitionFromLeft;
        public boolean allowNestedScroll = true;
        public Runnable onDismiss;
        public Runnable onOpenAnimationFinished;
        public Runnable onPreFinished;
    }

    public BaseFragment() {
        currentAccount = UserConfig.selectedAccount;
        classGuid = ++lastClassGuid;
    }

    public BaseFragment(Bundle args) {
        this();
        arguments = args;
    }

    /** Builds the fragment's content view; the layout shows it below the action bar. */
    public View createView(Context context) {
        return null;
    }

    /** Called when the fragment enters a stack; returning false keeps it out. */
    public boolean onFragmentCreate() {
        return true;
    }

    /** Called when the fragment leaves its stack for good. */
    public void onFragmentDestroy() {
        isFinished = true;
        if (lifecycleOwner != null) {
            lifecycleOwner.moveTo(androidx.lifecycle.Lifecycle.State.DESTROYED);
        }
        if (actionBar != null) {
            actionBar.setEnabled(false);
        }
    }

    public void onResume() {
        isPaused = false;
        if (lifecycleOwner != null) {
            lifecycleOwner.moveTo(androidx.lifecycle.Lifecycle.State.RESUMED);
        }
    }

    public void onPause() {
        if (actionBar != null) {
            actionBar.onPause();
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.moveTo(androidx.lifecycle.Lifecycle.State.STARTED);
        }
        isPaused = true;
        try {
            if (visibleDialog != null && visibleDialog.isShowing() && dismissDialogOnPause(visibleDialog)) {
                visibleDialog.dismiss();
                visibleDialog = null;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Whether the fragment is not resumed (not the shown one, or its activity is paused). */
    public boolean isPaused() {
        return isPaused;
    }

    public boolean dismissDialogOnPause(Dialog dialog) {
        return true;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public int getClassGuid() {
        return classGuid;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public boolean isInPreviewMode() {
        return inPreviewMode;
    }

    public boolean isRemovingFromStack() {
        return removingFromStack;
    }

    public void setRemovingFromStack(boolean value) {
        removingFromStack = value;
    }

    /** The action bar this fragment shows; subclasses may style or replace it. */
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = new ActionBar(context, getResourceProvider());
        actionBar.setBackgroundColor(getThemedColor(Theme.key_actionBarDefault));
        actionBar.setItemsBackgroundColor(getThemedColor(Theme.key_actionBarDefaultSelector), false);
        actionBar.setItemsBackgroundColor(getThemedColor(Theme.key_actionBarActionModeDefaultSelector), true);
        actionBar.setItemsColor(getThemedColor(Theme.key_actionBarDefaultIcon), false);
        actionBar.setItemsColor(getThemedColor(Theme.key_actionBarActionModeDefaultIcon), true);
        actionBar.setTitleColor(getThemedColor(Theme.key_actionBarDefaultTitle));
        return actionBar;
    }

    /** Attaches the fragment to a layout (or detaches it with null), making its action bar on first attach. */
    public void setParentLayout(INavigationLayout layout) {
        if (parentLayout == layout) {
            return;
        }
        parentLayout = layout;
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        if (actionBar != null && actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        if (parentLayout != null && parentLayout.getView() != null) {
            Context context = parentLayout.getView().getContext();
            if (actionBar != null && actionBar.getContext() != context) {
                actionBar = null;
                fragmentView = null;
            }
            if (actionBar == null && needActionBar()) {
                actionBar = createActionBar(context);
                if (actionBar != null) {
                    actionBar.parentFragment = this;
                }
            }
        }
    }

    public INavigationLayout getParentLayout() {
        return parentLayout;
    }

    public Activity getParentActivity() {
        if (parentLayout != null) {
            return parentLayout.getParentActivity();
        }
        return null;
    }

    public Context getContext() {
        return getParentActivity();
    }

    /** Drops the views, so that the next time the fragment is shown they are made anew. */
    public void clearViews() {
        if (fragmentView != null) {
            if (fragmentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
            fragmentView = null;
        }
        if (actionBar != null) {
            if (actionBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) actionBar.getParent()).removeView(actionBar);
            }
            actionBar = null;
        }
        parentLayout = null;
    }

    /** A home tab's page (setNewParentFragment) opens the fragment over the whole home, through its host. */
    public boolean presentFragment(BaseFragment fragment) {
        if (newParentFragment != null) {
            return newParentFragment.presentFragmentToParent(fragment);
        }
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        if (newParentFragment != null && !removeLast) {
            return newParentFragment.presentFragmentToParent(fragment);
        }
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    public boolean presentFragment(INavigationLayout.NavigationParams params) {
        return parentLayout != null && parentLayout.presentFragment(params);
    }

    public void finishFragment() {
        finishFragment(true);
    }

    /** Closes this fragment: the top one is closed by its layout, any other is taken out of the stack. */
    public void finishFragment(boolean animated) {
        if (isFinished || parentLayout == null) {
            return;
        }
        finishing = true;
        if (parentSheet != null && parentLayout.getFragmentStack().size() <= 1) {
            if (parentSheet.isShowing()) {
                parentSheet.dismiss();
            }
            return;
        }
        if (parentLayout.getLastFragment() == this) {
            parentLayout.closeLastFragment(animated);
        } else {
            removeSelfFromStack();
        }
    }

    public void removeSelfFromStack() {
        if (isFinished || parentLayout == null) {
            return;
        }
        parentLayout.removeFragmentFromStack(this);
    }

    public boolean onBackPressed() {
        return onBackPressed(true);
    }

    /** Whether back may close this fragment; a fragment that handles back itself returns false. */
    public boolean onBackPressed(boolean invoked) {
        return true;
    }

    public boolean canBeginSlide() {
        return true;
    }

    public void onTransitionAnimationStart(boolean isOpen, boolean backward) {
    }

    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
    }

    public void onBecomeFullyVisible() {
    }

    public void onBecomeFullyHidden() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The colour bindings that recolour this fragment when the theme changes. */
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        return new ArrayList<>();
    }

    public Theme.ResourcesProvider getResourceProvider() {
        return resourceProvider;
    }

    public int getThemedColor(int key) {
        return Theme.getColor(key, getResourceProvider());
    }

    /** Light status bar icons when the action bar is light. */
    public boolean isLightStatusBar() {
        int color = actionBar != null && actionBar.isActionModeShowed()
                ? getThemedColor(Theme.key_actionBarActionModeDefaultSelector)
                : getThemedColor(Theme.key_actionBarDefault);
        return computeLuminance(color) > 0.7f;
    }

    public int getNavigationBarColor() {
        return getThemedColor(Theme.key_windowBackgroundGray);
    }

    public void setNavigationBarColor(int color) {
        Activity activity = getParentActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    private static float computeLuminance(int color) {
        return (0.2126f * Color.red(color) + 0.7152f * Color.green(color) + 0.0722f * Color.blue(color)) / 255f;
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    public AccountInstance getAccountInstance() {
        return AccountInstance.getInstance(currentAccount);
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public Dialog showDialog(Dialog dialog) {
        return showDialog(dialog, null);
    }

    /** Shows the dialog as this fragment's only visible dialog (closing any other). */
    public Dialog showDialog(Dialog dialog, Dialog.OnDismissListener onDismissListener) {
        if (dialog == null || parentLayout == null || getParentActivity() == null || getParentActivity().isFinishing()) {
            return null;
        }
        try {
            if (visibleDialog != null) {
                visibleDialog.dismiss();
                visibleDialog = null;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        try {
            visibleDialog = dialog;
            visibleDialog.setCanceledOnTouchOutside(true);
            visibleDialog.setOnDismissListener(d -> {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(d);
                }
                onDialogDismiss((Dialog) d);
                if (d == visibleDialog) {
                    visibleDialog = null;
                }
            });
            visibleDialog.show();
            return visibleDialog;
        } catch (Exception e) {
            FileLog.e(e);
        }
        return null;
    }

    protected void onDialogDismiss(Dialog dialog) {
    }

    public Dialog getVisibleDialog() {
        return visibleDialog;
    }

    public void setVisibleDialog(Dialog dialog) {
        visibleDialog = dialog;
    }

    public void dismissCurrentDialog() {
        if (visibleDialog == null) {
            return;
        }
        try {
            visibleDialog.dismiss();
            visibleDialog = null;
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public BottomSheet showAsSheet(BaseFragment fragment) {
        return showAsSheet(fragment, new BottomSheetParams());
    }

    /**
     * Shows the fragment, with its own fragment stack, in a bottom sheet over this one. Closing
     * the sheet destroys that stack; finishing its only fragment closes the sheet.
     */
    public BottomSheet showAsSheet(BaseFragment fragment, BottomSheetParams params) {
        Activity activity = getParentActivity();
        if (activity == null || fragment == null) {
            return null;
        }
        ActionBarLayout layout = new ActionBarLayout(activity, false);
        BottomSheet sheet = new BottomSheet(activity, true, getResourceProvider());
        fragment.parentSheet = sheet;
        if (!layout.presentFragment(fragment)) {
            fragment.parentSheet = null;
            return null;
        }
        sheet.setCustomView(layout);
        sheet.setOnDismissListener(dialog -> {
            if (params != null && params.onPreFinished != null) {
                params.onPreFinished.run();
            }
            layout.removeAllFragments();
            sheetsStack.remove(sheet);
            if (params != null && params.onDismiss != null) {
                params.onDismiss.run();
            }
        });
        sheet.setOnShowListener(dialog -> {
            if (params != null && params.onOpenAnimationFinished != null) {
                params.onOpenAnimationFinished.run();
            }
        });
        sheetsStack.add(sheet);
        sheet.show();
        return sheet;
    }

    /** The glass toolbar of a fragment that uses one (see useSimpleActionBar); made by the fragment with its views. */
    protected SimpleActionBar simpleActionBar;

    /** True for a fragment that shows a SimpleActionBar over its content instead of the classic action bar. */
    public boolean useSimpleActionBar() {
        return false;
    }

    /** True for a fragment whose content runs under the status bar and its toolbar (edge to edge). */
    public boolean isSupportEdgeToEdge() {
        return false;
    }

    /** Tells the layout the fragment paints its own background, so none needs to be drawn behind it. */
    public void setHasOwnBackground(boolean hasOwnBackground) {
        this.hasOwnBackground = hasOwnBackground;
    }

    /** The list that scrolls under the SimpleActionBar's glass, or null. */
    public org.telegram.ui.Components.RecyclerListView getListViewForSimpleGlass() {
        return null;
    }

    /** The fragment paints its own background, so the layout gives its view none. */
    protected boolean hasOwnBackground;
    /** The fragment is see-through: the fragment below it stays visible while it is on top. */
    protected boolean isTransparent;

    public org.telegram.messenger.ContactsController getContactsController() {
        return getAccountInstance().getContactsController();
    }

    /**
     * Makes a fragment that was closed ready to be presented again: its views are dropped (made
     * anew on the next show) and it no longer counts as finished.
     */
    public void resetFragment() {
        if (isFinished) {
            clearViews();
            isFinished = false;
            finishing = false;
            lifecycleOwner = null;
        }
    }

    /** The fragment that shows this one inside its own layout (a home tab's host), or null. */
    protected BaseFragment newParentFragment;

    public void setNewParentFragment(BaseFragment parent) {
        newParentFragment = parent;
    }

    /**
     * Presents the fragment on the outer layout: through the host when this fragment is shown
     * inside another one's layout, else on its own layout.
     */
    public boolean presentFragmentToParent(BaseFragment fragment) {
        if (newParentFragment != null) {
            return newParentFragment.presentFragmentToParent(fragment);
        }
        return presentFragment(fragment);
    }

    /** True for the home screen, the root that holds the tabs. */
    public boolean isHome() {
        return false;
    }

    /** False for a fragment that shows no action bar; it then gets none when attached. */
    public boolean needActionBar() {
        return true;
    }

    /** Called while an open or close transition runs, progress from 0 to 1. */
    public void onTransitionAnimationProgress(boolean isOpen, float progress) {
    }

    /** The sheets shown over this fragment (showAsSheet), oldest first. */
    public ArrayList<BottomSheet> sheetsStack = new ArrayList<>();

    public boolean hasShownSheet() {
        for (BottomSheet sheet : sheetsStack) {
            if (sheet.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Closes the newest sheet that is showing. */
    public void closeSheet() {
        for (int i = sheetsStack.size() - 1; i >= 0; i--) {
            BottomSheet sheet = sheetsStack.get(i);
            if (sheet.isShowing()) {
                sheet.dismiss();
                return;
            }
        }
    }

    /** The story viewer opened over this fragment last, or null. */
    public org.telegram.ui.Stories.StoryViewer lastStoryViewer;

    public org.telegram.messenger.FileLoader getFileLoader() {
        return org.telegram.messenger.FileLoader.getInstance(currentAccount);
    }

    public org.telegram.messenger.MessagesStorage getMessagesStorage() {
        return org.telegram.messenger.MessagesStorage.getInstance(currentAccount);
    }

    /**
     * True for a screen shown as a page of another screen (a home tab): the screens it opens are
     * meant for the stack of the screen hosting it. Plain screens answer false.
     */
    public boolean needPresentFragmentToParent() {
        return false;
    }

    /**
     * The lifecycle and view-model store of this screen, for LiveData observers and view models
     * (ViewModelProvider(getLifecycleOwner())). It is started once made, resumed and paused with
     * the screen, and destroyed with it, which also clears its view models.
     */
    public static class FragmentLifecycleOwner implements androidx.lifecycle.LifecycleOwner, androidx.lifecycle.ViewModelStoreOwner {
        private final androidx.lifecycle.LifecycleRegistry registry = androidx.lifecycle.LifecycleRegistry.createUnsafe(this);
        private final androidx.lifecycle.ViewModelStore store = new androidx.lifecycle.ViewModelStore();

        void moveTo(androidx.lifecycle.Lifecycle.State state) {
            if (registry.getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED) {
                return;
            }
            registry.setCurrentState(state);
            if (state == androidx.lifecycle.Lifecycle.State.DESTROYED) {
                store.clear();
            }
        }

        @Override
        public androidx.lifecycle.Lifecycle getLifecycle() {
            return registry;
        }

        @Override
        public androidx.lifecycle.ViewModelStore getViewModelStore() {
            return store;
        }
    }

    private FragmentLifecycleOwner lifecycleOwner;

    public FragmentLifecycleOwner getLifecycleOwner() {
        if (lifecycleOwner == null) {
            lifecycleOwner = new FragmentLifecycleOwner();
            lifecycleOwner.moveTo(isPaused ? androidx.lifecycle.Lifecycle.State.STARTED : androidx.lifecycle.Lifecycle.State.RESUMED);
        }
        return lifecycleOwner;
    }

    /** The screen hosting this one as a tab page (see setNewParentFragment), null for a plain screen. */
    public BaseFragment getTabParet() {
        return newParentFragment;
    }

    /**
     * The system bars' insets (px) around the window, given to an edge-to-edge fragment
     * (isSupportEdgeToEdge) once its view is in the layout, so it can pad its content by them.
     */
    public void onInsets(int left, int top, int right, int bottom) {
    }

    /** Reads the window's system-bar insets once view is laid out and hands them to onInsets. */
    public void requestInsets(View view) {
        view.post(() -> {
            androidx.core.view.WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(view);
            if (insets != null) {
                onInsetsInternal(view, insets);
            } else {
                onInsets(0, 0, 0, 0);
            }
        });
    }

    /** True for a fragment whose content runs under the navigation bar, so it pads its bottom by the bar's height. */
    public boolean drawEdgeNavigationBar() {
        return false;
    }

    private BaseFragment parentFragment;

    /** The fragment that shows this one as a page of its own (a tab or pager page); null for a fragment on the stack. */
    public BaseFragment getParentFragment() {
        return parentFragment;
    }

    public void setParentFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /** The story viewer of this fragment, made on first use. */
    public org.telegram.ui.Stories.StoryViewer getOrCreateStoryViewer() {
        if (lastStoryViewer == null) {
            lastStoryViewer = new org.telegram.ui.Stories.StoryViewer(this);
        }
        return lastStoryViewer;
    }

    /** Dismisses every sheet shown over this fragment and forgets them. */
    public void clearSheets() {
        for (BottomSheet sheet : sheetsStack) {
            if (sheet.isShowing()) {
                sheet.dismiss();
            }
        }
        sheetsStack.clear();
    }

    /** Makes the fragment work for another account; only before its view is made, which is built for one account. */
    public void setCurrentAccount(int account) {
        if (fragmentView != null) {
            throw new IllegalStateException("the account is set before the view is made");
        }
        currentAccount = account;
    }

    /** Whether a swipe from the screen's edge may close this fragment (a full-screen pager says no). */
    public boolean isSwipeBackEnabled(android.view.MotionEvent event) {
        return true;
    }

    /** Whether this fragment is the top one of its navigation stack. */
    public boolean isLastFragment() {
        return parentLayout != null && parentLayout.getLastFragment() == this;
    }

    /** The sticker and media data of this fragment's account. */
    public org.telegram.messenger.MediaDataController getMediaDataController() {
        return org.telegram.messenger.MediaDataController.getInstance(currentAccount);
    }

    /** Whether the status bar keeps dark icons whatever the theme (a screen with its own light background). */
    public boolean hasForceLightStatusBar() {
        return false;
    }

    /** The fragment's own open/close transition, or null for the stack's default. */
    public android.animation.AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable callback) {
        return null;
    }

    /** The colours this fragment is drawn with; null for the app's theme. */
    public Theme.ResourcesProvider resourceProvider;

    /** The notification settings (mutes) of this fragment's account. */
    public org.telegram.messenger.NotificationsController getNotificationsController() {
        return org.telegram.messenger.NotificationsController.getInstance(currentAccount);
    }

    /** While this fragment is shown as a preview: a tap on it opens it as a full screen. */
    public boolean allowExpandPreviewByClick;

    /** Shows the fragment on top of this one as a preview (no menu): Back or finishPreviewFragment closes it. */
    public boolean presentFragmentAsPreview(BaseFragment fragment) {
        return parentLayout != null && parentLayout.presentFragmentAsPreviewWithMenu(fragment, null);
    }

    /** Shows the fragment as a preview with the menu under it. */
    public boolean presentFragmentAsPreviewWithMenu(BaseFragment fragment, android.view.View menu) {
        return parentLayout != null && parentLayout.presentFragmentAsPreviewWithMenu(fragment, menu);
    }

    /** Closes the preview this fragment opened, if one shows. */
    public void finishPreviewFragment() {
        if (parentLayout != null) {
            parentLayout.finishPreviewFragment();
        }
    }

    /** The window's insets as read for view (the keyboard's among them); hands the system bars' to onInsets. */
    public androidx.core.view.WindowInsetsCompat onInsetsInternal(View view, androidx.core.view.WindowInsetsCompat insets) {
        androidx.core.graphics.Insets bars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        onInsets(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /** Called when the theme changed, before the fragment's theme descriptions are applied again. */
    public void onThemeColorsChanged() {
    }

    /** Called when the screen starts leaving the stack (closing), to stop what it has moving. */
    public void onBeginSlide() {
    }
}
