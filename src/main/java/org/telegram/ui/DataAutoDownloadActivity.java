/*
 * Automatic media download on one kind of network (0 mobile data, 1 Wi-Fi, 2 roaming): the
 * built-in preset it follows (low, medium, high, or custom after an edit), and which media types
 * download by themselves. A type switch sets or clears that type for every kind of chat and keeps
 * the result as the network's custom preset. Everything is stored in the account's main settings
 * ("mobilePreset"/"currentMobilePreset", ...) and DownloadController recomputes what downloads.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.telegram.messenger.DownloadController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class DataAutoDownloadActivity extends UniversalFragment {

    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_ROAMING = 2;

    /** Preset rows use ID_PRESET + DownloadController.PRESET_*, type rows ID_TYPE + the type bit. */
    private static final int ID_PRESET = 10;
    private static final int ID_TYPE = 100;

    private static final int[] TYPES = {
            DownloadController.AUTODOWNLOAD_TYPE_PHOTO,
            DownloadController.AUTODOWNLOAD_TYPE_VIDEO,
            DownloadController.AUTODOWNLOAD_TYPE_DOCUMENT,
    };

    private final int currentType;

    public DataAutoDownloadActivity(int type) {
        currentType = type;
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new DataAutoDownloadItemClickListener(this));
        return view;
    }

    /** The list's taps, routed here by DataAutoDownloadItemClickListener. */
    public static void onAutoDownloadItemClick(DataAutoDownloadActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    public static String getNetworkTitle(int type) {
        switch (type) {
            case NETWORK_WIFI:
                return LocaleController.getString(R.string.AutoDownloadOnWiFiData);
            case NETWORK_ROAMING:
                return LocaleController.getString(R.string.AutoDownloadOnRoamingData);
            case NETWORK_MOBILE:
            default:
                return LocaleController.getString(R.string.AutoDownloadOnMobileData);
        }
    }

    /** The network's preset (mask and sizes) as it applies now. */
    public static DownloadController.Preset getPreset(DownloadController controller, int type) {
        switch (type) {
            case NETWORK_WIFI:
                return controller.getCurrentWiFiPreset();
            case NETWORK_ROAMING:
                return controller.getCurrentRoamingPreset();
            case NETWORK_MOBILE:
            default:
                return controller.getCurrentMobilePreset();
        }
    }

    /** Which built-in preset the network follows (DownloadController.PRESET_*). */
    public static int getPresetNumber(DownloadController controller, int type) {
        switch (type) {
            case NETWORK_WIFI:
                return controller.currentWifiPreset;
            case NETWORK_ROAMING:
                return controller.currentRoamingPreset;
            case NETWORK_MOBILE:
            default:
                return controller.currentMobilePreset;
        }
    }

    /** Stores the network's preset values and which preset it follows, and applies them. */
    public static void savePreset(int account, int type, DownloadController.Preset preset, int number) {
        DownloadController controller = DownloadController.getInstance(account);
        String key = type == NETWORK_WIFI ? "wifiPreset" : type == NETWORK_ROAMING ? "roamingPreset" : "mobilePreset";
        String currentKey = type == NETWORK_WIFI ? "currentWifiPreset" : type == NETWORK_ROAMING ? "currentRoamingPreset" : "currentMobilePreset";
        if (type == NETWORK_WIFI) {
            controller.currentWifiPreset = number;
            controller.wifiPreset.set(preset);
        } else if (type == NETWORK_ROAMING) {
            controller.currentRoamingPreset = number;
            controller.roamingPreset.set(preset);
        } else {
            controller.currentMobilePreset = number;
            controller.mobilePreset.set(preset);
        }
        SharedPreferences.Editor editor = MessagesController.getMainSettings(account).edit();
        editor.putString(key, preset.toString());
        editor.putInt(currentKey, number);
        editor.commit();
        controller.checkAutodownloadSettings();
    }

    private static boolean hasType(DownloadController.Preset preset, int type) {
        for (int mask : preset.mask) {
            if ((mask & type) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The media types the preset downloads (in any kind of chat), such as "Photos, Videos", or Off. */
    public static String formatSummary(DownloadController.Preset preset) {
        StringBuilder builder = new StringBuilder();
        for (int type : TYPES) {
            if (hasType(preset, type)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(getTypeTitle(type));
            }
        }
        return builder.length() == 0 ? LocaleController.getString(R.string.AutoDownloadOff) : builder.toString();
    }

    private static String getTypeTitle(int type) {
        if (type == DownloadController.AUTODOWNLOAD_TYPE_VIDEO) {
            return LocaleController.getString(R.string.AutoDownloadVideos);
        } else if (type == DownloadController.AUTODOWNLOAD_TYPE_DOCUMENT) {
            return LocaleController.getString(R.string.AutoDownloadFiles);
        }
        return LocaleController.getString(R.string.AutoDownloadPhotos);
    }

    @Override
    public CharSequence getTitle() {
        return getNetworkTitle(currentType);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        DownloadController controller = DownloadController.getInstance(currentAccount);
        int number = getPresetNumber(controller, currentType);
        DownloadController.Preset preset = getPreset(controller, currentType);
        items.add(UItem.asHeader(LocaleController.getString(R.string.AutoDownloadPreset)));
        items.add(UItem.asRadio(ID_PRESET + DownloadController.PRESET_LOW, LocaleController.getString(R.string.AutoDownloadLow))
                .setChecked(number == DownloadController.PRESET_LOW));
        items.add(UItem.asRadio(ID_PRESET + DownloadController.PRESET_MEDIUM, LocaleController.getString(R.string.AutoDownloadMedium))
                .setChecked(number == DownloadController.PRESET_MEDIUM));
        items.add(UItem.asRadio(ID_PRESET + DownloadController.PRESET_HIGH, LocaleController.getString(R.string.AutoDownloadHigh))
                .setChecked(number == DownloadController.PRESET_HIGH));
        if (number == DownloadController.PRESET_CUSTOM) {
            items.add(UItem.asRadio(ID_PRESET + DownloadController.PRESET_CUSTOM, LocaleController.getString(R.string.AutoDownloadCustom))
                    .setChecked(true));
        }
        items.add(UItem.asShadow(null));
        items.add(UItem.asHeader(LocaleController.getString(R.string.AutoDownloadTypes)));
        for (int type : TYPES) {
            items.add(UItem.asCheck(ID_TYPE + type, getTypeTitle(type)).setChecked(hasType(preset, type)));
        }
        items.add(UItem.asShadow(LocaleController.getString(R.string.AutoDownloadAudioInfo)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        DownloadController controller = DownloadController.getInstance(currentAccount);
        if (item.id >= ID_TYPE) {
            int type = item.id - ID_TYPE;
            DownloadController.Preset preset = getPreset(controller, currentType);
            boolean on = !hasType(preset, type);
            for (int i = 0; i < preset.mask.length; i++) {
                preset.mask[i] = on ? preset.mask[i] | type : preset.mask[i] & ~type;
            }
            savePreset(currentAccount, currentType, preset, DownloadController.PRESET_CUSTOM);
        } else if (item.id >= ID_PRESET && item.id < ID_PRESET + DownloadController.PRESET_CUSTOM) {
            int number = item.id - ID_PRESET;
            DownloadController.Preset preset = number == DownloadController.PRESET_LOW ? controller.lowPreset
                    : number == DownloadController.PRESET_MEDIUM ? controller.mediumPreset : controller.highPreset;
            savePreset(currentAccount, currentType, preset, number);
        } else {
            return;
        }
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
