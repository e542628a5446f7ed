package com.lanmerex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;

import app.tabs.ChatFolderTab;

/** The rows the settings, contacts and explore tabs are made of, and the chat action items. */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {

    @Test
    public void rowHidesAnEmptyDescriptionAndShowsTheArrowOnlyWhenAsked() {
        Context context = RuntimeEnvironment.getApplication();
        IconDescriptionItemView row = new IconDescriptionItemView(context);
        row.setItem("Download", "3 files", R.drawable.ic_lanmerex_read, true);
        assertEquals("Download", row.getBinding().itemName.getText().toString());
        assertEquals(View.VISIBLE, row.getBinding().itemDes.getVisibility());
        assertEquals(View.VISIBLE, row.getBinding().itemArrowRight.getVisibility());

        row.setItem("Cache", "", R.drawable.ic_lanmerex_read, false);
        assertEquals(View.GONE, row.getBinding().itemDes.getVisibility());
        assertEquals(View.GONE, row.getBinding().itemArrowRight.getVisibility());
    }

    @Test
    public void chatActionTakesOneFlagAndItsStateNamesIt() {
        ChatFolderTab read = new ChatFolderTab(2);
        read.setChecked(true);
        assertEquals("Read", ChatFolderTab.TabResolver.titleFor(read));
        read.setChecked(false);
        assertEquals("Unread", ChatFolderTab.TabResolver.titleFor(read));
        assertNull(ChatFolderTab.TabResolver.drawableFor(RuntimeEnvironment.getApplication(), new ChatFolderTab(1024)));
        // Two flags at once are no single action.
        assertThrows(RuntimeException.class, () -> new ChatFolderTab(6));
    }
}
