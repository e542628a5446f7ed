/*
 * Keeps a process-wide singleton that maps integer types to resource providers and loads a named
 * resource through one of them on AsyncTask's thread pool. getInstance returns null until
 * initialize has run; the constructor registers four providers under types -1 to 2, and
 * registerProvider adds or replaces one by its getType. Each load task waits on a shared lock
 * until no other load is marked in progress, asks its provider for the string, then on the main
 * thread writes the outcome into ResourceCache and clears the mark, so loads run one after another
 * even though they start in parallel.
 */
package app.resources;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import appmodule.Module;
import appmodule.LifecycleModule;

import resourceproviders.CustomResourceProvider;

import reporting.ErrorReporter;

public class ResourceManager extends base.BaseManager {
    /**
     * Set once inside initialize's double-checked lock; volatile lets threads reading it without
     * the lock see the fully built instance.
     */
    private static volatile ResourceManager instance;

    /**
     * Guards loading: a task sets it in the background before loading and clears it in
     * deliverResult or onCancelled, each followed by notifyAll.
     */
    private final Object lock = new Object();
    private boolean loading = false;

    private List lifecycleListeners = new ArrayList();
    private List modules = new ArrayList();

    private List pendingModules = new ArrayList();
    private SparseArray providers = new SparseArray();

    private final Context appContext;
    private boolean enabled = true;
    private boolean debug = false;
    private boolean cacheEnabled = true;
    private boolean asyncEnabled = true;

    private ResourceManager(Context context) {
        // Keeps the application context, so a shorter-lived context passed in is not held by the
        // singleton.
        this.appContext = context.getApplicationContext();
        this.registerDefaultProviders();
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    private void registerDefaultProviders() {
        providers.put(-1, new resourceproviders.FallbackResourceProvider());
        providers.put(0, new resourceproviders.SystemResourceProvider());
        providers.put(1, new resourceproviders.AppResourceProvider());
        providers.put(2, new CustomResourceProvider());
    }

    /**
     * Later calls return the first instance and ignore their context, yet ResourceCache.init still
     * runs on every call.
     */
    public static ResourceManager initialize(Context context) {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager(context);
                }
            }
        }
        resourcecache.ResourceCache.init(context);
        return instance;
    }

    public static ResourceManager initializeForApplication(Application application) {
        ResourceManager.initialize(application);
        appmodule.ModuleRegistry.init(application);
        ResourceManager resourceManager = ResourceManager.getInstance();
        return resourceManager;
    }

    /**
     * A LifecycleModule goes into both lifecycleListeners and modules; these are plain lists, so
     * adding a module twice stores it twice.
     */
    public ResourceManager addModule(Module module) {
        if (module instanceof LifecycleModule) {
            LifecycleModule listener = (LifecycleModule) module;
            this.lifecycleListeners.add(listener);
        }

        this.modules.add(module);
        return this;
    }

    /**
     * SparseArray.put replaces an existing key, so a provider with type 0, for example, overrides
     * the default system provider.
     */
    public ResourceManager registerProvider(ResourceProvider provider) {
        this.providers.put(provider.getType(), provider);
        return this;
    }

    public Context getContext() {
        return this.appContext;
    }

    public List getModules() {
        return this.modules;
    }

    public List getPendingModules() {
        return this.pendingModules;
    }

    /**
     * Null when PackageManager can't parse the archive.
     */
    public String getPackageNameFromApk(String apkPath) {
        PackageManager pm = this.appContext.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return pi == null ? null : pi.packageName;
    }

    public SparseArray getProviders() {
        return this.providers;
    }

    /**
     * Builds Resources over the APK's assets with the app's current display metrics and
     * configuration; sourceDir and publicSourceDir are pointed at the archive so its resources are
     * read from that file. Any failure, including the null PackageInfo of an unparsable file, is
     * caught and yields null.
     */
    public Resources loadResourcesFromApk(String apkPath) {
        Resources originalRes;
        Resources res;
        try {
            PackageManager pm = this.appContext.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
            ApplicationInfo ai = pi.applicationInfo;
            ai.sourceDir = apkPath;
            ai.publicSourceDir = apkPath;
            originalRes = pm.getResourcesForApplication(pi.applicationInfo);
            res = this.appContext.getResources();
            return new Resources(originalRes.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List getListeners() {
        return this.lifecycleListeners;
    }

    public AsyncTask loadAsync(String resourceName, int resourceType) {
        return loadAsyncWithCallback(resourceName, null, resourceType);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public ResourceManager setAsyncEnabled(boolean enabled) {
        this.asyncEnabled = enabled;
        return this;
    }

    /**
     * Returns null without starting anything when no provider has that type; otherwise the task
     * gets a pool thread and the lock inside it orders the loads.
     */
    public AsyncTask loadAsyncWithCallback(String resourceName, LoadCallback callback, int resourceType) {
        ResourceProvider provider = (ResourceProvider) this.providers.get(resourceType);
        if (provider == null) {
            return null;
        }
        return new ResourceLoadTask(callback, provider).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{resourceName});
    }

    public ResourceManager setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
        return this;
    }

    public interface LoadCallback {
    }

    public interface ResourceProvider {
        Drawable getDrawable(Context context, String name, int id);

        String getString(Context context, String name);

        String getFormattedString(Context context, String name, int id);

        Integer getInteger(Context context, String name, int id);

        ColorStateList getColorStateList(Context context, String name, int id);

        int getType();
    }

    private class ResourceLoadTask extends AsyncTask {
        private final ResourceProvider provider;
        private boolean holdsLoading;

        ResourceLoadTask(LoadCallback callback, ResourceProvider provider) {
            this.provider = provider;
        }

        /**
         * After taking its turn, a single-name request returns the requested name when the
         * provider's string is non-empty and an empty string when it is empty; a provider
         * exception, or a params count other than one, reports onLoadFailed and returns null.
         */
        protected String loadResource(String... params) {
            // Only one load runs at a time; wait until the previous one has delivered its result or
            // been cancelled
            synchronized (ResourceManager.this.lock) {
                while (true) {
                    boolean busy = ResourceManager.this.loading;
                    if (!busy) {
                        break;
                    }
                    try {
                        // wait releases the lock until notifyAll; the loop re-checks loading after
                        // every wake, including one after an interrupt.
                        ResourceManager.this.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ResourceManager.this.loading = true;
                // Lets onCancelled release the turn only when this task actually took it.
                this.holdsLoading = true;
            }
            if (params.length == 1) {
                try {
                    String result = this.provider.getString(ResourceManager.this.appContext, params[0]);
                    if (TextUtils.isEmpty(result)) {
                        ErrorReporter.getInstance().onEmptyResult(this.provider);
                        return "";
                    }
                    return params[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ErrorReporter.getInstance().onLoadFailed();
            return null;
        }

        /**
         * Runs on the main thread. A non-null result, including an empty string, is cached with
         * this provider's type and, if asyncEnabled, triggers notifyResourcesChanged; null caches
         * an empty name with type -1, the key of the fallback provider. The turn is released
         * either way.
         */
        protected void deliverResult(String result) {
            synchronized (ResourceManager.this.lock) {
                if (result != null) {
                    resourcecache.ResourceCache.getInstance().setName(result).setType(this.provider.getType()).apply();
                    if (ResourceManager.this.asyncEnabled) {
                        ResourceManager.this.notifyResourcesChanged();
                    }
                } else {
                    resourcecache.ResourceCache.getInstance().setName("").setType(-1).apply();
                }
                ResourceManager.this.loading = false;
                ResourceManager.this.lock.notifyAll();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String[] passed to executeOnExecutor, so the cast holds.
            return loadResource((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }

        @Override
        protected void onCancelled(Object result) {
            // A cancelled task gets no onPostExecute, so it hands on its turn here without applying
            // its result
            if (this.holdsLoading) {
                synchronized (ResourceManager.this.lock) {
                    ResourceManager.this.loading = false;
                    ResourceManager.this.lock.notifyAll();
                }
            }
        }
    }
}
