/*
 * Runnable that clears the stored app set id once its expiry time has passed.
 */
package appset;

import time.Clock;

public final class ExpiryChecker implements Runnable {
    public final AppSetIdStore store;

    public ExpiryChecker(AppSetIdStore store, AppSetBase marker) {
        this.store = store;
    }

    @Override
    public final void run() {
        long expiryTime = store.getExpiryTime();
        // An expiry of -1 means none is set, so the store is left untouched.
        if (expiryTime != -1 && Clock.getInstance().currentTimeMillis() > expiryTime) {
            AppSetIdStore.clear(AppSetIdStore.getStorage(store));
        }
    }
}
