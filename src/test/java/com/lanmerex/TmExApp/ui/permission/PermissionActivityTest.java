package com.lanmerex.TmExApp.ui.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

/** The transparent permission screen: who hears about a denial, and when the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    public static class Home extends BaseFragment {
        @Override
        public android.view.View createView(android.content.Context context) {
            fragmentView = new android.widget.FrameLayout(context);
            return fragmentView;
        }
    }

    private final Object[] denied = new Object[1];
    private final Object[] result = new Object[1];

    private PermissionActivity.PermissionRequest request(String... permissions) {
        return new PermissionActivity.PermissionRequest(permissions)
                .setDeniedCallback((activity, perms, grants) -> denied[0] = grants)
                .setResultCallback((activity, code, perms, grants) -> result[0] = grants);
    }

    @Test
    public void quickDenialGoesToDeniedCallbackOnlyAndSlowAnswerToResultCallback() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment home = new Home();
        activity.presentFragment(home);

        PermissionActivity screen = request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).presentIn(home);
        ShadowLooper.idleMainLooper();
        assertSame(screen, activity.getLastFragment());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        int[] grants = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(Integer.MAX_VALUE, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, grants);
        ShadowLooper.idleMainLooper();
        assertSame(grants, denied[0]);
        assertNull(result[0]);
        assertSame(home, activity.getLastFragment());

        // An answer that comes after the screen faded in goes to the result callback, denial or not
        // (a new activity: the system answers a second request on one activity with empty arrays).
        denied[0] = null;
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home = new Home();
        activity.presentFragment(home);
        PermissionActivity slow = request(Manifest.permission.CAMERA).presentIn(home);
        ShadowLooper.idleMainLooper();
        slow.requestTime -= 1000;
        int[] slowGrants = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(Integer.MAX_VALUE, new String[]{Manifest.permission.CAMERA}, slowGrants);
        ShadowLooper.idleMainLooper();
        assertSame(slowGrants, result[0]);
        assertNull(denied[0]);
        assertSame(home, activity.getLastFragment());
    }

    @Test
    public void contactsAloneAsksFirstAndNotNowClosesWithoutSystemRequest() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment home = new Home();
        activity.presentFragment(home);

        PermissionActivity screen = request(Manifest.permission.READ_CONTACTS).presentIn(home);
        ShadowLooper.idleMainLooper();
        Dialog dialog = screen.getVisibleDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertSame(home, activity.getLastFragment());
        assertEquals(null, result[0]);
    }
}
