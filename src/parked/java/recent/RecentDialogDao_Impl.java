/*
 * Stores recent dialogs as (id, time) rows in the recent_dialog table through Room. Writes use
 * INSERT OR REPLACE, so a conflicting row is replaced rather than failing. clearOverFlow trims the
 * table to the 500 rows with the latest time, and the reads return rows newest first, one of them
 * capped at the same 500. Each write runs in its own transaction. Each shared statement or query
 * is acquired before use and released in a finally block.
 */
package recent;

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

public final class RecentDialogDao_Impl implements RecentDialogInfoDao{
    private final RoomDatabase __db;
    /**
     * Binds id to the first placeholder and time to the second, matching the column list in its
     * query.
     */
    private final EntityInsertionAdapter<RecentDialogInfo> __insertionAdapterOfRecentDialogInfo;
    /**
     * Deletes every row outside the 500 newest by time.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearOverFlow;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllData;
    private final SharedSQLiteStatement __preparedStmtOfDeleteDataById;

    public RecentDialogDao_Impl(RoomDatabase __db){
        this.__db=__db;
        // Built once per DAO and reused by both update methods.
        this.__insertionAdapterOfRecentDialogInfo =new EntityInsertionAdapter<RecentDialogInfo>(__db){
            @Override
            public void bind(SupportSQLiteStatement statement,RecentDialogInfo value){
                // Order must follow (`id`,`time`) in createQuery; swapping the binds would store
                // times as ids.
                statement.bindLong(1,value.getId());
                statement.bindLong(2,value.getTime());
            }

            @Override
            public String createQuery(){
                return "INSERT OR REPLACE INTO `recent_dialog` (`id`,`time`) VALUES (?,?)";
            }
        };
        this.__preparedStmtOfDeleteDataById=new SharedSQLiteStatement(__db){
            @Override
            public String createQuery(){
                return "DELETE FROM recent_dialog WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAllData=new SharedSQLiteStatement(__db){
            @Override
            public String createQuery(){
                return "DELETE FROM recent_dialog";
            }
        };
        this.__preparedStmtOfClearOverFlow=new SharedSQLiteStatement(__db){
            @Override
            public String createQuery(){
                // Example: with 503 rows, the 3 with the oldest time are deleted. With 500 or
                // fewer, nothing is deleted.
                return "DELETE FROM recent_dialog WHERE id NOT IN (SELECT id FROM recent_dialog ORDER BY time DESC LIMIT 500)";
            }
        };
    }

    /**
     * Always returns an immutable empty list.
     */
    public static List<Class<?>>getEmptyList(){
        return Collections.emptyList();
    }

    @Override
    public void update(RecentDialogInfo info){
        // Fails fast if called from inside a suspending transaction, as every method here does
        // first.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try{
            this.__insertionAdapterOfRecentDialogInfo.insert(info);
            // Only after this does endTransaction commit; an exception from insert skips it, so
            // the insert is rolled back.
            this.__db.setTransactionSuccessful();
        } finally{
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateAllData(List<RecentDialogInfo>recentDialogInfos){
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try{
            // The whole list goes in one transaction, so a failure partway saves none of it; an
            // empty list commits no rows.
            this.__insertionAdapterOfRecentDialogInfo.insert(recentDialogInfos);
            this.__db.setTransactionSuccessful();
        } finally{
            this.__db.endTransaction();
        }
    }

    @Override
    public void clearOverFlow(){
        this.__db.assertNotSuspendingTransaction();
        // The statement is shared, so it is released in finally even when the delete throws,
        // letting later calls reuse it.
        SupportSQLiteStatement acquire=this.__preparedStmtOfClearOverFlow.acquire();
        this.__db.beginTransaction();
        try{
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally{
            this.__db.endTransaction();
            this.__preparedStmtOfClearOverFlow.release(acquire);
        }
    }

    @Override
    public void deleteDataById(long id){
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire=this.__preparedStmtOfDeleteDataById.acquire();
        // Rebound on every call because the shared statement may still hold the previous id.
        acquire.bindLong(1,id);
        this.__db.beginTransaction();
        try{
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally{
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteDataById.release(acquire);
        }
    }

    @Override
    public void deleteAllData(){
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire=this.__preparedStmtOfDeleteAllData.acquire();
        this.__db.beginTransaction();
        try{
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally{
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllData.release(acquire);
        }
    }

    @Override
    public int getCount(){
        // Stays 0 if the cursor yields no row.
        int i=0;
        RoomSQLiteQuery acquire=RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM recent_dialog",0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query=DBUtil.query(this.__db,acquire,false,null);
        try{
            if(query.moveToFirst()){
                i=query.getInt(0);
            }
            return i;
        } finally{
            // The cursor is closed before the query is released, on both the normal and the
            // failing path.
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<RecentDialogInfo>getAll(){
        RoomSQLiteQuery acquire=RoomSQLiteQuery.acquire("SELECT `recent_dialog`.`id` AS `id`, `recent_dialog`.`time` AS `time` FROM recent_dialog ORDER BY time DESC",0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query=DBUtil.query(this.__db,acquire,false,null);
        try{
            // Sized to the row count so the list does not regrow while filling.
            ArrayList arrayList=new ArrayList(query.getCount());
            while(query.moveToNext()){
                // Column 0 is id and column 1 is time, in the order the SELECT lists them.
                arrayList.add(new RecentDialogInfo(query.getLong(0),query.getLong(1)));
            }
            return arrayList;
        } finally{
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<RecentDialogInfo>getAllUseLimit(){
        // Same as getAll but stops after 500 rows, the cap clearOverFlow keeps, so it returns at
        // most 500 entries even before a trim.
        RoomSQLiteQuery acquire=RoomSQLiteQuery.acquire("SELECT `recent_dialog`.`id` AS `id`, `recent_dialog`.`time` AS `time` FROM recent_dialog ORDER BY time DESC LIMIT 500",0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query=DBUtil.query(this.__db,acquire,false,null);
        try{
            ArrayList arrayList=new ArrayList(query.getCount());
            while(query.moveToNext()){
                arrayList.add(new RecentDialogInfo(query.getLong(0),query.getLong(1)));
            }
            return arrayList;
        } finally{
            query.close();
            acquire.release();
        }
    }
}
