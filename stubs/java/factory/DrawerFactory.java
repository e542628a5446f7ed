/*
 * Stand-in for EasySwipeLayout's drawer factory (served only from JitPack; renamed
 * factory.DrawerFactory in the tree): builds the drawer a layout names by class, or null.
 */
package factory;

import android.content.Context;

import drawer.Drawer;

public final class DrawerFactory {
    private DrawerFactory() {
    }

    public static Drawer create(Context context, String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            return (Drawer) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
