package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;
import com.lanmerex.contact.privacy.ContactPrivacySettingFragment;
import com.lanmerex.setting.LanmerexSettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;

/**
 * A signed-in start knows only the account's user id: LaunchActivity loads the own user (the
 * settings tab's card and its Saved Messages row need it) and the privacy rules (the contact
 * privacy page shows their summaries); the app config's profile banner ends the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnUserAtStartTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
    }

    private LaunchActivity start() {
        SignedInAccount.INSTANCE.logIn();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> "Alex".equals(UserConfig.getInstance(0).getCurrentUser().first_name)));
        return activity;
    }

    @Test
    public void settingsTabShowsOwnUserAndOpensSavedMessages() {
        start();
        Bundle args = new Bundle();
        args.putLong("user_id", UserConfig.getInstance(0).getClientUserId());
        LanmerexSettingFragment settings = new LanmerexSettingFragment(args);
        activity.presentFragment(settings);
        SettingsScreensTestUtil.idle();
        View root = settings.getFragmentView();
        assertNotNull(SettingsScreensTestUtil.findText(root, "@alexmorgan"));
        View row = SettingsScreensTestUtil.findText(root, "Saved Messages");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getLastFragment() instanceof ChatActivity);
        assertEquals(1001L, ((ChatActivity) activity.getLastFragment()).getDialogId());
        assertEquals("Saved Messages", activity.getLastFragment().getActionBar().getTitle());
    }

    @Test
    public void settingsTabShowsTheConfigsBannerAtItsEnd() throws Exception {
        backend.server.BackendServer.start();
        start();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> com.lanmerex.config.AppConfig.Companion.getInstance().getProfileBanners2() != null));
        Bundle args = new Bundle();
        args.putLong("user_id", UserConfig.getInstance(0).getClientUserId());
        LanmerexSettingFragment settings = new LanmerexSettingFragment(args);
        activity.presentFragment(settings);
        SettingsScreensTestUtil.idle();
        androidx.recyclerview.widget.RecyclerView list = SettingsScreensTestUtil.find(settings.getFragmentView(), androidx.recyclerview.widget.RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SettingsScreensTestUtil.idle();
        assertNotNull(SettingsScreensTestUtil.find(list, com.lanmerex.explore.view.BannerView.class));
    }

    @Test
    public void contactPrivacyShowsTheLoadedRules() {
        start();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !org.telegram.messenger.ContactsController.getInstance(0).getLoadingPrivacyInfo(6)));
        ContactPrivacySettingFragment privacy = new ContactPrivacySettingFragment();
        activity.presentFragment(privacy);
        SettingsScreensTestUtil.idle();
        assertNotNull(SettingsScreensTestUtil.findText(privacy.getFragmentView(), "My Contacts"));
    }
}
