/*
 * Fluent builder for CertPolicy: each setter records its value and returns the builder for
 * chaining, and build checks that both boolean flags were set before constructing.
 */
package app.play.services;

public final class CertPolicyBuilder {

    /**
     * Boxed Booleans use null to mean not yet set; packageName may stay null and is passed through
     * as is.
     */
    public String packageName = null;
    public Boolean allowTestKeys = null;
    public Boolean googleOrPlatformOnly = null;

    public final CertPolicyBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public final CertPolicyBuilder setAllowTestKeys(boolean allowTestKeys) {
        this.allowTestKeys = Boolean.valueOf(allowTestKeys);
        return this;
    }

    public final CertPolicyBuilder setGoogleOrPlatformOnly(boolean googleOrPlatformOnly) {
        this.googleOrPlatformOnly = Boolean.valueOf(googleOrPlatformOnly);
        return this;
    }

    public final CertPolicy build() {
        Boolean allow = this.allowTestKeys;
        // allowTestKeys is checked first, so when neither flag is set the error names
        // allowTestKeys.
        if (allow == null) {
            throw new IllegalStateException("allowTestKeys must be set");
        } else if (this.googleOrPlatformOnly != null) {
            return new CertPolicy(this.packageName, allow.booleanValue(), false, false, this.googleOrPlatformOnly.booleanValue(), false, null);
        } else {
            throw new IllegalStateException("isGoogleOrPlatformOnly must be set");
        }
    }

    public CertPolicyBuilder(byte[] ignored) {
    }
}
