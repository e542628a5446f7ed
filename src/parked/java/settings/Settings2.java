/*
 * Returns the shared default DescriptorResolver held by Defaults.
 */
package settings;

public abstract class Settings2 {

    public static final DescriptorResolver current() {
        return Defaults.getDefault();
    }
}
