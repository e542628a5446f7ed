package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;

/**
 * A proxy added with a valid server and port is kept, chosen and turned on (a bad port is refused),
 * and the list's switch turns it off again; saving, the switch, a tap on a proxy and deleting the
 * chosen one tell the connection layer (proxySettingsChanged).
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyListActivityTest {

    @Test
    public void addedProxyIsSavedChosenAndSwitchable() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ProxyListActivity list = new ProxyListActivity();
        activity.presentFragment(list);
        SettingsScreensTestUtil.idle();
        int before = SharedConfig.proxyList.size();
        int[] posted = {0};
        NotificationCenter.getGlobalInstance().addObserver((id, account, args) -> posted[0]++, NotificationCenter.proxySettingsChanged);
        list.onClick(list.listView.adapter.getItem(list.listView.adapter.getItemCount() - 2), null, 0, 0, 0); // Add Proxy
        SettingsScreensTestUtil.idle();
        ProxySettingsActivity add = (ProxySettingsActivity) activity.getLastFragment();
        android.view.ViewGroup form = (android.view.ViewGroup) add.getFragmentView();
        ((EditText) form.getChildAt(0)).setText("10.1.2.3");
        ((EditText) form.getChildAt(1)).setText("99999");
        SettingsScreensTestUtil.findText(form, "Save").performClick();
        assertEquals(before, SharedConfig.proxyList.size());
        ((EditText) form.getChildAt(1)).setText("1080");
        SettingsScreensTestUtil.findText(form, "Save").performClick();
        SettingsScreensTestUtil.idle();

        assertEquals(before + 1, SharedConfig.proxyList.size());
        assertTrue(SharedConfig.isProxyEnabled());
        assertEquals("10.1.2.3", SharedConfig.getPreferences().getString("proxy_ip", null));
        assertTrue(SharedConfig.getPreferences().getString("proxy_list", "").contains("10.1.2.3"));
        assertEquals(1, posted[0]);

        assertEquals(list, activity.getLastFragment());
        list.onClick(list.listView.adapter.getItem(0), null, 0, 0, 0); // Use Proxy
        assertFalse(SharedConfig.isProxyEnabled());
        list.onClick(list.listView.adapter.getItem(0), null, 0, 0, 0);
        list.onLongClick(list.listView.adapter.getItem(3 + before), null, 0, 0, 0); // the proxy's row, then Delete
        ((org.telegram.ui.ActionBar.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(SharedConfig.isProxyEnabled());
        assertEquals(4, posted[0]);
    }

    @Test
    public void useProxySwitchPostsProxySettingsChanged() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedConfig.loadProxyList();
        SharedConfig.currentProxy = new SharedConfig.ProxyInfo("10.1.2.3", 1080, "", "", "");
        SharedConfig.proxyList.add(SharedConfig.currentProxy);
        ProxyListActivity list = new ProxyListActivity();
        activity.presentFragment(list);
        SettingsScreensTestUtil.idle();
        int[] posted = {0};
        NotificationCenter.getGlobalInstance().addObserver((id, account, args) -> posted[0]++, NotificationCenter.proxySettingsChanged);
        list.onClick(list.listView.adapter.getItem(0), null, 0, 0, 0); // Use Proxy
        assertTrue(SharedConfig.isProxyEnabled());
        assertEquals(1, posted[0]);
        SharedConfig.proxyList.remove(SharedConfig.currentProxy); // statics outlive the test
    }

    @Test
    public void tappedProxyPostsProxySettingsChanged() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedConfig.loadProxyList();
        SharedConfig.proxyList.add(0, new SharedConfig.ProxyInfo("10.4.5.6", 1080, "", "", ""));
        ProxyListActivity list = new ProxyListActivity();
        activity.presentFragment(list);
        SettingsScreensTestUtil.idle();
        int[] posted = {0};
        NotificationCenter.getGlobalInstance().addObserver((id, account, args) -> posted[0]++, NotificationCenter.proxySettingsChanged);
        list.onClick(list.listView.adapter.getItem(3), null, 0, 0, 0); // the proxy's row
        assertEquals("10.4.5.6", SharedConfig.currentProxy.settings.address);
        assertEquals(1, posted[0]);
        SharedConfig.proxyList.remove(SharedConfig.currentProxy);
    }
}
