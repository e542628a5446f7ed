/*
 * Clears the elapsed_time column by writing 0 into every row of raw_events, since the update has
 * no where clause.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public final class ElapsedTimeResetTask implements Runnable {
    public final DatabaseHelper databaseHelper;

    public ElapsedTimeResetTask(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DatabaseHelper databaseHelper = this.databaseHelper;
        try {
            SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("elapsed_time", 0L);
            writableDatabase.update("raw_events", contentValues, null, null);
        } catch (SQLiteException e) {
            databaseHelper.owner.getLogger().error().log("Failed to remove elapsed times from raw events table", e);
        }
    }
}
