/*
 * Keeps the application context of the given context, failing at construction if either the given
 * context or its application context is null.
 */
package app.measurement;

import android.content.Context;

import api.client.Preconditions;

public final class AppContextHolder {
    public final Context appContext;

    public AppContextHolder(Context context) {
        Preconditions.checkNotNull(context);
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext);
        appContext = applicationContext;
    }
}
