package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.Components.StickersAlert;

/** A sticker set's link opens the set in a StickersAlert; a name the server does not know shows an error and no sheet stays. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StickerSetLinkTest {

    @Test
    public void addStickersLinkShowsSetOrError() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/addstickers/HelloFriends")));
        assertTrue(SettingsScreensTestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StickersAlert
                && SettingsScreensTestUtil.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3 stickers") != null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        assertNotNull(SettingsScreensTestUtil.findText(root, "Hello Friends"));
        assertNotNull(SettingsScreensTestUtil.findText(root, "\uD83D\uDC4B"));
        SettingsScreensTestUtil.findText(root, "Close").performClick();
        SettingsScreensTestUtil.idle();
        assertFalse(sheet.isShowing());

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://addstickers?set=NoSuchSet42")));
        View activityRoot = activity.getWindow().getDecorView();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(activityRoot, "Sticker set not found.") != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.getActionBarLayout().removeAllFragments();
    }

    /** Add on a set the account lacks installs it (messages.installStickerSet), closes the sheet and says so; the set then offers no Add. */
    @Test
    public void addButtonInstallsTheSet() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/addstickers/SpaceTrip")));
        assertTrue(SettingsScreensTestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StickersAlert
                && SettingsScreensTestUtil.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add 2 stickers") != null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        SettingsScreensTestUtil.findText(sheet.getWindow().getDecorView(), "Add 2 stickers").performClick();
        View activityRoot = activity.getWindow().getDecorView();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(activityRoot, "Space Trip added to your stickers.") != null));
        assertFalse(sheet.isShowing());
        assertTrue(MediaDataController.getInstance(UserConfig.selectedAccount).isStickerPackInstalled(7003));

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/addstickers/SpaceTrip")));
        assertTrue(SettingsScreensTestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != sheet
                && SettingsScreensTestUtil.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2 stickers") != null));
        assertNull(SettingsScreensTestUtil.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add 2 stickers"));
        ShadowDialog.getLatestDialog().dismiss();
        activity.getActionBarLayout().removeAllFragments();
    }
}
