/*
 * Looks up string resources by name in the package that owns
 * AvailabilityResources.themeResourceId, which the constructor resolves once.
 */
package api.client;

import android.content.Context;
import android.content.res.Resources;

import app.play.services.AvailabilityResources;

public class ResourceStrings {
    public final String packageName;
    public final Resources resources;

    public ResourceStrings(Context context) {
        Preconditions.checkNotNull(context);
        Resources resources = context.getResources();
        this.resources = resources;
        this.packageName = resources.getResourcePackageName(AvailabilityResources.themeResourceId);
    }

    public String getStringResource(String name) {
        int identifier = this.resources.getIdentifier(name, "string", this.packageName);
        // getIdentifier returns 0 when no such string exists, so a missing name yields null
        // instead of an exception.
        if (identifier == 0) {
            return null;
        }
        return this.resources.getString(identifier);
    }
}
