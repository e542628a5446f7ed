/*
 * Turns a network RequestDelegate callback into a one-shot result: run passes the response and
 * error to deliver, and confirmDelivery stores the first outcome and hands it to a single waiting
 * observer. An observer that registers after completion gets the stored result at once. Both entry
 * points lock the same instance.
 */
package app.translate

import org.telegram.messenger.Utilities
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

abstract class DeliveryRequestDelegate : RequestDelegate {

    var deliveryResult: Boolean? = false
        private set

    private var deliveryObserver: Utilities.Callback<Boolean>? = null

    private var deliveryCompleted = false

    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        confirmDelivery(deliver(response, error))
    }

    /**
     * By default every response, including errors, yields false. Subclasses map the response to
     * true, false or null.
     */
    open fun deliver(response: TLObject?, error: TLRPC.TL_error?): Boolean? {
        return false
    }

    // Only the first result is kept; the pending observer is notified once.
    @Synchronized
    fun confirmDelivery(result: Boolean?) {
        if (deliveryCompleted) {
            return
        }

        deliveryCompleted = true
        deliveryResult = result
        val observer = deliveryObserver
        deliveryObserver = null
        observer?.run(result)
    }

    // Replays the result right away if delivery has already completed.
    @Synchronized
    fun observeDelivery(observer: Utilities.Callback<Boolean>) {
        if (deliveryCompleted) {
            observer.run(deliveryResult)
        } else {
            // Only one observer is held, so registering twice before completion replaces the
            // earlier one.
            deliveryObserver = observer
        }
    }
}
