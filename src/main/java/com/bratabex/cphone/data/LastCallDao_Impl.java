/*
 * Keeps call history in the CPLastCall table through Room. The columns local, remote and type hold
 * the owner, the number and the outgoing flag. The constructor builds an insert adapter, a delete
 * adapter and one shared UPDATE that marks every unchecked row as checked. Reads bind their
 * arguments, copy cursor columns onto a new CPLastCall, and always close the cursor and release
 * the query. getMissedCalls counts one owner's unchecked rows, and setCallsChecked brings that
 * count to zero for every owner.
 */
package com.bratabex.cphone.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratabex.cphone.entity.CPLastCall;

import static com.bratabex.cphone.common.ConstantsKt.EMPTY_NUMBER;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LastCallDao_Impl implements LastCallDao {
  /**
   * Every adapter, query and transaction in this class runs against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCPLastCall;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCPLastCall;

  /**
   * One compiled UPDATE reused across calls. Each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetCallsChecked;

  public LastCallDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCPLastCall = new EntityInsertionAdapter<CPLastCall>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites the row that has the same _id. The column names differ from
        // the getters: local stores getOwner, remote stores getNumber, and type stores isOutgoing.
        return "INSERT OR REPLACE INTO `CPLastCall`(`_id`,`local`,`remote`,`time`,`count`,`type`,`callOk`,`duration`,`callType`,`missCount`,`checked`,`chatId`,`chatIdInternal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CPLastCall value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwner());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        // time and count are primitives and are always bound, so neither column is written as
        // NULL.
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getCount());
        final int _tmp;
        // Booleans are stored as 1 or 0. type is 1 for an outgoing call, and callOk and checked
        // are stored the same way.
        _tmp = value.isOutgoing() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getCallOk() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // duration, callType and missCount are nullable boxed values, bound as NULL when absent
        // and read back as null.
        if (value.getDuration() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getDuration());
        }
        if (value.getCallType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getCallType());
        }
        if (value.getMissCount() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMissCount());
        }
        final int _tmp_2;
        _tmp_2 = value.isChecked() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        if (value.getChatId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getChatId());
        }
        if (value.getChatIdInternal() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getChatIdInternal());
        }
      }
    };
    this.__deletionAdapterOfCPLastCall = new EntityDeletionOrUpdateAdapter<CPLastCall>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CPLastCall` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CPLastCall value) {
        // A null id binds `_id = NULL`, which deletes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfSetCallsChecked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates every owner's rows at once. The WHERE clause skips rows that are already
        // checked.
        final String _query = "UPDATE CPLastCall SET checked = 1 WHERE checked = 0";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces the call row and returns its SQLite row id, inside its own transaction.
   */
  @Override
  public Long setLastCall(final CPLastCall lastCall) {
    __db.beginTransaction();
    try {
      Long _result = __insertionAdapterOfCPLastCall.insertAndReturnId(lastCall);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Finds one row by owner, number and direction. outgoing is bound as 1 or 0 to match how type is
   * stored. Returns null when nothing matches, and maps only the first row when several do.
   */
  @Override
  public CPLastCall getLastCall(final String owner, final String number, final boolean outgoing) {
    final String _sql = "SELECT * FROM CPLastCall WHERE local = ? AND remote = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null owner or number binds NULL, which never compares equal, so the lookup then returns
    // null.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 3;
    final int _tmp;
    _tmp = outgoing ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("local");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("remote");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      // The type column supplies the outgoing flag.
      final int _cursorIndexOfIsOutgoing = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCallOk = _cursor.getColumnIndexOrThrow("callOk");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfCallType = _cursor.getColumnIndexOrThrow("callType");
      final int _cursorIndexOfMissCount = _cursor.getColumnIndexOrThrow("missCount");
      final int _cursorIndexOfIsChecked = _cursor.getColumnIndexOrThrow("checked");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfChatIdInternal = _cursor.getColumnIndexOrThrow("chatIdInternal");
      final CPLastCall _result;
      if(_cursor.moveToFirst()) {
        _result = new CPLastCall();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _result.setOwner(_tmpOwner);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _result.setCount(_tmpCount);
        final boolean _tmpIsOutgoing;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsOutgoing);
        // Any nonzero stored value becomes true.
        _tmpIsOutgoing = _tmp_1 != 0;
        _result.setOutgoing(_tmpIsOutgoing);
        final boolean _tmpCallOk;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCallOk);
        _tmpCallOk = _tmp_2 != 0;
        _result.setCallOk(_tmpCallOk);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final Integer _tmpCallType;
        if (_cursor.isNull(_cursorIndexOfCallType)) {
          _tmpCallType = null;
        } else {
          _tmpCallType = _cursor.getInt(_cursorIndexOfCallType);
        }
        _result.setCallType(_tmpCallType);
        final Integer _tmpMissCount;
        if (_cursor.isNull(_cursorIndexOfMissCount)) {
          _tmpMissCount = null;
        } else {
          _tmpMissCount = _cursor.getInt(_cursorIndexOfMissCount);
        }
        _result.setMissCount(_tmpMissCount);
        final boolean _tmpIsChecked;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsChecked);
        _tmpIsChecked = _tmp_3 != 0;
        _result.setChecked(_tmpIsChecked);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _result.setChatId(_tmpChatId);
        final Long _tmpChatIdInternal;
        if (_cursor.isNull(_cursorIndexOfChatIdInternal)) {
          _tmpChatIdInternal = null;
        } else {
          _tmpChatIdInternal = _cursor.getLong(_cursorIndexOfChatIdInternal);
        }
        _result.setChatIdInternal(_tmpChatIdInternal);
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
   * Returns the owner's rows plus the rows whose local equals EMPTY_NUMBER, newest time first.
   */
  @Override
  public List<CPLastCall> getLastCalls(final String owner) {
    // EMPTY_NUMBER is placed into the SQL text rather than bound, so owner is the statement's only
    // argument.
    final String _sql = "SELECT * FROM CPLastCall WHERE local = ? OR local = '" + EMPTY_NUMBER + "' ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("local");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("remote");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfIsOutgoing = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCallOk = _cursor.getColumnIndexOrThrow("callOk");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfCallType = _cursor.getColumnIndexOrThrow("callType");
      final int _cursorIndexOfMissCount = _cursor.getColumnIndexOrThrow("missCount");
      final int _cursorIndexOfIsChecked = _cursor.getColumnIndexOrThrow("checked");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfChatIdInternal = _cursor.getColumnIndexOrThrow("chatIdInternal");
      // Presized to the row count. An empty result gives an empty list, never null.
      final List<CPLastCall> _result = new ArrayList<CPLastCall>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CPLastCall _item;
        _item = new CPLastCall();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _item.setOwner(_tmpOwner);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final boolean _tmpIsOutgoing;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
        _tmpIsOutgoing = _tmp != 0;
        _item.setOutgoing(_tmpIsOutgoing);
        final boolean _tmpCallOk;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCallOk);
        _tmpCallOk = _tmp_1 != 0;
        _item.setCallOk(_tmpCallOk);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Integer _tmpCallType;
        if (_cursor.isNull(_cursorIndexOfCallType)) {
          _tmpCallType = null;
        } else {
          _tmpCallType = _cursor.getInt(_cursorIndexOfCallType);
        }
        _item.setCallType(_tmpCallType);
        final Integer _tmpMissCount;
        if (_cursor.isNull(_cursorIndexOfMissCount)) {
          _tmpMissCount = null;
        } else {
          _tmpMissCount = _cursor.getInt(_cursorIndexOfMissCount);
        }
        _item.setMissCount(_tmpMissCount);
        final boolean _tmpIsChecked;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecked);
        _tmpIsChecked = _tmp_2 != 0;
        _item.setChecked(_tmpIsChecked);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final Long _tmpChatIdInternal;
        if (_cursor.isNull(_cursorIndexOfChatIdInternal)) {
          _tmpChatIdInternal = null;
        } else {
          _tmpChatIdInternal = _cursor.getLong(_cursorIndexOfChatIdInternal);
        }
        _item.setChatIdInternal(_tmpChatIdInternal);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the row whose _id matches, inside a transaction. A missing row is not an error.
   */
  @Override
  public void removeLastCall(final CPLastCall lastCall) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCPLastCall.handle(lastCall);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes all given calls by id in one transaction and returns the number of rows removed. For
   * example, passing four calls of which one is no longer stored returns 3.
   */
  @Override
  public int removeLastCalls(final List<CPLastCall> lastCalls) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // _total is added to only once, so the result is exactly the count from handleMultiple.
      _total +=__deletionAdapterOfCPLastCall.handleMultiple(lastCalls);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Counts the rows with checked = 0 for this owner only, without the EMPTY_NUMBER rows that
   * getLastCalls includes. It does not filter on type or callOk. A null owner matches nothing and
   * gives 0.
   */
  @Override
  public int getMissedCalls(final String owner) {
    final String _sql = "SELECT (SELECT COUNT(*) FROM CPLastCall WHERE checked = 0 AND local = ?) AS count";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The outer SELECT wraps a scalar subquery, so the cursor holds one row, and column 0 is the
      // aliased count.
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

  /**
   * Marks every unchecked row as checked in one transaction.
   */
  @Override
  public void setCallsChecked() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetCallsChecked.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetCallsChecked.release(_stmt);
    }
  }
}
