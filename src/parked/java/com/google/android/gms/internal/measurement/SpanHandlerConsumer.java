/*
 * Consumer that keeps neither constructor argument; accept passes the element to a helper and then
 * throws NullPointerException through throw null.
 */
package com.google.android.gms.internal.measurement;

import java.util.function.Consumer$_CC;

import java.util.UUID;
import java.util.function.Consumer;

public final class SpanHandlerConsumer implements Consumer {
    public SpanHandlerConsumer(UUID uuid, Exception e) {
    }

    @Override
    public final void accept(Object throwable) {
        android.support.v4.media.OooO00o_2.OooO00o(throwable);
        throw null;
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
