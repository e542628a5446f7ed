package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.DownloadController;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.ProxyRotationController;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Cells.MaxFileSizeCell;
import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The sliders of the cache, auto-download and proxy screens change and keep their settings; the
 * auto-download type sheet saves the ticked kinds of chat and the size limit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSlidersTest {

    /** Taps the screen's slider at the given stop (of count stops, 1000 px wide). */
    private static void tapStop(LaunchActivity activity, UniversalFragment screen, int stop, int count) {
        SlideChooseView slider = null;
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.view instanceof SlideChooseView) {
                slider = (SlideChooseView) item.view;
            }
        }
        if (slider.getParent() == null) {
            new FrameLayout(activity).addView(slider);
        }
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        slider.layout(0, 0, 1000, slider.getMeasuredHeight());
        float x = stop * 1000f / (count - 1);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void keepMediaSliderSavesPeriodAndOldFilesGo() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CacheControlActivity screen = new CacheControlActivity();
        activity.presentFragment(screen);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> screen.listView.adapter.getItemCount() > 2));
        assertEquals(CacheControlActivity.KEEP_MEDIA_FOREVER, CacheControlActivity.getKeepMediaDays());

        tapStop(activity, screen, 1, CacheControlActivity.KEEP_MEDIA_DAYS.length); // 1 week
        assertEquals(7, SharedConfig.getPreferences().getInt("keep_media", 0));

        File old = new File(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_IMAGE), "old.jpg");
        File fresh = new File(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_IMAGE), "fresh.jpg");
        for (File file : new File[]{old, fresh}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[10]);
            }
        }
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        CacheControlActivity again = new CacheControlActivity();
        activity.presentFragment(again);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> again.listView.adapter.getItemCount() > 2));
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void fileSizeSliderSetsMaxSizeAsCustomPreset() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DataAutoDownloadActivity screen = new DataAutoDownloadActivity(DataAutoDownloadActivity.NETWORK_MOBILE);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();

        tapStop(activity, screen, 4, DataAutoDownloadActivity.MAX_SIZES.length); // 100 MB
        DownloadController controller = DownloadController.getInstance(0);
        assertEquals(DownloadController.PRESET_CUSTOM, controller.currentMobilePreset);
        DownloadController.Preset preset = controller.getCurrentMobilePreset();
        assertEquals(100L * 1024 * 1024, preset.sizes[DownloadController.typeToIndex(DownloadController.AUTODOWNLOAD_TYPE_VIDEO)]);
        assertEquals(100L * 1024 * 1024, preset.sizes[DownloadController.typeToIndex(DownloadController.AUTODOWNLOAD_TYPE_DOCUMENT)]);
        assertEquals(preset.toString(), MessagesController.getMainSettings(0).getString("mobilePreset", null));
        // the controller outlives the test: give mobile data its default back
        DataAutoDownloadActivity.savePreset(0, DataAutoDownloadActivity.NETWORK_MOBILE, controller.mediumPreset, DownloadController.PRESET_MEDIUM);
    }

    @Test
    public void rotationSliderSetsTimeout() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedConfig.loadProxyList();
        SharedConfig.proxyList.clear();
        SharedConfig.proxyList.add(new SharedConfig.ProxyInfo("10.0.0.1", 1080, "", "", ""));
        SharedConfig.proxyList.add(new SharedConfig.ProxyInfo("10.0.0.2", 1080, "", "", ""));
        SharedConfig.getPreferences().edit().putBoolean("proxy_rotation_enabled", true).commit();
        ProxyListActivity screen = new ProxyListActivity();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        assertEquals(ProxyRotationController.ROTATION_TIMEOUT_MS, ProxyRotationController.getRotationTimeoutMs());

        tapStop(activity, screen, 3, ProxyListActivity.ROTATION_TIMEOUTS.length); // 30 s
        assertEquals(30_000, ProxyRotationController.getRotationTimeoutMs());
        SharedConfig.proxyList.clear();
    }

    @Test
    public void typeSheetSavesKindsAndSize() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DataAutoDownloadActivity screen = new DataAutoDownloadActivity(DataAutoDownloadActivity.NETWORK_WIFI);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        DownloadController controller = DownloadController.getInstance(0);
        int video = DownloadController.AUTODOWNLOAD_TYPE_VIDEO;
        int contacts = controller.getCurrentWiFiPreset().mask[0] & video;
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && "Videos".contentEquals(item.text)) {
                assertTrue(screen.onLongClick(item, null, i, 0, 0));
            }
        }
        BottomSheet sheet = (BottomSheet) screen.getVisibleDialog();
        View root = sheet.getWindow().getDecorView();
        ((View) SettingsScreensTestUtil.findText(root, "Channels").getParent()).performClick();
        SettingsScreensTestUtil.find(root, MaxFileSizeCell.class).setSize(50L * 1024 * 1024);
        SettingsScreensTestUtil.findText(root, "Save").performClick();
        SettingsScreensTestUtil.idle();

        DownloadController.Preset preset = controller.getCurrentWiFiPreset();
        assertEquals(DownloadController.PRESET_CUSTOM, controller.currentWifiPreset);
        assertEquals(0, preset.mask[3] & video);
        assertEquals(contacts, preset.mask[0] & video);
        assertEquals(50L * 1024 * 1024, preset.sizes[DownloadController.typeToIndex(video)]);
        assertEquals(preset.toString(), MessagesController.getMainSettings(0).getString("wifiPreset", null));
        assertFalse(sheet.isShowing());
        DataAutoDownloadActivity.savePreset(0, DataAutoDownloadActivity.NETWORK_WIFI, controller.highPreset, DownloadController.PRESET_HIGH);
    }
}
