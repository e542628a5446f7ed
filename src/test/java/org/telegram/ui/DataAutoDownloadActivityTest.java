package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.DownloadController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.Components.UItem;

/**
 * Turning videos off on Wi-Fi clears them for every kind of chat and keeps the result as the
 * custom preset; choosing Low afterwards follows the built-in low preset again.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAutoDownloadActivityTest {

    private static UItem row(DataAutoDownloadActivity screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && text.contentEquals(item.text)) {
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void videosSwitchMakesCustomPresetAndLowRestoresBuiltIn() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DataSettingsActivity data = new DataSettingsActivity();
        activity.presentFragment(data);
        SettingsScreensTestUtil.idle();
        DataSettingsActivity.onDataSettingsItemClick(data, activity, null, 4, 0, 0); // When connected on Wi-Fi
        SettingsScreensTestUtil.idle();
        DataAutoDownloadActivity screen = (DataAutoDownloadActivity) activity.getLastFragment();
        DownloadController controller = DownloadController.getInstance(0);
        assertTrue(row(screen, "Videos").checked);

        screen.onClick(row(screen, "Videos"), null, 0, 0, 0);
        assertEquals(DownloadController.PRESET_CUSTOM, controller.currentWifiPreset);
        for (int mask : controller.getCurrentWiFiPreset().mask) {
            assertEquals(0, mask & DownloadController.AUTODOWNLOAD_TYPE_VIDEO);
        }
        assertEquals(controller.wifiPreset.toString(), MessagesController.getMainSettings(0).getString("wifiPreset", null));
        assertEquals("Photos, Files", DataAutoDownloadActivity.formatSummary(controller.getCurrentWiFiPreset()));

        screen.onClick(row(screen, "Low"), null, 0, 0, 0);
        assertEquals(DownloadController.PRESET_LOW, MessagesController.getMainSettings(0).getInt("currentWifiPreset", -1));
        assertEquals(controller.lowPreset, controller.getCurrentWiFiPreset());
        // the controller outlives the test: give Wi-Fi its default back
        DataAutoDownloadActivity.savePreset(0, DataAutoDownloadActivity.NETWORK_WIFI, controller.highPreset, DownloadController.PRESET_HIGH);
    }
}
