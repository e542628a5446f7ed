/*
 * Loads a named private SharedPreferences file away from the calling thread. fetchPrefs wraps a
 * PrefsLoadTask in a FutureTask and hands it to one worker thread, so loads run one at a time in
 * the order they were submitted. The result reaches the caller through the optional callback and
 * through the returned Future.
 */
package app.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PrefsLoader {
    public final Executor executor;

    public PrefsLoader() {
        // With a single worker thread, a slow load delays every later fetchPrefs call.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public Future<SharedPreferences> fetchPrefs(Context context, String spName, PrefsCallback callback) {
        PrefsLoadTask task = new PrefsLoadTask(context, spName, callback);
        FutureTask<SharedPreferences> future = new FutureTask<>(task);
        executor.execute(future);
        return future;
    }

    public interface PrefsCallback {
        void onLoaded(SharedPreferences sharedPreferences);
    }

    public static class PrefsLoadTask implements Callable<SharedPreferences> {
        public final Context context;
        public final String spName;
        public final PrefsCallback callback;

        public PrefsLoadTask(Context context, String spName, PrefsCallback callback) {
            this.context = context;
            this.spName = spName;
            this.callback = callback;
        }

        @Override
        public SharedPreferences call() {
            // This runs on the worker thread, and the callback fires there too, before the Future
            // completes, so a caller blocked on get() resumes only after onLoaded returns.
            SharedPreferences prefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            if (callback != null) {
                callback.onLoaded(prefs);
            }
            return prefs;
        }
    }
}
