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
    /** A second payload for rows that carry two objects. */
    public Object object2;
    /** How many columns of a grid list the row takes; -1 is the whole width. */
    public int spanCount = -1;
    /** For a full-screen row: whether the list's top and bottom padding are taken off its height too. */
    public boolean withListPadding;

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

    /** A loading placeholder row (FlickerLoadingView) of the given flicker type. */
    public static UItem asFlicker(int id, int type) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_FLICKER, false);
        item.id = id;
        item.intValue = type;
        return item;
    }

    /** A gray section title bar. */
    public static UItem asGraySection(CharSequence text) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_GRAY_SECTION, false);
        item.text = text;
        return item;
    }

    /** A custom view that stands between sections like a shadow row: not pressable, no row background. */
    public static UItem asCustomShadow(View view) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_CUSTOM_SHADOW, true);
        item.view = view;
        return item;
    }

    /**
     * A custom view that fills the list's height less minusHeight pixels (and less the list's
     * padding when withListPadding), such as a pager that takes the rest of the screen.
     */
    public static UItem asFullscreenCustom(View view, int minusHeight, boolean withListPadding) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_FULLSCREEN_CUSTOM, true);
        item.view = view;
        item.intValue = minusHeight;
        item.withListPadding = withListPadding;
        return item;
    }

    /** A row made by the registered factory of the given class (see UItemFactory.setup). */
    public static UItem ofFactory(Class<? extends UItemFactory<?>> factoryClass) {
        UItemFactory<?> factory = UItemFactory.get(factoryClass);
        if (factory == null) {
            throw new IllegalStateException(factoryClass.getName() + " is not set up");
        }
        return new UItem(factory.viewType, false);
    }

    public UItem setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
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
        if (viewType == UniversalAdapter.VIEW_TYPE_CUSTOM || viewType == UniversalAdapter.VIEW_TYPE_CUSTOM_SHADOW || viewType == UniversalAdapter.VIEW_TYPE_FULLSCREEN_CUSTOM) {
            return view == other.view;
        }
        UItemFactory<?> factory = UItemFactory.forViewType(viewType);
        if (factory != null) {
            return factory.equals(this, other);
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
                && spanCount == other.spanCount
                && withListPadding == other.withListPadding
                && Objects.equals(object, other.object)
                && Objects.equals(object2, other.object2);
    }


    /**
     * Makes and binds the views of one kind of custom row. A factory registers itself once with
     * setup (usually from its class's static initializer) and gets its own view type; rows of
     * that type are made with UItem.ofFactory(FactoryClass.class).
     */
    public abstract static class UItemFactory<V extends View> {

        private static final int FIRST_VIEW_TYPE = 10000;
        private static final java.util.HashMap<Class<?>, UItemFactory<?>> byClass = new java.util.HashMap<>();
        private static final android.util.SparseArray<UItemFactory<?>> byViewType = new android.util.SparseArray<>();

        int viewType;

        /** Registers the factory (once per class) and gives it a view type. */
        public static void setup(UItemFactory<?> factory) {
            synchronized (byClass) {
                if (byClass.containsKey(factory.getClass())) {
                    return;
                }
                factory.viewType = FIRST_VIEW_TYPE + byClass.size();
                byClass.put(factory.getClass(), factory);
                byViewType.put(factory.viewType, factory);
            }
        }

        static UItemFactory<?> get(Class<?> factoryClass) {
            try {
                // runs the class's static initializer, which registers it
                Class.forName(factoryClass.getName(), true, factoryClass.getClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
            synchronized (byClass) {
                return byClass.get(factoryClass);
            }
        }

        static UItemFactory<?> forViewType(int viewType) {
            if (viewType < FIRST_VIEW_TYPE) return null;
            synchronized (byClass) {
                return byViewType.get(viewType);
            }
        }

        public abstract V createView(android.content.Context context, RecyclerListView listView, int currentAccount, int classGuid, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider);

        public abstract void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView);

        /** Whether rows of this kind separate sections (like shadow rows). */
        public boolean isShadow() {
            return false;
        }

        /** Whether rows of this kind can be pressed. */
        public boolean isClickable() {
            return true;
        }

        /** Whether the two rows stand for the same item; by default rows with the same id and payload. */
        public boolean equals(UItem oldItem, UItem newItem) {
            return oldItem.id == newItem.id && Objects.equals(oldItem.object, newItem.object);
        }
    }

    /** Binds the row's view instead of the adapter's own binding (for a profile row). */
    public org.telegram.messenger.Utilities.Callback<View> bind;
    /** The row takes taps (and shows the press selector) though its kind normally does not. */
    public boolean enabled;

    /** A row that shows the given view at heightDp high. */
    public static UItem asCustom(View view, int heightDp) {
        UItem item = asCustom(view);
        item.intValue = heightDp;
        return item;
    }

    /** asCustomShadow that takes taps when enabled. */
    public static UItem asCustomShadow(View view, boolean enabled) {
        UItem item = asCustomShadow(view);
        item.enabled = enabled;
        return item;
    }

    /** A user's row (avatar, name, status) in a ProfileSearchCell. */
    public static UItem asProfileCell(org.telegram.tgnet.TLRPC.User user) {
        UItem item = new UItem(UniversalAdapter.VIEW_TYPE_PROFILE, false);
        item.object = user;
        return item;
    }
}
