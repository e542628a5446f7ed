package app.ids;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;

/** The remote switch mask: each switch is one bit; a failed read turns every switch off. */
public class FeatureSwitchesTest {

    private static FirebaseRemoteConfig answering(long value) {
        return new FirebaseRemoteConfig() {
            @Override
            public long getLong(String key) {
                if (!"lanmerex_switch_1".equals(key)) {
                    throw new IllegalArgumentException(key);
                }
                if (value < 0) {
                    throw new IllegalStateException("not fetched");
                }
                return value;
            }
        };
    }

    @Test
    public void switchesFollowTheirBitsAndAFailedReadTurnsThemOff() {
        FeatureSwitches.refresh(answering(2));
        assertFalse(FeatureSwitches.isSwitchOneOn());
        assertTrue(FeatureSwitches.isSwitchTwoOn());

        FeatureSwitches.refresh(answering(3));
        assertTrue(FeatureSwitches.isSwitchOneOn());

        FeatureSwitches.refresh(answering(-1));
        assertFalse(FeatureSwitches.isSwitchOneOn());
        assertFalse(FeatureSwitches.isSwitchTwoOn());
    }
}
