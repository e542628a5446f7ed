/*
 * Immutable key for a service binding, built from a package name, an action and an explicit flag,
 * with the component left null by this constructor. Equality and hashing compare package, action,
 * component and flag. That lets equal keys share one entry when used in maps, and toString prefers
 * the package name as a label.
 */
package api.client;

import android.content.ComponentName;

public final class ServiceKey {
    public final ComponentName componentName;
    public final String packageName;
    public final boolean explicit;
    public final int version;
    public final String action;

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getAction() {
        return this.action;
    }

    public final ComponentName getComponentName() {
        return this.componentName;
    }

    public final boolean isExplicit() {
        return this.explicit;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceKey)) {
            return false;
        }
        ServiceKey serviceKey = (ServiceKey) obj;
        // Version takes no part in equality, so two keys that differ only in version are equal.
        return ObjectUtils.objectsEqual(this.packageName, serviceKey.packageName) && ObjectUtils.objectsEqual(this.action, serviceKey.action) && ObjectUtils.objectsEqual(this.componentName, serviceKey.componentName) && this.explicit == serviceKey.explicit;
    }

    @Override
    public final int hashCode() {
        // The hash mixes in a fixed 4225 rather than the version field, which keeps it consistent
        // with equals, since equals ignores version.
        return ObjectUtils.hashObjects(this.packageName, this.action, this.componentName, 4225, Boolean.valueOf(this.explicit));
    }

    @Override
    public final String toString() {
        // When the package name is null, the component's flattened name is used instead.
        String str = this.packageName;
        if (str == null) {
            api.client.OooOOO0_2.OooOOO0(this.componentName);
            str = this.componentName.flattenToString();
        }
        return str;
    }

    public ServiceKey(String packageName, String action, int version, boolean explicit) {
        api.client.OooOOO0_2.OooO0oO(packageName);
        this.packageName = packageName;
        api.client.OooOOO0_2.OooO0oO(action);
        this.action = action;
        this.componentName = null;
        this.version = 4225;
        this.explicit = explicit;
    }
}
