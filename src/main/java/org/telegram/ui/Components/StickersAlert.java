package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;

import java.util.ArrayList;

/**
 * A sticker set in a sheet: the set is asked for by its input (messages.getStickerSet through
 * MediaDataController), then its title, the number of its stickers and each sticker (shown by
 * the emoji of its pack) fill the sheet. A set the server does not know closes the sheet with an
 * error. A set the account has not added offers Add, which adds it (MediaDataController.installStickerSet)
 * and closes the sheet.
 */
public class StickersAlert extends BottomSheet {

    private final LinearLayout contentView;
    private final TextView countView;
    private final GridLayout gridView;
    private final TextView closeButton;
    private final TextView addButton;
    private final BaseFragment parentFragment;
    private final boolean[] installing = new boolean[1];

    public StickersAlert(Context context, BaseFragment parentFragment, TLRPC.InputStickerSet inputStickerSet) {
        super(context, false, parentFragment == null ? null : parentFragment.getResourceProvider());
        setTitle(LocaleController.getString(R.string.Loading), true);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countView.setPadding(AndroidUtilities.dp(22), 0, AndroidUtilities.dp(22), AndroidUtilities.dp(8));
        contentView.addView(countView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView = new GridLayout(context);
        gridView.setColumnCount(5);
        gridView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        contentView.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addButton = new TextView(context);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        addButton.setGravity(Gravity.CENTER);
        addButton.setVisibility(android.view.View.GONE);
        contentView.addView(addButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
        this.parentFragment = parentFragment;
        closeButton = new TextView(context);
        closeButton.setText(LocaleController.getString(R.string.Close));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(v -> dismiss());
        contentView.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
        setCustomView(contentView);
        updateColors();
        MediaDataController.getInstance(currentAccount).getStickerSet(inputStickerSet, null, false, true, set -> {
            if (set == null) {
                BulletinFactory.showError(LocaleController.getString(R.string.StickerPackNotFound));
                dismiss();
            } else {
                setStickerSet(set);
            }
        });
    }

    /** Fills the sheet with the set's title, count and one cell per sticker. */
    private void setStickerSet(TLRPC.TL_messages_stickerSet set) {
        setTitle(set.set.title, true);
        countView.setText(LocaleController.formatPluralString("Stickers", set.documents.size()));
        gridView.removeAllViews();
        for (TLRPC.Document document : set.documents) {
            TextView cell = new TextView(getContext());
            cell.setText(emojiOf(set, document.id));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
            cell.setGravity(Gravity.CENTER);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = AndroidUtilities.dp(64);
            params.height = AndroidUtilities.dp(64);
            gridView.addView(cell, params);
        }
        MediaDataController mediaDataController = MediaDataController.getInstance(currentAccount);
        if (!mediaDataController.isStickerPackInstalled(set.set.id)) {
            addButton.setText(LocaleController.formatPluralString("AddStickersCount", set.documents.size()));
            addButton.setVisibility(android.view.View.VISIBLE);
            addButton.setOnClickListener(v -> {
                mediaDataController.installStickerSet(getContext(), set, parentFragment, null, installing);
                dismiss();
            });
        }
    }

    /** The emoji of the pack that holds the sticker, or "" when no pack names it. */
    private static String emojiOf(TLRPC.TL_messages_stickerSet set, long documentId) {
        for (TLRPC.TL_stickerPack pack : set.packs) {
            if (pack.documents.contains(documentId)) {
                return pack.emoticon;
            }
        }
        return "";
    }

    /** The theme changed: the sheet and its texts take the dialog colours. */
    public void updateColors() {
        setBackgroundColor(getThemedColor(Theme.key_dialogBackground));
        countView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        closeButton.setTextColor(getThemedColor(Theme.key_dialogTextBlue));
        addButton.setTextColor(getThemedColor(Theme.key_dialogTextBlue));
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new StickersAlertThemeDelegate(this), Theme.key_dialogBackground));
        return descriptions;
    }
}
