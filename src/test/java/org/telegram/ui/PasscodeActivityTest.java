package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.SharedConfig;

/** A passcode is set only when entered twice alike, and then has to be entered to reach its settings. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    @Test
    public void setsPasscodeAfterMatchingSecondEntryAndAsksForItNextTime() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedConfig.passcodeHash = "";
        activity.presentFragment(PasscodeActivity.determineOpenFragment());
        SettingsScreensTestUtil.idle();
        PasscodeActivity setup = (PasscodeActivity) activity.getLastFragment();

        SettingsScreensTestUtil.enter(setup.getFragmentView(), "12");
        assertNotNull(SettingsScreensTestUtil.findText(setup.getFragmentView(), "The passcode must have at least 4 digits."));
        SettingsScreensTestUtil.enter(setup.getFragmentView(), "1234");
        SettingsScreensTestUtil.enter(setup.getFragmentView(), "1235");
        assertTrue(SharedConfig.passcodeHash.isEmpty());
        assertNotNull(SettingsScreensTestUtil.findText(setup.getFragmentView(), "Passcodes do not match"));
        SettingsScreensTestUtil.enter(setup.getFragmentView(), "1234");
        SettingsScreensTestUtil.enter(setup.getFragmentView(), "1234");
        SettingsScreensTestUtil.idle();
        assertFalse(SharedConfig.passcodeHash.isEmpty());
        assertNotNull(SettingsScreensTestUtil.findText(activity.getLastFragment().getFragmentView(), "Turn Passcode Off"));

        PasscodeActivity enter = (PasscodeActivity) PasscodeActivity.determineOpenFragment();
        activity.presentFragment(enter);
        SettingsScreensTestUtil.idle();
        SettingsScreensTestUtil.enter(enter.getFragmentView(), "9999");
        assertNotNull(SettingsScreensTestUtil.findText(enter.getFragmentView(), "Incorrect passcode"));
        assertEquals(enter, activity.getLastFragment());
        SettingsScreensTestUtil.enter(enter.getFragmentView(), "1234");
        SettingsScreensTestUtil.idle();
        assertNotNull(SettingsScreensTestUtil.findText(activity.getLastFragment().getFragmentView(), "Change Passcode"));
    }
}
