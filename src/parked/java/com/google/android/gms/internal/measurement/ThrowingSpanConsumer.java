/*
 * Consumer that RootSpan.create applies to each open span; it keeps neither constructor argument,
 * passes the element to a helper, then throws NullPointerException through throw null, so any open
 * span makes create throw.
 */
package com.google.android.gms.internal.measurement;

import java.util.function.Consumer$_CC;

import java.util.UUID;
import java.util.function.Consumer;

public final class ThrowingSpanConsumer implements Consumer {
    public ThrowingSpanConsumer(UUID uuid, Exception e) {
    }

    @Override
    public final void accept(Object throwable) {
        android.support.v4.media.OooO00o_2.OooO00o(throwable);
        ErrorType errorType = RootSpan.DEFAULT_ROOT_TYPE;
        throw null;
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
