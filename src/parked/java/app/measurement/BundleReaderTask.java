/*
 * Runnable that reads the Bundle kept in storage's savedParams and hands it, together with the
 * caller's AtomicReference, to the service client's fetchWithParams.
 */
package app.measurement;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

public final class BundleReaderTask implements Runnable {
    public final EventSender service;
    public final AtomicReference reference;

    public BundleReaderTask(EventSender eventSender, AtomicReference atomicReference) {
        this.service = eventSender;
        this.reference = atomicReference;
    }

    @Override
    public final void run() {
        BaseComponent baseComponent = this.service;
        // The bundle is read when the task runs, not when it is built, so it reflects what storage
        // holds at that moment.
        Bundle bundle = baseComponent.owner.getStorage().savedParams.getBundle();
        baseComponent.owner.getServiceClient().fetchWithParams(this.reference, bundle);
    }
}
