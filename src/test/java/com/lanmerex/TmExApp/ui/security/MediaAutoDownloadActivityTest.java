package com.lanmerex.TmExApp.ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.DownloadController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.Cells.NotificationsCheckCell;
import org.telegram.ui.LaunchActivity;

/** A tap on the switch of an auto-download row changes that network's preset and keeps it as custom. */
@RunWith(RobolectricTestRunner.class)
public class MediaAutoDownloadActivityTest {

    @Test
    public void switchTapOnWifiVideosTurnsVideosOffAndSavesCustomPreset() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MediaAutoDownloadActivity screen = new MediaAutoDownloadActivity();
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        screen.recyclerView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 1080, 4000);
        NotificationsCheckCell cell = (NotificationsCheckCell) screen.layoutManager.findViewByPosition(7);
        assertTrue(cell.isChecked());
        MediaAutoDownloadActivity.handleCellTouch(screen, cell, 7, cell.getMeasuredWidth() - 10, 10);

        DownloadController controller = DownloadController.getInstance(screen.getCurrentAccount());
        assertFalse(cell.isChecked());
        assertEquals(DownloadController.PRESET_CUSTOM, controller.currentWifiPreset);
        for (int m : controller.getCurrentWiFiPreset().mask) {
            assertEquals(0, m & DownloadController.AUTODOWNLOAD_TYPE_VIDEO);
        }
        assertEquals(controller.getCurrentWiFiPreset().toString(),
                MessagesController.getMainSettings(screen.getCurrentAccount()).getString("wifiPreset", null));
    }

    @Test
    public void switchTapOnWifiRowStartsFromTheWifiPreset() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MediaAutoDownloadActivity screen = new MediaAutoDownloadActivity();
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        screen.recyclerView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 1080, 4000);
        NotificationsCheckCell cell = (NotificationsCheckCell) screen.layoutManager.findViewByPosition(7);
        MediaAutoDownloadActivity.handleCellTouch(screen, cell, 7, cell.getMeasuredWidth() - 10, 10);

        // Wi-Fi is on the high preset (mobile on medium): only videos go, the rest stays high
        DownloadController controller = DownloadController.getInstance(screen.getCurrentAccount());
        for (int i = 0; i < controller.highPreset.mask.length; i++) {
            assertEquals(controller.highPreset.mask[i] & ~DownloadController.AUTODOWNLOAD_TYPE_VIDEO, controller.getCurrentWiFiPreset().mask[i]);
        }
    }
}
