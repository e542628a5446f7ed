/*
 * Static helpers that read app identity values from Android resources. Each lookup resolves a name
 * with getIdentifier in the given package. It returns null when the identifier is 0 or the lookup
 * throws NotFoundException, so callers must handle null.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import app.play.services.AvailabilityResources;

public abstract class AppIdResources {


    /**
     * Returns the package that owns AvailabilityResources.themeResourceId, or the context's own
     * package if that id cannot be resolved.
     */
    public static String getAppPackageName(Context context) {
        try {
            Resources resources = context.getResources();
            return resources.getResourcePackageName(AvailabilityResources.themeResourceId);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    public static final String getGoogleAppId(String packageName, Resources resources, String defPackage) {
        int identifier = resources.getIdentifier("google_app_id", "string", defPackage);
        if (identifier == 0) {
            return null;
        }
        try {
            return resources.getString(identifier);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Boxed so that null can mean the flag is undefined, which differs from false.
     */
    public static final Boolean getForceDisableUpdates(String str, Resources resources, String defPackage) {
        int identifier = resources.getIdentifier("google_analytics_force_disable_updates", "bool", defPackage);
        if (identifier == 0) {
            return null;
        }
        try {
            return Boolean.valueOf(resources.getBoolean(identifier));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }




}
