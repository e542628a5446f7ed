package membership;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MembershipStateTest {

    @Test
    public void purchaseFlowEndsUnpaidAndTellsTheLimitLayer() {
        List<Integer> states = new ArrayList<>();
        MembershipState.Listener listener = states::add;
        MembershipState.addListener(listener);
        try {
            MembershipState.openPurchase(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, states.size());
            assertEquals(MembershipState.STATE_UNPAID, (int) states.get(0));
            assertEquals(RuntimeEnvironment.getApplication().getString(org.telegram.messenger.R.string.MembershipPurchaseUnavailable),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            MembershipState.removeListener(listener);
        }
    }
}
