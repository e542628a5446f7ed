package org.telegram.ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.PasscodeActivity;

import java.util.ArrayList;

/** The wallet's passcode screen: closing it before the code was entered fails the send with PASSCODE_FAILED. */
@RunWith(RobolectricTestRunner.class)
public class GramWalletPasscodeTest {

    @Test
    public void closingWithoutTheCodeReportsPasscodeFailed() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ArrayList<Object> results = new ArrayList<>();

        boolean[] entered = {false};
        GramWalletPasscodeActivity screen = new GramWalletPasscodeActivity(GramWallet.getInstance(0), PasscodeActivity.TYPE_ENTER_CODE_TO_MANAGE, entered, results::add);
        activity.presentFragment(screen);
        shadowOf(Looper.getMainLooper()).idle();
        screen.finishFragment(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("PASSCODE_FAILED", results.get(0));

        boolean[] done = {false};
        GramWalletPasscodeActivity second = new GramWalletPasscodeActivity(GramWallet.getInstance(0), PasscodeActivity.TYPE_ENTER_CODE_TO_MANAGE, done, results::add);
        activity.presentFragment(second);
        shadowOf(Looper.getMainLooper()).idle();
        done[0] = true;
        second.finishFragment(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(activity.getLastFragment() != second);
    }
}
