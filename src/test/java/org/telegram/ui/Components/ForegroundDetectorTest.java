package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Foreground starts with the first started activity and ends only when the last one stops; moving
 * between two activities is no trip to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundDetectorTest {

    @Test
    public void onlyTheLastStoppedActivitySendsTheAppToTheBackground() {
        ForegroundDetector detector = new ForegroundDetector(RuntimeEnvironment.getApplication());
        assertSame(detector, ForegroundDetector.getInstance());
        List<String> events = new ArrayList<>();
        detector.addListener(new ForegroundDetector.Listener() {
            @Override
            public void onBecameForeground() {
                events.add("fg");
            }

            @Override
            public void onBecameBackground() {
                events.add("bg");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertTrue(detector.isForeground());
        second.stop();
        assertFalse(detector.isForeground());
        first.start();

        assertEquals(List.of("fg", "bg", "fg"), events);
    }
}
