/*
 * Stores string key/value settings in the user_local_setting table through Room. insertUserSetting
 * writes a row, deleteValue removes rows by key, and getValue reads the value for a key. Each
 * method first asserts it is not inside a suspending transaction. Both writes run in their own
 * transaction and reuse statements prepared once for the DAO's lifetime.
 */
package config.storage;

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

public final class UserDataDaoImpl implements UserDataDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<UserDataSetting> insertionAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public UserDataDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means that when a new row clashes with an existing one on a unique
        // constraint, the old row is replaced instead of the insert failing.
        insertionAdapter = new EntityInsertionAdapter<UserDataSetting>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user_local_setting` (`input_key`,`value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserDataSetting value) {
                // Null key or value fields are bound as SQL NULL. Positions 1 and 2 follow the
                // column order in the query above.
                if (value.getKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getKey());
                }
                if (value.getValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getValue());
                }
            }
        };
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM user_local_setting WHERE input_key = ?";
            }
        };
    }

    public static List<java.lang.Object> emptyList() {
        return java.util.Collections.emptyList();
    }

    @Override
    public void insertUserSetting(UserDataSetting userSetting) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(userSetting);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteValue(String input) {
        database.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and released in finally after
        // endTransaction, so the next call can reuse it even if the delete throws.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        // A null key binds NULL, and input_key = NULL is never true in SQL, so that call deletes
        // nothing.
        if (input == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, input);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }

    @Override
    public String getValue(String input) {
        final String _sql = "SELECT value FROM user_local_setting WHERE input_key = ? LIMIT 1";
        // Takes a pooled query with one argument slot. The release in finally returns it to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (input == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, input);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final String _result;
            // No matching row and a row whose value is NULL both give null, so callers cannot tell
            // the two apart. If several rows match, LIMIT 1 returns only one of them.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
