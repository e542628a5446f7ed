package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import membership.MembershipState;

@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {

    /** A new controller (as at launch) connected to a store holding purchases in these states. */
    private static BillingController connect(int setupCode, int... purchaseStates) throws Exception {
        BillingClient.setStore(setupCode, purchaseStates);
        Field instance = BillingController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingController controller = BillingController.getInstance();
        controller.startConnection();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Only a purchase the store reports as purchased unlocks the membership: the store as it is
     * (none) and a pending one leave it unpaid, and losing the billing service drops a paid one.
     */
    @Test
    public void onlyAPurchasedItemIsPaidFor() throws Exception {
        assertFalse(connect(BillingClient.BillingResponseCode.OK).hasActivePurchase());
        assertFalse(connect(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PENDING).hasActivePurchase());
        assertEquals(MembershipState.STATE_UNPAID, MembershipState.getState());

        BillingController paid = connect(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PENDING, Purchase.PurchaseState.PURCHASED);
        assertTrue(paid.hasActivePurchase());
        assertEquals(MembershipState.STATE_PAID, MembershipState.getState());
        paid.onBillingServiceDisconnected();
        assertEquals(MembershipState.STATE_UNPAID, MembershipState.getState());
    }

    /** A store that can't be reached ends the purchase with its error and nothing is unlocked. */
    @Test
    public void billingErrorEndsThePurchaseUnpaid() throws Exception {
        BillingController controller = connect(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, Purchase.PurchaseState.PURCHASED);
        assertFalse(controller.hasActivePurchase());
        int[] code = {Integer.MIN_VALUE};
        controller.launchPurchase(BillingClient.ProductType.SUBS, MembershipState.PRODUCT_ID, c -> code[0] = c);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, code[0]);
        assertEquals(MembershipState.STATE_UNPAID, MembershipState.getState());
    }
}
