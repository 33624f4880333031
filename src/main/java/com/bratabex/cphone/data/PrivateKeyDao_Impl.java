/*
 * Room DAO for the PrivateKey table, keyed by _id and looked up by userPublicKey. The constructor
 * builds two adapters and a shared statement once. Each write runs inside its own transaction, so
 * a failure rolls it back. Reads acquire a pooled query, map each cursor row into a PrivateKey,
 * and close the cursor and release the statement in finally. The entity's user property maps to
 * the userPublicKey column, and timeStamp is always bound as a number.
 */
package com.bratabex.cphone.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratabex.cphone.entity.PrivateKey;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PrivateKeyDao_Impl implements PrivateKeyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPrivateKey;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPrivateKey;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PrivateKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrivateKey = new EntityInsertionAdapter<PrivateKey>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that breaks a constraint replace the stored row instead of
        // failing.
        return "INSERT OR REPLACE INTO `PrivateKey`(`_id`,`userPublicKey`,`key`,`timeStamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivateKey value) {
        // Parameters bind by position, in the column order of the query: 1 is _id, 2
        // userPublicKey, 3 key and 4 timeStamp.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUser() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser());
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        stmt.bindLong(4, value.getTimeStamp());
      }
    };
    this.__deletionAdapterOfPrivateKey = new EntityDeletionOrUpdateAdapter<PrivateKey>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on _id alone; the other fields of the entity passed in are ignored.
        return "DELETE FROM `PrivateKey` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivateKey value) {
        // A null id binds NULL, and in SQL `_id = NULL` matches no row, so such an entity deletes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A single statement that removes every row. clear acquires and releases it, so it is
        // compiled once and reused.
        final String _query = "DELETE FROM PrivateKey";
        return _query;
      }
    };
  }

  @Override
  public Long setPrivateKey(final PrivateKey key) {
    __db.beginTransaction();
    try {
      // The returned value is the row id SQLite reports for this insert.
      Long _result = __insertionAdapterOfPrivateKey.insertAndReturnId(key);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PrivateKey getPrivateKey(final String user) {
    final String _sql = "SELECT * FROM PrivateKey WHERE userPublicKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null user binds NULL, and in SQL `userPublicKey = NULL` is never true, so the result is
    // then null.
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // A missing column makes getColumnIndexOrThrow fail before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("userPublicKey");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final PrivateKey _result;
      // Only the first row is mapped, so further rows with the same userPublicKey are ignored. No
      // row at all gives null.
      if(_cursor.moveToFirst()) {
        _result = new PrivateKey();
        final Long _tmpId;
        // _id is read as a nullable Long, while timeStamp is read as a primitive long.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _result.setUser(_tmpUser);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _result.setKey(_tmpKey);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _result.setTimeStamp(_tmpTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // release hands the statement back to RoomSQLiteQuery's pool, after the cursor has been
      // closed.
      _statement.release();
    }
  }

  @Override
  public void deletePrivateKey(final PrivateKey privateKey) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPrivateKey.handle(privateKey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PrivateKey> getPrivateKeys() {
    final String _sql = "SELECT * FROM PrivateKey";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("userPublicKey");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      // The capacity comes from the row count. An empty table gives an empty list, never null.
      final List<PrivateKey> _result = new ArrayList<PrivateKey>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PrivateKey _item;
        _item = new PrivateKey();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.setUser(_tmpUser);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.setKey(_tmpKey);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction begins and released only after the
    // transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }
}
