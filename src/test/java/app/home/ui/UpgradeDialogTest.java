package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    @Test
    public void updateLeadsToTheStoreAndLaterCloses() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        UpgradeDialog dialog = new UpgradeDialog(activity, "4.5.0", "Faster chats");
        dialog.show();
        assertEquals("4.5.0", ((TextView) dialog.findViewById(R.id.text_version_name)).getText().toString());
        assertEquals("Faster chats", ((TextView) dialog.findViewById(R.id.tv_upgrade_text)).getText().toString());

        // The store offers no in-app update here, so the store page opens; the dialog stays.
        dialog.findViewById(R.id.btn_confirm_upgrade).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_cancel_upgrade).performClick();
        assertFalse(dialog.isShowing());
    }
}
