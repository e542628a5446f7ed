package org.telegram.ui.Components;

import android.text.TextUtils;
import android.view.View;

import java.util.Objects;

/**
 * One row of a UniversalAdapter list: its view type, the id that click handlers dispatch on, and
 * the texts, icon, check state and payload the row shows. The as* factories make the standard rows.
 */
public class UItem {

    public int viewType;
    /** Whether the row draws no background of its own. */
    public boolean transparent;
    public int id;
    public CharSequence text;
    public CharSequence subtext;
    public int iconResId;
    public Object object;
    public boolean checked;
    public boolean hideDivider;
    public View view;
    public int intValue;

    public UItem(int viewType, boolean transparent) {
        this.viewType = viewType;
        this.transparent = transparent;
    }

    public static UItem asHeader(CharSequence text) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_HEADER, false);
        item.text = text;
        return item;
    }

    /** The gap between sections; with text it also explains the section above. */
    public static UItem asShadow(CharSequence text) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_SHADOW, false);
        item.text = text;
        return item;
    }

    public static UItem asRadio(int id, CharSequence text) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_RADIO, false);
        item.id = id;
        item.text = text;
        return item;
    }

    public static UItem asCheck(int id, CharSequence text) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_CHECK, false);
        item.id = id;
        item.text = text;
        return item;
    }

    public static UItem asButton(int id, CharSequence text) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_TEXT, false);
        item.id = id;
        item.text = text;
        return item;
    }

    /** Empty space of the given height in pixels. */
    public static UItem asSpace(int height) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_SPACE, true);
        item.intValue = height;
        return item;
    }

    /** A row that shows the given view as it is. */
    public static UItem asCustom(View view) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_CUSTOM, false);
        item.view = view;
        return item;
    }

    public UItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /** Whether the two items stand for the same row (so a refill can animate from one to the other). */
    public boolean itemEquals(UItem other) {
        if (other == null || viewType != other.viewType) {
            return false;
        }
        if (viewType == UniversalAdapter.VIEW_TYPE_CUSTOM) {
            return view == other.view;
        }
        if (id != 0 || other.id != 0) {
            return id == other.id;
        }
        return TextUtils.equals(text, other.text);
    }

    /** Whether the row would show exactly the same content. */
    public boolean contentsEquals(UItem other) {
        return itemEquals(other)
                && TextUtils.equals(text, other.text)
                && TextUtils.equals(subtext, other.subtext)
                && iconResId == other.iconResId
                && checked == other.checked
                && hideDivider == other.hideDivider
                && intValue == other.intValue
                && transparent == other.transparent
                && Objects.equals(object, other.object);
    }
}
