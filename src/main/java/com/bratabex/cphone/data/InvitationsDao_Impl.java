/*
 * Stores, reads and deletes CPInvitation records in the CPInvitation table through Room. The
 * constructor builds one insertion adapter and one deletion adapter around the shared
 * RoomDatabase, and every write reuses them. Each read builds a fresh query, copies the cursor
 * columns onto a new CPInvitation through its setters, and in finally closes the cursor and
 * releases the pooled statement. Writes run inside a begin, setTransactionSuccessful, end bracket,
 * so an exception rolls them back. Three things must stay in step whenever a field is added or
 * renamed: the column order in the insert statement, the bind indexes, and the column names read
 * back.
 */
package com.bratabex.cphone.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratabex.cphone.entity.CPInvitation;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class InvitationsDao_Impl implements InvitationsDao {
  /**
   * Every adapter and query runs against this database, and the write methods use it for their
   * transaction calls.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert. It prepares the INSERT statement
   * below and calls bind once per entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCPInvitation;

  /**
   * Matches rows by primary key only, so every field of the passed entity except its id is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCPInvitation;

  public InvitationsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCPInvitation = new EntityInsertionAdapter<CPInvitation>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites an existing row that has the same _id instead of failing.
        // The 13 placeholders map by position to bind indexes 1 to 13 in bind below.
        return "INSERT OR REPLACE INTO `CPInvitation`(`_id`,`firstName`,`lastName`,`code`,`passwordKey`,`number`,`expireDate`,`email`,`phone`,`lang`,`repeat`,`created`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CPInvitation value) {
        // Each nullable reference field is bound as SQL NULL when absent, because bindLong and
        // bindString do not accept a null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastName());
        }
        if (value.getCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCode());
        }
        if (value.getPasswordKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPasswordKey());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNumber());
        }
        if (value.getExpireDate() == null) {
          // expireDate is a nullable Long stored as an integer. The read side checks it for NULL
          // so an absent date comes back as null.
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getExpireDate());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhone());
        }
        if (value.getLang() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLang());
        }
        final int _tmp;
        // SQLite has no boolean type, so repeat is stored as 1 or 0. The read side treats any
        // nonzero value as true.
        _tmp = value.getRepeat() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        // created and status are primitives and are always bound directly, so these two columns
        // are never written as NULL from here.
        stmt.bindLong(12, value.getCreated());
        stmt.bindLong(13, value.getStatus());
      }
    };
    this.__deletionAdapterOfCPInvitation = new EntityDeletionOrUpdateAdapter<CPInvitation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CPInvitation` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CPInvitation value) {
        // With a null id the statement becomes `_id = NULL`, which matches no row, so deleting an
        // entity that was never saved removes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  /**
   * Inserts the invitation, or replaces the row with the same id, and returns the SQLite row id of
   * the written row.
   */
  @Override
  public Long setInvitation(final CPInvitation invitation) {
    __db.beginTransaction();
    try {
      // Runs inside the transaction so the write commits only after setTransactionSuccessful.
      // endTransaction in finally commits on success and rolls back if insertAndReturnId throws.
      Long _result = __insertionAdapterOfCPInvitation.insertAndReturnId(invitation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the single row whose _id equals the invitation's id, inside its own transaction. A
   * missing row is not an error.
   */
  @Override
  public void delete(final CPInvitation invitation) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCPInvitation.handle(invitation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row with no ORDER BY, so the list order is whatever SQLite yields. An empty table
   * gives an empty list, never null.
   */
  @Override
  public List<CPInvitation> getInvitations() {
    final String _sql = "SELECT * FROM CPInvitation";
    // Takes a pooled query with zero arguments. It must be released after use, and the finally
    // block does that after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow fails at once with IllegalArgumentException if a column is missing,
      // for example after the table schema changes without this mapping being updated.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfPasswordKey = _cursor.getColumnIndexOrThrow("passwordKey");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfExpireDate = _cursor.getColumnIndexOrThrow("expireDate");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      // The list is presized to the cursor's row count, so filling it in the loop below never
      // grows it.
      final List<CPInvitation> _result = new ArrayList<CPInvitation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CPInvitation _item;
        _item = new CPInvitation();
        final Long _tmpId;
        // _id is nullable, so NULL is tested explicitly. What getLong returns for a NULL value is
        // left to the cursor implementation.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpFirstName;
        // Text columns go straight from getString into the setters, with no separate NULL check.
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _item.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _item.setLastName(_tmpLastName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpPasswordKey;
        _tmpPasswordKey = _cursor.getString(_cursorIndexOfPasswordKey);
        _item.setPasswordKey(_tmpPasswordKey);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final Long _tmpExpireDate;
        if (_cursor.isNull(_cursorIndexOfExpireDate)) {
          _tmpExpireDate = null;
        } else {
          _tmpExpireDate = _cursor.getLong(_cursorIndexOfExpireDate);
        }
        _item.setExpireDate(_tmpExpireDate);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final String _tmpLang;
        _tmpLang = _cursor.getString(_cursorIndexOfLang);
        _item.setLang(_tmpLang);
        final boolean _tmpRepeat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRepeat);
        // Any nonzero integer becomes true, so a stored 1 or a stored 2 both read back as true.
        _tmpRepeat = _tmp != 0;
        _item.setRepeat(_tmpRepeat);
        final long _tmpCreated;
        // created is read into a primitive long, with no NULL check.
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _item.setCreated(_tmpCreated);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one invitation by primary key. A null id binds NULL, which matches nothing, so the
   * method returns null.
   */
  @Override
  public CPInvitation getInvitation(final Long id) {
    final String _sql = "SELECT * FROM CPInvitation WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfPasswordKey = _cursor.getColumnIndexOrThrow("passwordKey");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfExpireDate = _cursor.getColumnIndexOrThrow("expireDate");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final CPInvitation _result;
      // Only the first row is mapped. When the cursor is empty, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new CPInvitation();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLastName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _result.setCode(_tmpCode);
        final String _tmpPasswordKey;
        _tmpPasswordKey = _cursor.getString(_cursorIndexOfPasswordKey);
        _result.setPasswordKey(_tmpPasswordKey);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final Long _tmpExpireDate;
        if (_cursor.isNull(_cursorIndexOfExpireDate)) {
          _tmpExpireDate = null;
        } else {
          _tmpExpireDate = _cursor.getLong(_cursorIndexOfExpireDate);
        }
        _result.setExpireDate(_tmpExpireDate);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _result.setPhone(_tmpPhone);
        final String _tmpLang;
        _tmpLang = _cursor.getString(_cursorIndexOfLang);
        _result.setLang(_tmpLang);
        final boolean _tmpRepeat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRepeat);
        _tmpRepeat = _tmp != 0;
        _result.setRepeat(_tmpRepeat);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _result.setCreated(_tmpCreated);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CPInvitation getInvitationByNumber(final String number) {
    // When several rows share the same number, only the first row the cursor yields is returned,
    // and the query sets no order among them.
    final String _sql = "SELECT * FROM CPInvitation WHERE number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds NULL, and `number = NULL` is never true in SQL, so a null argument
    // always returns null.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfPasswordKey = _cursor.getColumnIndexOrThrow("passwordKey");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfExpireDate = _cursor.getColumnIndexOrThrow("expireDate");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final CPInvitation _result;
      if(_cursor.moveToFirst()) {
        _result = new CPInvitation();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLastName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _result.setCode(_tmpCode);
        final String _tmpPasswordKey;
        _tmpPasswordKey = _cursor.getString(_cursorIndexOfPasswordKey);
        _result.setPasswordKey(_tmpPasswordKey);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final Long _tmpExpireDate;
        if (_cursor.isNull(_cursorIndexOfExpireDate)) {
          _tmpExpireDate = null;
        } else {
          _tmpExpireDate = _cursor.getLong(_cursorIndexOfExpireDate);
        }
        _result.setExpireDate(_tmpExpireDate);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _result.setPhone(_tmpPhone);
        final String _tmpLang;
        _tmpLang = _cursor.getString(_cursorIndexOfLang);
        _result.setLang(_tmpLang);
        final boolean _tmpRepeat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRepeat);
        _tmpRepeat = _tmp != 0;
        _result.setRepeat(_tmpRepeat);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _result.setCreated(_tmpCreated);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes each invitation by its _id in one transaction and returns how many rows were actually
   * removed. An entity with no matching row adds 0, so passing three invitations of which one was
   * already gone returns 2.
   */
  @Override
  public int deleteAll(final List<CPInvitation> invitations) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // _total starts at 0 and is added to only once, so the returned value is exactly the count
      // from handleMultiple.
      _total +=__deletionAdapterOfCPInvitation.handleMultiple(invitations);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
