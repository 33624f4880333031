/*
 * Stores, lists, counts and deletes PublicKey rows in a Room database. The constructor builds
 * three reusable statements: an insert-or-replace adapter, a delete-by-id adapter and a shared
 * statement that clears the table. Each write method wraps its statement in its own transaction.
 * The two reads map cursor rows into PublicKey objects or a single count. The shared clear
 * statement must be acquired before use and released afterwards, and clear() does both around its
 * transaction.
 */
package com.bratabex.cphone.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratabex.cphone.entity.PublicKey;

import java.util.ArrayList;
import java.util.List;

public final class PublicKeyDao_Impl implements PublicKeyDao {
  private final RoomDatabase __db;

  /**
   * Compiled once and reused for every setPublicKey call, so the SQL text and bind order here must
   * stay in step with bind() below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPublicKey;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPublicKey;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PublicKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPublicKey = new EntityInsertionAdapter<PublicKey>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any row that conflicts on a unique or primary key and
        // insert this one, instead of failing with a constraint error.
        return "INSERT OR REPLACE INTO `PublicKey`(`_id`,`hash`,`user`,`key`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PublicKey value) {
        // Bind slots are 1-based and follow the column list above: _id, hash, user, key. A null
        // Java field binds SQL NULL instead of throwing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHash());
        }
        if (value.getUser() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser());
        }
        if (value.getKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKey());
        }
      }
    };
    this.__deletionAdapterOfPublicKey = new EntityDeletionOrUpdateAdapter<PublicKey>(__db) {
      @Override
      public String createQuery() {
        // Only _id is matched, so the other fields of the passed object are ignored. In SQL, "_id
        // = NULL" matches no row, so an entity whose id is null deletes nothing.
        return "DELETE FROM `PublicKey` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PublicKey value) {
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
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "delete from PublicKey";
        return _query;
      }
    };
  }

  @Override
  public Long setPublicKey(PublicKey publicKey) {
    // If anything throws before setTransactionSuccessful, endTransaction in the finally block
    // rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the rowid that SQLite reports for the inserted or replacing row.
      Long _result = __insertionAdapterOfPublicKey.insertAndReturnId(publicKey);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePublicKey(PublicKey key) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPublicKey.handle(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is taken from the shared slot before the transaction and handed back in
    // finally, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<PublicKey> getPublicKeys() {
    final String _sql = "select * from PublicKey";
    // The query has no '?' placeholders, so the bind-argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looking up each column index by name makes a missing column fail here with
      // IllegalArgumentException, rather than giving misaligned reads.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      // Sized from the row count. An empty table yields an empty list, never null.
      final List<PublicKey> _result = new ArrayList<PublicKey>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PublicKey _item;
        _item = new PublicKey();
        final Long _tmpId;
        // Cursor.getLong returns 0 for NULL, so isNull is checked first to keep a null id distinct
        // from 0. getString already returns null for NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.setUser(_tmpUser);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.setKey(_tmpKey);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query object, on success or exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getPublicKeysCount() {
    final String _sql = "select count() from PublicKey";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // A count() aggregate yields exactly one row, for example 3 for three stored keys. The else
      // branch only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
