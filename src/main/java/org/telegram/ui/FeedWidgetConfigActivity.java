/*
 * Set-up of a home-screen chats widget: the chats picked in a DialogsActivity picker are kept for
 * the widget ("feed_widget_<widget id>" in the "shortcut_widget" preferences) and the set-up ends
 * with RESULT_OK. Only the members its handler calls are here; no widget provider starts it yet.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.appwidget.AppWidgetManager;

import org.telegram.messenger.MessagesStorage;

import java.util.ArrayList;

public class FeedWidgetConfigActivity extends Activity {

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /** The chats picked for the widget (FeedWidgetDialogsDelegate): kept, and the set-up ends. */
    public static boolean onWidgetDialogsSelected(FeedWidgetConfigActivity activity, DialogsActivity dialogsActivity, ArrayList<MessagesStorage.TopicKey> dids,
                                                  CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty()) {
            return false;
        }
        StringBuilder ids = new StringBuilder();
        for (MessagesStorage.TopicKey key : dids) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(key.dialogId);
        }
        activity.getSharedPreferences("shortcut_widget", Activity.MODE_PRIVATE).edit()
                .putString("feed_widget_" + activity.appWidgetId, ids.toString()).apply();
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(RESULT_OK, result);
        activity.finish();
        return true;
    }
}
