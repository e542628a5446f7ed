package org.telegram.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.FileLog;

import java.lang.reflect.Field;

/**
 * Says which part of which view (or which paint or drawable) takes the colour of one theme key, so
 * that a screen can be recoloured when the theme changes.
 */
public class ThemeDescription {

    public static final int FLAG_BACKGROUND = 1;
    public static final int FLAG_LINKCOLOR = 2;
    public static final int FLAG_TEXTCOLOR = 4;
    public static final int FLAG_IMAGECOLOR = 8;
    public static final int FLAG_CELLBACKGROUNDCOLOR = 16;
    public static final int FLAG_BACKGROUNDFILTER = 32;
    public static final int FLAG_AB_ITEMSCOLOR = 64;
    public static final int FLAG_AB_TITLECOLOR = 128;
    public static final int FLAG_AB_SELECTORCOLOR = 256;
    public static final int FLAG_AB_AM_ITEMSCOLOR = 512;
    public static final int FLAG_AB_SUBTITLECOLOR = 1024;
    public static final int FLAG_AB_AM_BACKGROUND = 2048;
    public static final int FLAG_AB_AM_TOPBACKGROUND = 4096;
    public static final int FLAG_AB_AM_SELECTORCOLOR = 8192;
    public static final int FLAG_HINTTEXTCOLOR = 16384;
    public static final int FLAG_CURSORCOLOR = 32768;
    public static final int FLAG_FASTSCROLL = 65536;
    public static final int FLAG_CHECKBOX = 131072;
    public static final int FLAG_CHECKBOXCHECK = 262144;
    public static final int FLAG_LISTGLOWCOLOR = 524288;
    public static final int FLAG_DRAWABLESELECTEDSTATE = 1048576;
    public static final int FLAG_USEBACKGROUNDDRAWABLE = 2097152;
    public static final int FLAG_CHECKTAG = 4194304;
    public static final int FLAG_SECTIONS = 8388608;
    public static final int FLAG_AB_SEARCHPLACEHOLDER = 16777216;
    public static final int FLAG_AB_SEARCH = 33554432;
    public static final int FLAG_SELECTOR = 67108864;
    public static final int FLAG_SELECTORWHITE = 134217728;
    public static final int FLAG_SERVICEBACKGROUND = 268435456;
    public static final int FLAG_AB_SUBMENUITEM = 536870912;
    public static final int FLAG_AB_SUBMENUBACKGROUND = 1073741824;

    /** Told after the colours of a description were set, to recolour what the flags don't cover. */
    public interface ThemeDescriptionDelegate {

        void didSetColor();

        default void onAnimationProgress(float progress) {
            ThemeDescriptionDefaults.onAnimationProgress(this, progress);
        }
    }

    private final View viewToInvalidate;
    private final int changeFlags;
    private final Class[] listClasses;
    private final String[] listClassesFieldName;
    private final Paint[] paintToUpdate;
    private final Drawable[] drawablesToUpdate;
    private final ThemeDescriptionDelegate delegate;
    private final int currentKey;
    private int previousColor;

    public ThemeDescription(View view, int flags, Class[] classes, Paint paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, int key) {
        this(view, flags, classes, null, paint != null ? new Paint[]{paint} : null, drawables, themeDescriptionDelegate, key);
    }

    public ThemeDescription(View view, int flags, Class[] classes, String[] classesFields, Paint[] paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, int key) {
        viewToInvalidate = view;
        changeFlags = flags;
        listClasses = classes;
        listClassesFieldName = classesFields;
        paintToUpdate = paint;
        drawablesToUpdate = drawables;
        delegate = themeDescriptionDelegate;
        currentKey = key;
    }

    public int getCurrentKey() {
        return currentKey;
    }

    public int getSetColor() {
        return previousColor;
    }

    public ThemeDescriptionDelegate getDelegate() {
        return delegate;
    }

    /** Applies the colour the key has now in the given provider (or the active theme). */
    public void applyColor(Theme.ResourcesProvider resourcesProvider) {
        setColor(Theme.getColor(currentKey, resourcesProvider));
    }

    /** Gives the colour to every view part, paint and drawable this description names. */
    public void setColor(int color) {
        previousColor = color;
        if (paintToUpdate != null) {
            for (Paint paint : paintToUpdate) {
                if (paint != null) {
                    paint.setColor(color);
                }
            }
        }
        if (drawablesToUpdate != null) {
            for (Drawable drawable : drawablesToUpdate) {
                Theme.setDrawableColor(drawable, color);
            }
        }
        View view = viewToInvalidate;
        if (view != null) {
            if (listClasses == null) {
                applyToView(view, color);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    applyToChild(group.getChildAt(i), color);
                }
            }
            view.invalidate();
        }
        if (delegate != null) {
            delegate.didSetColor();
        }
    }

    private void applyToView(View view, int color) {
        if (view instanceof ActionBar) {
            ActionBar actionBar = (ActionBar) view;
            if ((changeFlags & FLAG_AB_ITEMSCOLOR) != 0) {
                actionBar.setItemsColor(color, false);
            }
            if ((changeFlags & FLAG_AB_AM_ITEMSCOLOR) != 0) {
                actionBar.setItemsColor(color, true);
            }
            if ((changeFlags & FLAG_AB_TITLECOLOR) != 0) {
                actionBar.setTitleColor(color);
            }
            if ((changeFlags & FLAG_AB_SELECTORCOLOR) != 0) {
                actionBar.setItemsBackgroundColor(color, false);
            }
            if ((changeFlags & FLAG_AB_AM_SELECTORCOLOR) != 0) {
                actionBar.setItemsBackgroundColor(color, true);
            }
            if ((changeFlags & FLAG_AB_SUBMENUITEM) != 0) {
                actionBar.setPopupItemsColor(color, false, false);
            }
            if ((changeFlags & FLAG_AB_SUBMENUBACKGROUND) != 0) {
                actionBar.setPopupBackgroundColor(color, false);
            }
        }
        if ((changeFlags & FLAG_BACKGROUND) != 0 && !(view instanceof ActionBar && (changeFlags & (FLAG_AB_ITEMSCOLOR | FLAG_AB_TITLECOLOR)) != 0)) {
            view.setBackgroundColor(color);
        }
        if ((changeFlags & FLAG_BACKGROUNDFILTER) != 0 && view.getBackground() != null) {
            Theme.setDrawableColor(view.getBackground(), color);
        }
        if ((changeFlags & FLAG_TEXTCOLOR) != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        if ((changeFlags & FLAG_HINTTEXTCOLOR) != 0 && view instanceof EditText) {
            ((EditText) view).setHintTextColor(color);
        }
        if ((changeFlags & FLAG_LINKCOLOR) != 0 && view instanceof TextView) {
            ((TextView) view).setLinkTextColor(color);
        }
        if ((changeFlags & FLAG_IMAGECOLOR) != 0 && view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
        if ((changeFlags & FLAG_SELECTOR) != 0) {
            view.setBackground(Theme.createSelectorDrawable(color, Theme.RIPPLE_MASK_ALL));
        }
    }

    private void applyToChild(View child, int color) {
        boolean matches = false;
        for (Class cls : listClasses) {
            if (cls != null && cls.isInstance(child)) {
                matches = true;
                break;
            }
        }
        if (!matches) {
            return;
        }
        if ((changeFlags & FLAG_CHECKTAG) != 0 && !(child.getTag() instanceof Integer && (Integer) child.getTag() == currentKey)) {
            return;
        }
        if (listClassesFieldName == null) {
            if ((changeFlags & FLAG_CELLBACKGROUNDCOLOR) != 0) {
                child.setBackgroundColor(color);
            } else {
                applyToView(child, color);
            }
            child.invalidate();
            return;
        }
        for (String name : listClassesFieldName) {
            try {
                Field field = findField(child.getClass(), name);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(child);
                if (value instanceof View) {
                    applyToView((View) value, color);
                    if ((changeFlags & (FLAG_TEXTCOLOR | FLAG_IMAGECOLOR | FLAG_BACKGROUND)) == 0 && value instanceof TextView) {
                        ((TextView) value).setTextColor(color);
                    } else if ((changeFlags & (FLAG_TEXTCOLOR | FLAG_IMAGECOLOR | FLAG_BACKGROUND)) == 0 && value instanceof ImageView) {
                        ((ImageView) value).setColorFilter(color);
                    }
                    ((View) value).invalidate();
                } else if (value instanceof Paint) {
                    ((Paint) value).setColor(color);
                } else if (value instanceof Drawable) {
                    Theme.setDrawableColor((Drawable) value, color);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        child.invalidate();
    }

    private static Field findField(Class cls, String name) {
        while (cls != null && cls != Object.class) {
            try {
                return cls.getDeclaredField(name);
            } catch (NoSuchFieldException ignore) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }
}
