/*
 * Keeps recent dialogs in the recent_dialog table as pairs of id and time, using Room's database
 * and statement helpers. Writes go through an insert-or-replace adapter, so when an id hits an
 * existing key its row is overwritten instead of a second row being added. Every write runs in its
 * own transaction and commits only if its statement finishes without throwing. The table is cut to
 * 500 rows only when clearOverFlow is called, and reads come back newest first.
 */
package app.recent.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanmerex.recent.entity.RecentDialogInfo;
import com.lanmerex.recent.entity.RecentDialogInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RecentDialogDao implements RecentDialogInfoDao {
    public final RoomDatabase __db;
    /**
     * The ? placeholders are filled in the order id, then time, matching the column list in
     * createQuery.
     */
    public final EntityInsertionAdapter<RecentDialogInfo> __insertionAdapterOfRecentDialogInfo;
    /**
     * Each SharedSQLiteStatement compiles its query once and lends the compiled statement out
     * through acquire; each one must be given back with release.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAllStatement;
    public final SharedSQLiteStatement __preparedStmtOfDeleteDataById;
    public final SharedSQLiteStatement __preparedStmtOfTrimDatabase;

    public  RecentDialogDao(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfRecentDialogInfo = new EntityInsertionAdapter<RecentDialogInfo>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, RecentDialogInfo recentDialogInfo) {
                supportSQLiteStatement.bindLong(1, recentDialogInfo.getId());
                supportSQLiteStatement.bindLong(2, recentDialogInfo.getTime());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `recent_dialog` (`id`,`time`) VALUES (?,?)";
            }
        };
        this.__preparedStmtOfDeleteDataById = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM recent_dialog WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAllStatement = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM recent_dialog";
            }
        };
        this.__preparedStmtOfTrimDatabase = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                // Keeps the 500 rows with the largest time and deletes the rest. For example, with
                // 520 rows the 20 oldest are removed, and with 500 or fewer nothing is deleted.
                return "DELETE FROM recent_dialog WHERE id NOT IN (SELECT id FROM recent_dialog ORDER BY time DESC LIMIT 500)";
            }
        };
    }

    /**
     * Returns the shared immutable empty list, as a raw List.
     */
    public static List getEmptyList() {
        return Collections.EMPTY_LIST;
    }

    
    @Override 
    public void clearOverFlow() {
        // Fails fast when it is called from inside a suspending transaction, because this method
        // blocks.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfTrimDatabase.acquire();
        this.__db.beginTransaction();
        try {
            // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // deletion back. The finally block still returns the statement so the next call can
            // reuse it.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfTrimDatabase.release(acquire);
        }
    }

    
    @Override 
    public void deleteAllData() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAllStatement.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllStatement.release(acquire);
        }
    }

    
    @Override 
    public void deleteDataById(long j) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteDataById.acquire();
        // The id is bound before the transaction starts. An id with no matching row deletes
        // nothing and does not fail.
        acquire.bindLong(1, j);
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteDataById.release(acquire);
        }
    }

    
    @Override 
    public List<RecentDialogInfo> getAll() {
        // The query has no arguments, so it is acquired with 0 bind slots and released in finally.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT `recent_dialog`.`id` AS `id`, `recent_dialog`.`time` AS `time` FROM recent_dialog ORDER BY time DESC", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                // Column 0 is id and column 1 is time, following the order of the SELECT list.
                arrayList.add(new RecentDialogInfo(query.getLong(0), query.getLong(1)));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    
    @Override 
    public List<RecentDialogInfo> getAllUseLimit() {
        // Returns the same 500 newest rows that clearOverFlow keeps, whether or not a trim has
        // been run.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT `recent_dialog`.`id` AS `id`, `recent_dialog`.`time` AS `time` FROM recent_dialog ORDER BY time DESC LIMIT 500", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(new RecentDialogInfo(query.getLong(0), query.getLong(1)));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    
    @Override 
    public int getCount() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM recent_dialog", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // A cursor with no row gives 0.
            return query.moveToFirst() ? query.getInt(0) : 0;
        } finally {
            query.close();
            acquire.release();
        }
    }

    
    @Override 
    public void update(RecentDialogInfo recentDialogInfo) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Because the insert replaces on conflict, this both adds new dialogs and refreshes
            // the time of ones already stored.
            this.__insertionAdapterOfRecentDialogInfo.insert(recentDialogInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    
    @Override 
    public void updateAllData(List list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is written in one transaction, so if any row fails, none of them are
            // kept.
            this.__insertionAdapterOfRecentDialogInfo.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
