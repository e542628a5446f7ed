/*
 * The proxy list: a switch that turns the chosen proxy on or off, the saved proxies (a tap
 * chooses one and turns the proxy on, a long press offers to delete it) and Add Proxy, which
 * opens ProxySettingsActivity. The list and the choice live in SharedConfig ("proxy_list",
 * "proxy_ip"..., "proxy_enabled"). With two or more proxies, a switch turns on rotation
 * (ProxyRotationController) and a slider sets how long a proxy gets to connect.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.ProxyRotationController;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class ProxyListActivity extends UniversalFragment {

    private static final int ID_USE_PROXY = 1;
    private static final int ID_ADD = 2;
    private static final int ID_ROTATION = 3;
    /** Proxy rows use ID_PROXY + their index in SharedConfig.proxyList. */
    private static final int ID_PROXY = 100;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        SharedConfig.loadProxyList();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.ProxySettings);
    }

    private static boolean enabled() {
        return SharedConfig.getPreferences().getBoolean("proxy_enabled", false);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asCheck(ID_USE_PROXY, LocaleController.getString(R.string.UseProxySettings)).setChecked(SharedConfig.isProxyEnabled()));
        items.add(UItem.asShadow(null));
        items.add(UItem.asHeader(LocaleController.getString(R.string.ProxyConnections)));
        for (int i = 0; i < SharedConfig.proxyList.size(); i++) {
            SharedConfig.ProxyInfo info = SharedConfig.proxyList.get(i);
            boolean current = info == SharedConfig.currentProxy;
            UItem row = UItem.asRadio(ID_PROXY + i, info.settings.address + ":" + info.settings.port).setChecked(current && enabled());
            items.add(row);
        }
        items.add(UItem.asButton(ID_ADD, LocaleController.getString(R.string.AddProxy)));
        items.add(UItem.asShadow(LocaleController.getString(R.string.ProxyListInfo)));
        if (SharedConfig.proxyList.size() > 1) {
            boolean rotation = SharedConfig.getPreferences().getBoolean("proxy_rotation_enabled", false);
            items.add(UItem.asCheck(ID_ROTATION, LocaleController.getString(R.string.ProxyRotation)).setChecked(rotation));
            if (rotation) {
                items.add(UItem.asHeader(LocaleController.getString(R.string.ProxyRotationTimeout)));
                items.add(UItem.asCustom(getRotationSlider()));
            }
            items.add(UItem.asShadow(LocaleController.getString(R.string.ProxyRotationTimeoutInfo)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_USE_PROXY) {
            if (SharedConfig.currentProxy == null) {
                presentFragment(new ProxySettingsActivity());
                return;
            }
            SharedConfig.getPreferences().edit().putBoolean("proxy_enabled", !enabled()).apply();
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.proxySettingsChanged);
        } else if (item.id == ID_ROTATION) {
            boolean rotation = SharedConfig.getPreferences().getBoolean("proxy_rotation_enabled", false);
            SharedConfig.getPreferences().edit().putBoolean("proxy_rotation_enabled", !rotation).apply();
        } else if (item.id == ID_ADD) {
            presentFragment(new ProxySettingsActivity());
            return;
        } else if (item.id >= ID_PROXY && item.id - ID_PROXY < SharedConfig.proxyList.size()) {
            SharedConfig.currentProxy = SharedConfig.proxyList.get(item.id - ID_PROXY);
            SharedConfig.saveProxyList();
            SharedConfig.getPreferences().edit().putBoolean("proxy_enabled", true).apply();
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.proxySettingsChanged);
        } else {
            return;
        }
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        if (item.id < ID_PROXY || item.id - ID_PROXY >= SharedConfig.proxyList.size() || getParentActivity() == null) {
            return false;
        }
        SharedConfig.ProxyInfo info = SharedConfig.proxyList.get(item.id - ID_PROXY);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.DeleteProxyTitle));
        builder.setMessage(info.settings.address + ":" + info.settings.port);
        builder.setPositiveButton(LocaleController.getString(R.string.Delete), (dialog, which) -> {
            SharedConfig.proxyList.remove(info);
            if (SharedConfig.currentProxy == info) {
                SharedConfig.currentProxy = null;
                SharedConfig.getPreferences().edit().putBoolean("proxy_enabled", false).apply();
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.proxySettingsChanged);
            }
            SharedConfig.saveProxyList();
            listView.adapter.update(true);
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        SessionsActivity.showRedDialog(this, builder);
        return true;
    }

    /** The rotation timeout's stops, in seconds ("proxy_rotation_timeout"). */
    public static final int[] ROTATION_TIMEOUTS = {5, 10, 15, 30};

    private SlideChooseView rotationSlider;

    private SlideChooseView getRotationSlider() {
        if (rotationSlider == null) {
            rotationSlider = new SlideChooseView(getParentActivity());
            rotationSlider.setCallback(new ProxyOptionSlideCallback());
        }
        long current = ProxyRotationController.getRotationTimeoutMs() / 1000;
        int selected = 0;
        String[] labels = new String[ROTATION_TIMEOUTS.length];
        for (int i = 0; i < ROTATION_TIMEOUTS.length; i++) {
            labels[i] = LocaleController.formatString(R.string.ProxyRotationSeconds, ROTATION_TIMEOUTS[i]);
            if (ROTATION_TIMEOUTS[i] <= current) {
                selected = i;
            }
        }
        rotationSlider.setOptions(selected, labels);
        return rotationSlider;
    }

    public static class ListAdapter {

        /** The rotation-timeout slider (ProxyOptionSlideCallback): keeps the chosen stop's seconds. */
        public static void onSlideOptionSelected(int index) {
            if (index >= 0 && index < ROTATION_TIMEOUTS.length) {
                SharedConfig.getPreferences().edit().putInt("proxy_rotation_timeout", ROTATION_TIMEOUTS[index]).apply();
            }
        }

        /** The same slider's hook in ProxyOptionCallback. */
        public static void onRotationOptionSelected(int index) {
            onSlideOptionSelected(index);
        }
    }
}
