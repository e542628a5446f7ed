/*
 * Data and storage settings: storage usage (CacheControlActivity), automatic media download for
 * mobile data, Wi-Fi and roaming (each row shows what downloads and opens DataAutoDownloadActivity
 * for its network), a reset of all three to their default presets, and the proxy settings.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.DownloadController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class DataSettingsActivity extends UniversalFragment {

    /** Network rows use ID_NETWORK + DataAutoDownloadActivity.NETWORK_*. */
    private static final int ID_NETWORK = 10;
    private static final int ID_RESET = 20;
    private static final int ID_PROXY = 30;
    private static final int ID_STORAGE = 40;
    /** Save to Gallery rows use ID_SAVE_TO_GALLERY + the kind of chat (0 private, 1 groups, 2 channels). */
    private static final int ID_SAVE_TO_GALLERY = 50;

    private static final int[] DEFAULT_PRESETS = {DownloadController.PRESET_MEDIUM, DownloadController.PRESET_HIGH, DownloadController.PRESET_LOW};

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new DataSettingsItemClickListener(this, context));
        return view;
    }

    /** The list's taps, routed here by DataSettingsItemClickListener. */
    public static void onDataSettingsItemClick(DataSettingsActivity activity, Context context, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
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
        return LocaleController.getString(R.string.DataSettings);
    }

    private boolean isDefault() {
        DownloadController controller = DownloadController.getInstance(currentAccount);
        for (int type = 0; type < DEFAULT_PRESETS.length; type++) {
            if (DataAutoDownloadActivity.getPresetNumber(controller, type) != DEFAULT_PRESETS[type]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        DownloadController controller = DownloadController.getInstance(currentAccount);
        items.add(UItem.asButton(ID_STORAGE, LocaleController.getString(R.string.StorageUsage)));
        items.add(UItem.asShadow(null));
        items.add(UItem.asHeader(LocaleController.getString(R.string.AutoDownloadMedia)));
        for (int type = 0; type < DEFAULT_PRESETS.length; type++) {
            UItem row = UItem.asButton(ID_NETWORK + type, DataAutoDownloadActivity.getNetworkTitle(type));
            row.subtext = DataAutoDownloadActivity.formatSummary(DataAutoDownloadActivity.getPreset(controller, type));
            items.add(row);
        }
        if (!isDefault()) {
            items.add(UItem.asButton(ID_RESET, LocaleController.getString(R.string.ResetAutomaticMediaDownload)));
        }
        items.add(UItem.asShadow(null));
        items.add(UItem.asHeader(LocaleController.getString(R.string.SaveToGallery)));
        int[] kinds = {R.string.NotificationsPrivateChats, R.string.NotificationsGroups, R.string.NotificationsChannels};
        for (int kind = 0; kind < kinds.length; kind++) {
            UItem row = UItem.asButton(ID_SAVE_TO_GALLERY + kind, LocaleController.getString(kinds[kind]));
            row.subtext = LocaleController.getString(SaveToGallerySettingsActivity.isTypeEnabled(currentAccount, kind) ? R.string.SaveToGalleryOn : R.string.SaveToGalleryOff);
            items.add(row);
        }
        items.add(UItem.asShadow(null));
        items.add(UItem.asHeader(LocaleController.getString(R.string.Proxy)));
        items.add(UItem.asButton(ID_PROXY, LocaleController.getString(R.string.ProxySettingsRow)));
        items.add(UItem.asShadow(null));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_STORAGE) {
            presentFragment(new CacheControlActivity());
        } else if (item.id == ID_PROXY) {
            presentFragment(new ProxyListActivity());
        } else if (item.id >= ID_SAVE_TO_GALLERY && item.id < ID_SAVE_TO_GALLERY + 3) {
            presentFragment(new SaveToGallerySettingsActivity(item.id - ID_SAVE_TO_GALLERY));
        } else if (item.id >= ID_NETWORK && item.id < ID_NETWORK + DEFAULT_PRESETS.length) {
            presentFragment(new DataAutoDownloadActivity(item.id - ID_NETWORK));
        } else if (item.id == ID_RESET && getParentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.ResetAutomaticMediaDownload));
            builder.setMessage(LocaleController.getString(R.string.ResetAutomaticMediaDownloadAlert));
            builder.setPositiveButton(LocaleController.getString(R.string.Reset), (dialog, which) -> {
                DownloadController controller = DownloadController.getInstance(currentAccount);
                for (int type = 0; type < DEFAULT_PRESETS.length; type++) {
                    int number = DEFAULT_PRESETS[type];
                    DownloadController.Preset preset = number == DownloadController.PRESET_LOW ? controller.lowPreset
                            : number == DownloadController.PRESET_MEDIUM ? controller.mediumPreset : controller.highPreset;
                    DataAutoDownloadActivity.savePreset(currentAccount, type, preset, number);
                }
                listView.adapter.update(true);
            });
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
            showDialog(builder.create());
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
