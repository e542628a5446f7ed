/*
 * Holds one shared CredentialFlags, created eagerly in the static initializer and read through
 * instance().
 */
package credentials;

public abstract class InstanceHolder {
    public static volatile CredentialFlags instance;

    public static CredentialFlags instance() {
        return instance;
    }

    static {
        instance = new CredentialFlags();
    }
}
