/*
 * Stores, reads and deletes string key-value rows in the user_local_setting table through a Room
 * database. Each write runs inside its own transaction, which commits only after
 * setTransactionSuccessful, and each method first checks that it is not called from within a
 * suspending transaction. Statements are acquired from Room and handed back in finally blocks, so
 * they are returned even when the query throws.
 */
package app.config.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanmerex.config.dao.UserDataDao;
import com.lanmerex.config.data.UserDataSetting;

import java.util.Collections;
import java.util.List;

public final class UserDataDaoImpl implements UserDataDao
{
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<UserDataSetting> __insertionAdapterOfUserDataSetting;
    public final SharedSQLiteStatement __preparedStmtOfDeleteValue;

    public UserDataDaoImpl(RoomDatabase database)
    {
        __db = database;
        __insertionAdapterOfUserDataSetting = new EntityInsertionAdapter<UserDataSetting>(database)
        {
            @Override
            public String createQuery()
            {
                // OR REPLACE makes an insert that conflicts with a unique constraint on an
                // existing row overwrite that row instead of failing.
                return "INSERT OR REPLACE INTO `user_local_setting` (`input_key`,`value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserDataSetting value)
            {
                // Placeholders are numbered from 1 in column order, and a null field is bound
                // explicitly as SQL NULL.
                if (value.getKey() == null)
                {
                    stmt.bindNull(1);
                } else
                {
                    stmt.bindString(1, value.getKey());
                }
                if (value.getValue() == null)
                {
                    stmt.bindNull(2);
                } else
                {
                    stmt.bindString(2, value.getValue());
                }
            }
        };
        this.__preparedStmtOfDeleteValue = new SharedSQLiteStatement(database)
        {
            @Override
            public String createQuery()
            {
                return "DELETE FROM user_local_setting WHERE input_key = ?";
            }
        };
    }

    /**
     * Returns an empty list, so no type converters apply to this DAO.
     */
    public static List<Class<?>> getConverters()
    {
        return Collections.emptyList();
    }

    @Override
    public void deleteValue(String key)
    {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteValue.acquire();
        if (key == null)
        {
            // A NULL key turns the WHERE test into input_key = NULL, which is never true in SQL,
            // so nothing is deleted.
            _stmt.bindNull(1);
        } else
        {
            _stmt.bindString(1, key);
        }
        this.__db.beginTransaction();
        try
        {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally
        {
            // endTransaction rolls back unless setTransactionSuccessful ran, so a failed delete
            // leaves the table unchanged; the shared statement is released afterwards for reuse.
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteValue.release(_stmt);
        }
    }

    @Override
    public void insertUserSetting(UserDataSetting setting)
    {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try
        {
            this.__insertionAdapterOfUserDataSetting.insert(setting);
            this.__db.setTransactionSuccessful();
        } finally
        {
            this.__db.endTransaction();
        }
    }

    @Override
    public String getValue(String key)
    {
        String _result;
        String _sql = "SELECT value FROM user_local_setting WHERE input_key = ? LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (key == null)
        {
            _statement.bindNull(1);
        } else
        {
            _statement.bindString(1, key);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try
        {
            // Returns null both when no row matches and when the stored value is NULL, so callers
            // cannot tell the two cases apart.
            if (_cursor.moveToFirst() && !_cursor.isNull(0))
            {
                _result = _cursor.getString(0);
            } else
            {
                _result = null;
            }
            return _result;
        } finally
        {
            _cursor.close();
            _statement.release();
        }
    }
}
