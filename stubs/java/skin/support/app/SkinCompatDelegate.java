/* Stand-in for the skin-support library (skin.support), which no package registry here serves. */
package skin.support.app;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatSupportable;

/**
 * Keeps the skinnable things injected for a screen's inflater and re-skins them all on
 * applySkin (the library's skin manager calls it when the skin changes). Entries are held weakly,
 * so a view that is gone drops out.
 */
public final class SkinCompatDelegate {

    /** One skinned thing: owner is held weakly, apply re-skins it. */
    private interface Apply {
        void apply(Object owner);
    }

    private static final class Entry {
        final WeakReference<Object> owner;
        final Apply apply;

        Entry(Object owner, Apply apply) {
            this.owner = new WeakReference<>(owner);
            this.apply = apply;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    private SkinCompatDelegate() {
    }

    /** Registers a view; it is re-skinned if it is a SkinCompatSupportable. */
    public static void inject(LayoutInflater inflater, View view) {
        if (view instanceof SkinCompatSupportable) {
            injectSkinCompatSupportable(inflater, (SkinCompatSupportable) view);
        }
    }

    public static void injectSkinCompatSupportable(LayoutInflater inflater, SkinCompatSupportable supportable) {
        if (supportable != null) {
            add(new Entry(supportable, owner -> ((SkinCompatSupportable) owner).applySkin()));
        }
    }

    /** Tints drawable with the colour resource colorRes (MULTIPLY), again on each skin change. */
    public static void injectSkinCompatDrawableFilter(LayoutInflater inflater, Drawable drawable, int colorRes) {
        if (drawable != null) {
            add(new Entry(drawable, owner -> ((Drawable) owner).setColorFilter(new PorterDuffColorFilter(
                    ContextCompat.getColor(inflater.getContext(), colorRes), PorterDuff.Mode.MULTIPLY))));
        }
    }

    private static void add(Entry entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    /** Re-skins every injected entry that is still alive, in the order they were injected. */
    public static void applySkin() {
        List<Object> owners = new ArrayList<>();
        List<Apply> applies = new ArrayList<>();
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                Object owner = entries.get(i).owner.get();
                if (owner == null) {
                    entries.remove(i--);
                } else {
                    owners.add(owner);
                    applies.add(entries.get(i).apply);
                }
            }
        }
        for (int i = 0; i < owners.size(); i++) {
            applies.get(i).apply(owners.get(i));
        }
    }
}
