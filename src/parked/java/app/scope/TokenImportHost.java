/*
 * Contract for the activity that hosts navigation, covering fragment stacks and presentation,
 * system bar colors, dialogs, the passcode overlay, permissions and account switching.
 * TokenImporter reads the three navigation layouts for theme refreshes and uses getLastFragment
 * for error bulletins. It uses presentFragment to open chats, and it calls
 * importNoPaidMessagesToken and openNoPaidMessagesChat to continue a token import. TokenImporter
 * invokes these from UI-thread callbacks, so implementations receive them on that thread.
 */
package app.scope;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.arch.core.util.Function;

import java.util.ArrayList;

import app.ui2.GuideView;

import org.telegram.messenger.GenericProvider;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.messenger.utils.WindowVisibilityManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheetTabs;
import org.telegram.ui.ActionBar.BottomSheetTabsOverlay;
import org.telegram.ui.ActionBar.DrawerLayoutContainer;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.Components.FireworksOverlay;
import org.telegram.ui.Components.PasscodeView;
import org.telegram.ui.OrientationController;

public interface TokenImportHost {

    /**
     * TokenImporter.refreshThemeColors reads this layout and the next two. Any of them may be null
     * or not an ActionBarLayout, and that method skips such values.
     */
    INavigationLayout getActionBarLayout();

    INavigationLayout getLayersActionBarLayout();

    INavigationLayout getRightActionBarLayout();

    /**
     * May return null; TokenImporter checks for null before building an error bulletin on the
     * result.
     */
    BaseFragment getLastFragment();

    BaseFragment getSafeLastFragment();

    Activity getActivity();

    Dialog getVisibleDialog();

    boolean isActive();

    boolean isActivityResumed();

    boolean isLightNavigationBar();

    int getNavigationBarColor();

    WindowVisibilityManager.Controller getActivityVisibilityController(boolean ensure);

    /**
     * TokenImporter.openNoPaidChatWithUser pushes its new ChatActivity through this before
     * scheduling the result bulletin.
     */
    void presentFragment(BaseFragment fragment);

    boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation);

    void setNavigateToPremiumBot(boolean premium);

    void setNavigateToPremiumGiftCallback(Runnable callback);

    void showBulletin(Function setup);

    void showGuide(Object thiz, View anchor, String text, GuideView.GuideConfig config);

    void hideGuide(Object thiz);

    /**
     * Called from both import flows with a progress that is still running. TokenImporter does not
     * end it on this path, so the implementation has to.
     */
    void importNoPaidMessagesToken(int currentAccount, TLRPC.User user, String noPaidMessagesToken, Browser.Progress progress);

    /**
     * error is null when the chat opens for the own user or after a successful import. It carries
     * the server error when the import request failed.
     */
    void openNoPaidMessagesChat(int currentAccount, long userId, TLRPC.TL_error error);

    void switchToAccount(int account, boolean removeAll);

    void switchToAccount(int account, boolean removeAll, GenericProvider onFinish);

    void checkSystemBarColors(boolean status, boolean navigation, boolean force);

    void animateNavigationBarColor(int color);

    void setNavigationBarColor(int color);

    ArrayList getSheetFragmentsStack();

    void notifyThemeColorsChanged();

    void rebuildAllFragments(boolean last);

    void onNewIntent(Intent intent, Browser.Progress progress);

    void openMessage(long dialogId, int messageId, String query, Browser.Progress progress, int threadId, int offset, Integer extra, byte[] data);

    void dismissAllWeb();

    int getCurrentAccount();

    void checkFreeDiscSpaceStatic(int days);

    FireworksOverlay getFireworksOverlay();

    OrientationController getOrientationController();

    BottomSheetTabs getBottomSheetTabs();

    BottomSheetTabsOverlay getBottomSheetTabsOverlay();

    DrawerLayoutContainer getDrawerLayoutContainer();

    FrameLayout getMainContainerFrameLayout();

    void addOverlayPasscodeView(PasscodeView passcodeView);

    void removeOverlayPasscodeView(PasscodeView passcodeView);

    void addOnUserLeaveHintListener(Runnable runnable);

    void removeOnUserLeaveHintListener(Runnable runnable);

    void startActivityForResult(Intent intent, int requestCode);

    void whenWebviewShareAPIDone(Utilities.Callback sharingDialogProgressCallback);

    void makeRipple(float x, float y, float intensity);

    int checkSelfPermission(String permission);

    void requestPermissions(String[] permissions, int requestCode);

    boolean allowShowFingerprintDialog(PasscodeView passcodeView);

    void showPasscodeActivity(boolean animated, boolean lock, int checkCurrentAccount, int notificationAccount, Runnable onMigrationFinished, Runnable callback);

    void clearFragments();

    int getMainFragmentsCount();
}
