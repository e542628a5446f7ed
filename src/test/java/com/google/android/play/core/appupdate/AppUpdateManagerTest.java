package com.google.android.play.core.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

    @Test
    public void updateCheckFindsNoNewerVersionAndStartsNoFlow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        Task<AppUpdateInfo> check = manager.getAppUpdateInfo();
        assertTrue(check.isSuccessful());
        AppUpdateInfo info = check.getResult();
        assertEquals(activity.getPackageName(), info.packageName());
        assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, info.updateAvailability());
        assertFalse(info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
        assertFalse(manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, 1));
        // Nothing was downloaded, so there is nothing to install.
        assertFalse(manager.completeUpdate().isSuccessful());
    }
}
