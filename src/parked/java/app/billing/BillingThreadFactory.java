/*
 * Creates threads through the platform default factory and renames each with a running number, so
 * one instance names its threads PlayBillingLibrary-1, PlayBillingLibrary-2 and so on.
 */
package app.billing;

import java.util.Objects;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {

    public final ThreadFactory defaultFactory;
    public final AtomicInteger threadCount;

    public BillingThreadFactory(BillingClientImpl billingClientImpl) {
        // The client argument is only null-checked; it is not kept.
        Objects.requireNonNull(billingClientImpl);
        defaultFactory = Executors.defaultThreadFactory();
        threadCount = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        AtomicInteger threadCount = this.threadCount;
        Thread newThread = defaultFactory.newThread(runnable);
        // getAndIncrement is atomic, so concurrent calls get distinct numbers.
        newThread.setName("PlayBillingLibrary-" + threadCount.getAndIncrement());
        return newThread;
    }

}
