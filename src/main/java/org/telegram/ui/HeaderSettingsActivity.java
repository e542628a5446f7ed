/*
 * Settings screen where the user picks the style (accent or glass) and the shape (icon or text) of
 * the action bar done button, both stored in SharedSettings. fillItems rebuilds the list from the
 * stored values every time it runs. onClick writes the chosen value, replaces the Save button so
 * the preview shows the change, then refreshes the adapter so the checkmarks follow. A separate
 * check toggles previewHasChanges, which only decides whether the preview Save button is shown
 * active and is not stored anywhere.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.SimpleActionBarDoneButton;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.utils.settings.SharedSettings;

public class HeaderSettingsActivity extends UniversalFragment {

    /**
     * onClick dispatches on these item ids, so each must stay unique; they are grouped by tens per
     * section.
     */
    private static final int ID_PREVIEW_DONE = 1;

    private static final int ID_COLOR_GLASS = 10;
    private static final int ID_COLOR_ACCENT = 11;

    private static final int ID_SHAPE_ICON = 20;
    private static final int ID_SHAPE_TEXT = 21;

    private static final int ID_PREVIEW_CHANGES = 30;

    /**
     * Local to this fragment: a new instance starts with it true, so the Save button first appears
     * active.
     */
    private boolean previewHasChanges = true;

    /**
     * Drops the current done button and creates a new Save button, carrying over the current
     * preview flag; called after every style or shape change.
     */
    private void createPreviewButton() {
        simpleActionBar.removeDoneButton();
        simpleActionBar
            .createDoneButton(
                ID_PREVIEW_DONE,
                LocaleController.getString(R.string.Save)
            )
            .setActive(previewHasChanges, false);
    }

    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }

    @Override
    public boolean useSimpleActionBar() {
        return true;
    }

    @Override
    public View createView(final Context context) {
        setHasOwnBackground(true);
        fragmentView = super.createView(context);
        // Turns on section grouping, with section backgrounds drawn by the list itself.
        listView.setSections();
        listView.setSectionsDrawBackground(true);
        // Runs only after super.createView has produced the view and list.
        createPreviewButton();
        return fragmentView;
    }

    @Override
    public RecyclerListView getListViewForSimpleGlass() {
        return listView;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.HeaderSettings);
    }

    @Override
    public void fillItems(final ArrayList<UItem> items, final UniversalAdapter adapter) {
        // The settings are read once per fill, and each radio is checked only when its value
        // equals the stored one. For example, a stored GLASS checks the glass row and leaves the
        // accent row unchecked.
        final SimpleActionBarDoneButton.Style style = SharedSettings.headerDoneButtonStyle.get();
        final SimpleActionBarDoneButton.Shape shape = SharedSettings.headerDoneButtonShape.get();
        items.add(
            UItem.asHeader(
                LocaleController.getString(R.string.HeaderDoneButtonColor)
            )
        );
        items.add(
            UItem.asRadio(
                ID_COLOR_ACCENT,
                LocaleController.getString(
                    R.string.HeaderDoneButtonColorAccent
                )
            ).setChecked(
                style == SimpleActionBarDoneButton.Style.ACCENT
            )
        );
        items.add(
            UItem.asRadio(
                ID_COLOR_GLASS,
                LocaleController.getString(
                    R.string.HeaderDoneButtonColorGlass
                )
            ).setChecked(
                style == SimpleActionBarDoneButton.Style.GLASS
            )
        );
        items.add(
            UItem.asShadow(
                LocaleController.getString(
                    R.string.HeaderDoneButtonColorInfo
                )
            )
        );
        items.add(
            UItem.asHeader(
                LocaleController.getString(R.string.HeaderDoneButtonShape)
            )
        );
        items.add(
            UItem.asRadio(
                ID_SHAPE_ICON,
                LocaleController.getString(
                    R.string.HeaderDoneButtonShapeIcon
                )
            ).setChecked(
                shape == SimpleActionBarDoneButton.Shape.ICON
            )
        );
        items.add(
            UItem.asRadio(
                ID_SHAPE_TEXT,
                LocaleController.getString(
                    R.string.HeaderDoneButtonShapeText
                )
            ).setChecked(
                shape == SimpleActionBarDoneButton.Shape.TEXT
            )
        );
        // A shadow with no text, used only to separate the shape section from the preview section.
        items.add(
            UItem.asShadow(
                null
            )
        );
        items.add(
            UItem.asHeader(
                LocaleController.getString(R.string.HeaderDoneButtonPreview)
            )
        );
        items.add(
            UItem.asCheck(
                ID_PREVIEW_CHANGES,
                LocaleController.getString(
                    R.string.HeaderDoneButtonPreviewChanges
                )
            ).setChecked(
                previewHasChanges
            )
        );
        items.add(
            UItem.asShadow(
                LocaleController.getString(
                    R.string.HeaderDoneButtonPreviewInfo
                )
            )
        );
    }

    @Override
    public boolean onLongClick(final UItem item, final View view, final int position, final float x, final float y) {
        // Long presses are not handled, and returning false reports that.
        return false;
    }

    @Override
    public void onClick(final UItem item, final View view, final int position, final float x, final float y) {
        switch (item.id) {
            case ID_COLOR_ACCENT:
            case ID_COLOR_GLASS:
                // The two colour radios share one branch: the glass id maps to GLASS, and the
                // accent id maps to ACCENT.
                SharedSettings.headerDoneButtonStyle
                    .set(
                        item.id == ID_COLOR_GLASS
                            ? SimpleActionBarDoneButton.Style.GLASS
                            : SimpleActionBarDoneButton.Style.ACCENT
                    );
                createPreviewButton();
                break;
            case ID_SHAPE_ICON:
            case ID_SHAPE_TEXT:
                // Same pattern as the colour branch: only the text id gives TEXT, and the icon id
                // gives ICON.
                SharedSettings.headerDoneButtonShape
                    .set(
                        item.id == ID_SHAPE_TEXT
                            ? SimpleActionBarDoneButton.Shape.TEXT
                            : SimpleActionBarDoneButton.Shape.ICON
                    );
                createPreviewButton();
                break;
            case ID_PREVIEW_CHANGES:
                // The toggle flips the existing button's active state in place instead of
                // rebuilding the button; it passes true where createPreviewButton passes false.
                previewHasChanges = !previewHasChanges;
                simpleActionBar.getDoneButton().setActive(previewHasChanges, true);
                break;
            default:
                // Any other id returns early and skips the list refresh below.
                return;
        }
        // Refilling the list moves the radio and check marks to match the newly stored settings
        // and flag.
        listView.adapter.update(true);
    }

}
