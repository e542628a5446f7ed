/*
 * Creates a single DefaultDescriptorResolver once at class load, from five fresh maps and a false
 * flag. Every caller of getDefault, including Settings2.current, receives that same instance.
 */
package settings;

import app.util.MapFactory;

public abstract class Defaults {

    public static final DescriptorResolver DEFAULT = new DefaultDescriptorResolver(MapFactory.newMap(), MapFactory.newMap(),
            MapFactory.newMap(), MapFactory.newMap(), MapFactory.newMap(), false);

    public static final DescriptorResolver getDefault() {
        return DEFAULT;
    }
}
