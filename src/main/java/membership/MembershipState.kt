package membership

import android.content.Context
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import org.telegram.messenger.BillingController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the membership is paid for, as the store reports it through BillingController, and the
 * listeners (limit layers) that re-check their limits when a purchase attempt ends.
 */
object MembershipState {

    const val STATE_UNPAID = 0
    const val STATE_PAID = 1

    /** The store's product id of the membership subscription. */
    const val PRODUCT_ID = "membership"

    fun interface Listener {
        fun onStateChanged(state: Int)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @JvmStatic
    val state: Int
        get() = if (BillingController.getInstance().hasActivePurchase()) STATE_PAID else STATE_UNPAID

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Starts the membership purchase. When the store can't sell it, says so; either way every
     * listener hears the state the store reports afterwards.
     */
    @JvmStatic
    fun openPurchase(context: Context) {
        BillingController.getInstance().launchPurchase(BillingClient.ProductType.SUBS, PRODUCT_ID) { responseCode ->
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                Toast.makeText(context, LocaleController.getString(R.string.MembershipPurchaseUnavailable), Toast.LENGTH_SHORT).show()
            }
            val current = state
            for (listener in listeners) {
                listener.onStateChanged(current)
            }
        }
    }
}
