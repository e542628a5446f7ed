package app.account2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

/** The add-account row counts the signed-in accounts of the ten slots and says when all are used. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountViewTest {

    @Test
    public void tipCountsActiveSlotsAndTurnsIntoTheLimitNoteAtTen() {
        Context context = RuntimeEnvironment.getApplication();
        long[] saved = new long[10];
        for (int a = 0; a < 10; a++) {
            saved[a] = UserConfig.getInstance(a).isClientActivated() ? UserConfig.getInstance(a).clientUserId : 0;
        }
        try {
            for (int a = 0; a < 10; a++) {
                setUser(a, a < 3 ? 100 + a : 0);
            }
            AddAccountView row = new AddAccountView(context);
            TextView tips = row.findViewById(R.id.right_tips);
            assertEquals("3/10", tips.getText().toString());

            for (int a = 3; a < 10; a++) {
                setUser(a, 100 + a);
            }
            row.updateAccountCount();
            assertEquals("You can have up to 10 accounts", tips.getText().toString());
        } finally {
            for (int a = 0; a < 10; a++) {
                setUser(a, saved[a]);
            }
        }
    }

    private static void setUser(int account, long userId) {
        UserConfig.getInstance(account).clientUserId = userId;
        UserConfig.getInstance(account).saveConfig(false);
    }
}
