/*
 * Automatic media download on one kind of network (0 mobile data, 1 Wi-Fi, 2 roaming): the
 * built-in preset it follows (low, medium, high, or custom after an edit), and which media types
 * download by themselves. A type switch sets or clears that type for every kind of chat and keeps
 * the result as the network's custom preset. Everything is stored in the account's main settings
 * ("mobilePreset"/"currentMobilePreset", ...) and DownloadController recomputes what downloads.
 * A slider sets the largest video and file that downloads by itself (also kept as the custom preset).
 * A long press on a type opens its sheet: a switch, the kinds of chat it downloads in and up to
 * which size; Save keeps them as the custom preset.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.telegram.messenger.DownloadController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.MaxFileSizeCell;
import org.telegram.ui.Cells.TextCheckBoxCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Components.LayoutHelper;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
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
        savePreset(account, type, preset, number, presetKey(type), currentPresetKey(type));
    }

    /** The preference that keeps the network's preset values. */
    public static String presetKey(int type) {
        return type == NETWORK_WIFI ? "wifiPreset" : type == NETWORK_ROAMING ? "roamingPreset" : "mobilePreset";
    }

    /** The preference that keeps which preset the network follows. */
    public static String currentPresetKey(int type) {
        return type == NETWORK_WIFI ? "currentWifiPreset" : type == NETWORK_ROAMING ? "currentRoamingPreset" : "currentMobilePreset";
    }

    private static void savePreset(int account, int type, DownloadController.Preset preset, int number, String key, String currentKey) {
        DownloadController controller = DownloadController.getInstance(account);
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
        addMaxSizeRows(items, preset);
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
        if (item.id >= ID_TYPE && getParentActivity() != null) {
            showTypeSheet(item.id - ID_TYPE, position, view);
            return true;
        }
        return false;
    }

    /** The file-size slider's stops, in bytes. */
    public static final long[] MAX_SIZES = MaxFileSizeCell.SIZES;

    private SlideChooseView maxSizeSlider;

    private void addMaxSizeRows(ArrayList<UItem> items, DownloadController.Preset preset) {
        if (maxSizeSlider == null) {
            maxSizeSlider = new SlideChooseView(getParentActivity());
            maxSizeSlider.setCallback(new AutoDownloadSlideCallback(new ListAdapter(this)));
        }
        long current = Math.max(preset.sizes[DownloadController.typeToIndex(DownloadController.AUTODOWNLOAD_TYPE_VIDEO)],
                preset.sizes[DownloadController.typeToIndex(DownloadController.AUTODOWNLOAD_TYPE_DOCUMENT)]);
        String[] labels = new String[MAX_SIZES.length];
        int selected = 0;
        for (int i = 0; i < MAX_SIZES.length; i++) {
            labels[i] = AndroidUtilities.formatFileSize(MAX_SIZES[i]);
            if (MAX_SIZES[i] <= current) {
                selected = i;
            }
        }
        maxSizeSlider.setOptions(selected, labels);
        items.add(UItem.asHeader(LocaleController.getString(R.string.AutoDownloadMaxFileSize)));
        items.add(UItem.asCustom(maxSizeSlider));
        items.add(UItem.asShadow(null));
    }

    /** The screen's slider rows; they keep the screen whose network they change. */
    public static class ListAdapter {

        public final DataAutoDownloadActivity activity;

        public ListAdapter(DataAutoDownloadActivity activity) {
            this.activity = activity;
        }

        /** The file-size slider (AutoDownloadSlideCallback): videos and files up to the chosen size download, as a custom preset. */
        public static void onSlideOptionSelected(ListAdapter adapter, int index) {
            if (index < 0 || index >= MAX_SIZES.length) {
                return;
            }
            DataAutoDownloadActivity screen = adapter.activity;
            DownloadController.Preset preset = getPreset(DownloadController.getInstance(screen.currentAccount), screen.currentType);
            preset.sizes[DownloadController.typeToIndex(DownloadController.AUTODOWNLOAD_TYPE_VIDEO)] = MAX_SIZES[index];
            preset.sizes[DownloadController.typeToIndex(DownloadController.AUTODOWNLOAD_TYPE_DOCUMENT)] = MAX_SIZES[index];
            savePreset(screen.currentAccount, screen.currentType, preset, DownloadController.PRESET_CUSTOM);
            if (screen.listView != null) {
                screen.listView.adapter.update(true);
            }
        }
    }

    /** The sheet's chat kinds, in Preset.mask order. */
    private static final int[] KIND_TITLES = {R.string.AutoDownloadKindContacts, R.string.AutoDownloadKindPm,
            R.string.AutoDownloadKindGroups, R.string.AutoDownloadKindChannels};

    /** The sheet of one media type: a switch, the kinds of chat and the size limit, with Save. */
    private void showTypeSheet(int type, int position, View row) {
        Context context = getParentActivity();
        DownloadController.Preset preset = getPreset(DownloadController.getInstance(currentAccount), currentType);
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.setTitle(getTypeTitle(type), true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextCheckBoxCell[] boxes = new TextCheckBoxCell[KIND_TITLES.length];
        MaxFileSizeCell[] sizeCells = new MaxFileSizeCell[1];
        TextCheckCell[] checkCells = new TextCheckCell[1];
        AnimatorSet[] animatorSets = new AnimatorSet[1];
        boolean any = hasType(preset, type);
        checkCells[0] = new TextCheckCell(context);
        checkCells[0].setTextAndCheck(LocaleController.getString(R.string.AutoDownloadTypeSwitch), any, true);
        checkCells[0].setOnClickListener(v -> {
            boolean on = !checkCells[0].isChecked();
            for (TextCheckBoxCell box : boxes) {
                box.setChecked(on, true);
            }
            updateSheetState(boxes, sizeCells, checkCells, animatorSets);
        });
        layout.addView(checkCells[0], LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        for (int k = 0; k < boxes.length; k++) {
            boxes[k] = new TextCheckBoxCell(context, null);
            boxes[k].setTextAndCheck(LocaleController.getString(KIND_TITLES[k]), (preset.mask[k] & type) != 0, k < boxes.length - 1);
            boxes[k].setOnClickListener(new AutoDownloadCellClickListener(this, boxes[k], boxes, k, sizeCells, checkCells, animatorSets));
            layout.addView(boxes[k], LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        }
        int sizeIndex = DownloadController.typeToIndex(type);
        sizeCells[0] = new MaxFileSizeCell(context);
        sizeCells[0].setSize(preset.sizes[sizeIndex]);
        sizeCells[0].setAlpha(any ? 1f : 0.5f);
        layout.addView(sizeCells[0], LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView save = new TextView(context);
        save.setText(LocaleController.getString(R.string.Save));
        save.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        save.setGravity(Gravity.CENTER);
        save.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4));
        save.setOnClickListener(new AutoDownloadClickListener(this, boxes, type, sizeCells, sizeIndex, checkCells, position,
                presetKey(currentType), currentPresetKey(currentType), builder, row));
        layout.addView(save, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        builder.setCustomView(layout);
        showDialog(builder.create());
    }

    /** The switch shows whether any kind is ticked; the size limit fades out while none is. */
    private static void updateSheetState(TextCheckBoxCell[] boxes, MaxFileSizeCell[] sizeCells, TextCheckCell[] checkCells, AnimatorSet[] animatorSets) {
        boolean any = false;
        for (TextCheckBoxCell box : boxes) {
            any |= box.isChecked();
        }
        checkCells[0].setChecked(any);
        if (animatorSets[0] != null) {
            animatorSets[0].cancel();
        }
        animatorSets[0] = new AnimatorSet();
        animatorSets[0].playTogether(ObjectAnimator.ofFloat(sizeCells[0], View.ALPHA, any ? 1f : 0.5f));
        animatorSets[0].setDuration(150);
        animatorSets[0].start();
    }

    /** A chat kind's box (AutoDownloadCellClickListener): ticks or clears it and updates the sheet. */
    public static void onTypeCellClick(DataAutoDownloadActivity activity, TextCheckBoxCell cell, TextCheckBoxCell[] boxes, int index,
                                       MaxFileSizeCell[] sizeCells, TextCheckCell[] checkCells, AnimatorSet[] animatorSets, View view) {
        cell.setChecked(!cell.isChecked(), true);
        updateSheetState(boxes, sizeCells, checkCells, animatorSets);
    }

    /**
     * The sheet's Save (AutoDownloadClickListener): the ticked kinds download the media type (bit type),
     * up to sizeCells[0]'s size (Preset.sizes[sizeIndex]); kept under key and currentKey as the custom
     * preset, the sheet closes and the type's row (row, at position when it opened) shows the result.
     */
    public static void onSheetButtonClick(DataAutoDownloadActivity activity, TextCheckBoxCell[] boxes, int type, MaxFileSizeCell[] sizeCells,
                                          int sizeIndex, TextCheckCell[] checkCells, int position, String key, String currentKey,
                                          BottomSheet.Builder builder, View row, View view) {
        DownloadController.Preset preset = getPreset(DownloadController.getInstance(activity.currentAccount), activity.currentType);
        boolean on = checkCells[0].isChecked();
        for (int k = 0; k < boxes.length && k < preset.mask.length; k++) {
            preset.mask[k] = on && boxes[k].isChecked() ? preset.mask[k] | type : preset.mask[k] & ~type;
        }
        preset.sizes[sizeIndex] = sizeCells[0].getSize();
        savePreset(activity.currentAccount, activity.currentType, preset, DownloadController.PRESET_CUSTOM, key, currentKey);
        builder.create().dismiss();
        if (row instanceof TextCheckCell) {
            ((TextCheckCell) row).setChecked(hasType(preset, type));
        }
        if (activity.listView != null) {
            activity.listView.adapter.update(true);
        }
    }
}
