/*
 * Base for factories that create sessions for one application ID. The constructor validates both
 * arguments and keeps only the application context. getBinder exposes a lookup stub that was built
 * with a reference to this provider. Subclasses decide availability and build each Session through
 * the two abstract methods.
 */
package app.cast.framework;

import android.content.Context;
import android.os.IBinder;

import api.client.Preconditions;

public abstract class SessionProvider {
    public final Context appContext;
    /**
     * Built in the field initializer with a reference to this provider, before the constructor
     * body validates its arguments.
     */
    public final SessionLookupStub binderStub = new SessionLookupStub(this, null);
    public final String applicationId;

    public SessionProvider(Context context, String applicationId) {
        // The null check runs before getApplicationContext, so a null context fails there. Keeping
        // the application context instead of the given one avoids holding onto a shorter-lived
        // context such as an Activity.
        this.appContext = ((Context) Preconditions.checkNotNull(context)).getApplicationContext();
        this.applicationId = Preconditions.checkNotEmpty(applicationId);
    }

    public final String getApplicationId() {
        return applicationId;
    }

    public final Context getContext() {
        return appContext;
    }

    public final IBinder getBinder() {
        return binderStub;
    }

    /**
     * Returns if the session is currently available.
     */
    public abstract boolean isSessionAvailable();

    /**
     * Creates a new session with the provided sessionId.
     */
    public abstract Session createSession(String sessionId);
}
