package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.FileLoader;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;

import java.io.File;
import java.io.FileOutputStream;

/** Music and other documents in one folder are told apart; clearing with Music unticked keeps the music. */
@RunWith(RobolectricTestRunner.class)
public class CacheControlActivityTest {

    private static File write(int dir, String name, int bytes) throws Exception {
        File file = new File(FileLoader.checkDirectory(dir), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static int row(CacheControlActivity screen, String prefix) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && item.text.toString().startsWith(prefix)) {
                return i;
            }
        }
        throw new AssertionError("no row " + prefix);
    }

    @Test
    public void clearingKeepsUntickedMusic() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        File photo = write(FileLoader.MEDIA_DIR_IMAGE, "a.jpg", 1000);
        File song = write(FileLoader.MEDIA_DIR_DOCUMENT, "song.mp3", 500);
        File pdf = write(FileLoader.MEDIA_DIR_DOCUMENT, "doc.pdf", 300);
        File documents = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_DOCUMENT);
        assertEquals(500, CacheControlActivity.getDirectorySizePublic(documents, CacheControlActivity.FILES_MUSIC));
        assertEquals(300, CacheControlActivity.getDirectorySizePublic(documents, CacheControlActivity.FILES_DOCUMENTS));
        assertEquals(800, CacheControlActivity.getDirectorySizePublic(documents, CacheControlActivity.FILES_ALL));

        CacheControlActivity screen = new CacheControlActivity();
        activity.presentFragment(screen);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> screen.listView.adapter.getItemCount() > 2));
        CacheControlActivity.onListItemClick(screen, null, row(screen, "Music"), 0, 0);
        assertFalse(screen.listView.adapter.getItem(row(screen, "Music")).checked);
        CacheControlActivity.onItemClick(screen, null, row(screen, "Clear Cache"), 0, 0);
        ((AlertDialog) screen.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(SettingsScreensTestUtil.waitFor(() -> !photo.exists() && !pdf.exists() && screen.listView.adapter.getItemCount() > 2));
        assertTrue(song.exists());
    }
}
