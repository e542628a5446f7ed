/*
 * Immutable holder of a key string, a value string and a boolean flag, read back only through its
 * three getters.
 */
package api.client;

public final class CertKey {
    public final boolean enabled;
    public final String key;
    public final String value;

    public CertKey(String key, String value, boolean enabled, int enabledForEnterprise, boolean enabledForEnterpriseApi) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getKey() {
        return this.key;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
