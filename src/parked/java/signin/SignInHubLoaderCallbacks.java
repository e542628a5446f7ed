/*
 * Runs a loader for SignInHubActivity and ends the activity once loading completes. onCreateLoader
 * makes a SignInHubLoader for the activity. onLoadFinished passes the values returned by OooOo00
 * and OooOo0 to setResult as the result code and data, then calls finish.
 */
package signin;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/**
 * LoaderCallbacks that finish SignInHubActivity with its result once loading is done.
 */
public final class SignInHubLoaderCallbacks implements LoaderManager.LoaderCallbacks<Void> {

    public final SignInHubActivity hubActivity;

    public SignInHubLoaderCallbacks(
            SignInHubActivity hubActivity, SignInHubLoaderArgs loaderArgs) {
        this.hubActivity = hubActivity;
    }

    @Override
    public final Loader<Void> onCreateLoader(int id, Bundle args) {
        return new SignInHubLoader(hubActivity, com.google.android.gms.common.api.OooO0o0_2.OooO());
    }

    /**
     * Sets the activity's result and finishes it.
     */
    @Override
    public final void onLoadFinished(Loader<Void> loader, Void data) {
        hubActivity.setResult(SignInHubActivity.OooOo00(hubActivity), SignInHubActivity.OooOo0(hubActivity));
        // finish comes after setResult so that the result is already set when the activity closes.
        hubActivity.finish();
    }

    @Override
    public final void onLoaderReset(Loader<Void> loader) {
        // Nothing to do here.
    }
}
