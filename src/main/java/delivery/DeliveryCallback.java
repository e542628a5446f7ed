package delivery;

import org.telegram.tgnet.TLObject;

import app.translate.ConfirmableCallback;

/**
 * A translation delivery that takes its result typed: the translation manager's success(Object)
 * reaches success(T). Whoever applies the result ends it with confirmDelivery (TRUE, FALSE or null).
 */
public abstract class DeliveryCallback<T extends TLObject> extends ConfirmableCallback {

    public abstract void success(T result);

    @Override
    @SuppressWarnings("unchecked")
    public final void success(Object result) {
        success((T) result);
    }
}
