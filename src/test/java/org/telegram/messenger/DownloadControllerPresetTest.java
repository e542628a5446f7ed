package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto-download presets: what the settings keep is what the controller reads back and applies. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerPresetTest {

    @Test
    public void customPresetSurvivesInSettingsAndDrivesTheMaskOnMobileData() {
        DownloadController controller = DownloadController.getInstance(2);
        DownloadController.Preset custom = new DownloadController.Preset(controller.lowPreset.toString(), controller.highPreset);
        assertEquals(controller.lowPreset, custom);
        // Videos in private chats only, up to the low preset's limit.
        custom.mask = new int[]{0, DownloadController.AUTODOWNLOAD_TYPE_VIDEO, 0, 0};
        MessagesController.getMainSettings(2).edit()
                .putString("mobilePreset", custom.toString())
                .putInt("currentMobilePreset", DownloadController.PRESET_CUSTOM)
                .commit();

        DownloadController reread = new DownloadController(2);
        assertEquals(custom, reread.getCurrentMobilePreset());
        assertNotEquals(reread.lowPreset, reread.getCurrentMobilePreset());
        assertEquals(DownloadController.AUTODOWNLOAD_TYPE_VIDEO, reread.autodownloadMask);

        // Choosing a built-in preset again gives the network that preset's values.
        reread.currentMobilePreset = DownloadController.PRESET_LOW;
        reread.checkAutodownloadSettings();
        assertEquals(reread.lowPreset.getTypesMask(), reread.autodownloadMask);
        assertEquals(reread.lowPreset, reread.mobilePreset);

        // A broken text falls back to the given defaults.
        assertEquals(reread.mediumPreset, new DownloadController.Preset("1_2_x", reread.mediumPreset));
    }
}
