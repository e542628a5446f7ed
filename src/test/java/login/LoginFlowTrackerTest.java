package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Only listed errors and well-formed wait codes reach the reports; a step handle that was started
 * again is no longer the live one and reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTrackerTest {

    @Test
    public void waitCodesMustBeDigitsWithinAYear() {
        assertEquals("FLOOD_WAIT_300", LoginFlowTracker.sanitizeError("FLOOD_WAIT_300"));
        assertEquals("UNKNOWN_ERROR", LoginFlowTracker.sanitizeError("FLOOD_WAIT_12a"));
        assertEquals("UNKNOWN_ERROR", LoginFlowTracker.sanitizeError("FLOOD_WAIT_31536001"));
        assertEquals("UNKNOWN_ERROR", LoginFlowTracker.sanitizeError("user +15550001001 not found"));
    }

    @Test
    public void restartedStepMakesTheOlderHandleInert() {
        LoginAnalytics analytics = new LoginAnalytics(0, null);
        LoginAnalytics.PendingEvent first = analytics.startEvent("login_twostep_result");
        LoginAnalytics.PendingEvent second = analytics.startEvent("login_twostep_result");
        analytics.finishEventWithSuccess(first, null, true);
        assertFalse(first.getFinished());
        analytics.finishEventWithSuccess(second, null, true);
        assertTrue(second.getFinished());
    }
}
