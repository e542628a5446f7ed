/*
 * Adapts a ConsumeResponseListener into a Consumer of BillingResult. Accepting a result forwards
 * it to the listener together with the token from the stored ConsumeParams. Both references are
 * fixed at construction and read on each call.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class ConsumeResponseConsumer implements Consumer {

    public final ConsumeResponseListener consumeListener;
    public final ConsumeParams consumeParams;

    public ConsumeResponseConsumer(ConsumeResponseListener consumeListener, ConsumeParams consumeParams) {
        this.consumeListener = consumeListener;
        this.consumeParams = consumeParams;
    }

    @Override
    public final void accept(Object result) {
        ConsumeResponseListener listener = consumeListener;
        ConsumeParams params = consumeParams;
        // Anything other than a BillingResult or null fails here with ClassCastException.
        BillingResult billingResult = (BillingResult) result;
        // The token is looked up at call time from the params object captured at construction.
        String token = params.getPurchaseToken();
        listener.onConsumeResponse(billingResult, token);
    }

    @Override
    public Consumer andThen(Consumer action) {
        // Uses the default andThen behaviour, so this consumer runs first and the given action
        // runs after it.
        return Consumer$_CC.$default$andThen(this, action);
    }
}
