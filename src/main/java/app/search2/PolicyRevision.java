/*
 * Immutable value holding a settings revision, a thresholds revision and an enabled flag, plus a
 * string key derived from all three at construction. Equality and hashing use the three fields
 * directly. A long's text has no colon, so distinct triples always give distinct keys, and two
 * instances are equal exactly when their keys match.
 */
package app.search2;

import org.jetbrains.annotations.NotNull;

public final class PolicyRevision {
    public final long settingsRevision;
    public final long thresholdsRevision;
    public final boolean enabledState;
    public final String revisionKey;

    /**
     * For example, revisions 5 and 7 with the flag on give the key "5:7:1", and with the flag off
     * give "5:7:0".
     */
    public PolicyRevision(long settingsRevision, long thresholdsRevision, boolean enabledState) {
        this.settingsRevision = settingsRevision;
        this.thresholdsRevision = thresholdsRevision;
        this.enabledState = enabledState;
        // Enabled state is encoded as 1/0 in the key
        this.revisionKey = settingsRevision + ":" + thresholdsRevision + ":" + (enabledState ? 1 : 0);
    }

    @NotNull
    public final String getRevisionKey() {
        return this.revisionKey;
    }

    /**
     * Compares the three source fields and ignores revisionKey, which is fully determined by them.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PolicyRevision)) {
            return false;
        }
        PolicyRevision policyRevision = (PolicyRevision) other;
        if (this.settingsRevision != policyRevision.settingsRevision) {
            return false;
        }
        if (this.thresholdsRevision != policyRevision.thresholdsRevision) {
            return false;
        }
        return this.enabledState == policyRevision.enabledState;
    }

    /**
     * Combines the same three fields that equals compares, using the usual multiplier of 31, so
     * equal instances always hash alike.
     */
    public int hashCode() {
        return (((Long.hashCode(this.settingsRevision) * 31) + Long.hashCode(this.thresholdsRevision)) * 31) + Boolean.hashCode(this.enabledState);
    }

    @NotNull
    public String toString() {
        return "GalvoToPolicyRevision(settingsRevision=" + this.settingsRevision + ", thresholdsRevision=" + this.thresholdsRevision + ", enabledState=" + this.enabledState + ")";
    }
}
