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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {

    @Test
    public void storeAnswersUnpaidSoNothingIsUnlocked() {
        BillingController.getInstance().startConnection();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BillingController.getInstance().hasActivePurchase());

        // What the controller was told: the connected store answers OK with no purchase.
        BillingClient client = newClient();
        boolean[] setUp = {false};
        client.startConnection(new app.billing.BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                setUp[0] = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setUp[0] && client.isReady());
        int[] code = {Integer.MIN_VALUE};
        List<Purchase> got = new ArrayList<>();
        client.queryPurchasesAsync(BillingClient.ProductType.SUBS, (result, purchases) -> {
            code[0] = result.getResponseCode();
            got.addAll(purchases);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.OK, code[0]);
        assertTrue(got.isEmpty());
    }

    private static BillingClient newClient() {
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> { })
                .enablePendingPurchases()
                .build();
    }

    @Test
    public void queryBeforeConnectingAnswersDisconnected() {
        BillingClient client = newClient();
        int[] code = {Integer.MIN_VALUE};
        List<Purchase> got = new ArrayList<>();
        client.queryPurchasesAsync(BillingClient.ProductType.SUBS, (result, purchases) -> {
            code[0] = result.getResponseCode();
            got.addAll(purchases);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, code[0]);
        assertTrue(got.isEmpty());
        assertFalse(client.isReady());
    }
}
