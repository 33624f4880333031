/*
 * Stores CPChat objects in the CPChat table and reads them back through Room, with one write path
 * for each kind of change and one read path for each query. Writes use three reusable helpers
 * built in the constructor: an insert-or-replace adapter, a delete-by-_id adapter and a shared
 * conditional UPDATE. Each write runs between beginTransaction, setTransactionSuccessful and
 * endTransaction on the same RoomDatabase. Reads acquire a pooled RoomSQLiteQuery, bind nullable
 * arguments, find all seventeen column positions by name and copy each row into a new CPChat. They
 * then close the cursor and release the query in a finally block. setChat and deleteChat run
 * bodies declared on CPChatDao inside one transaction, and those bodies call back into this
 * object.
 */
package com.bratabex.cphone.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratabex.cphone.entity.CPChat;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are final and set once in the constructor, so the object carries no per-call state.
 * Each query method acquires its own statement and gives it back before returning, and the three
 * helpers are shared by every call.
 */
@SuppressWarnings("unchecked")
public final class CPChatDao_Impl implements CPChatDao {
  /**
   * The database that every statement, query and transaction here runs on. The three helpers are
   * bound to it at construction, so nested calls from setChat or deleteChat join the same
   * transaction.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole CPChat as one row with INSERT OR REPLACE. insertOrUpdateChat reuses it on every
   * call instead of building a new statement.
   */
  private final EntityInsertionAdapter<CPChat> __insertionAdapterOfCPChat;

  /**
   * Deletes by primary key. Only the id of the passed CPChat is read, so the values of its other
   * fields have no effect on which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<CPChat> __deletionAdapterOfCPChat;

  /**
   * A single reusable UPDATE statement. A caller must acquire it, bind all four slots and release
   * it afterwards, and updateLastMessage does this in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessage;

  /**
   * No SQL runs here. The constructor only ties the three helpers to the given database, which
   * must be the one that owns the CPChat table.
   */
  public CPChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCPChat = new EntityInsertionAdapter<CPChat>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a clash on the primary key or a unique column makes SQLite delete the
        // existing row and insert this one. Saving a CPChat with an existing _id therefore
        // overwrites every column, including ones the new object leaves null. The seventeen
        // placeholders are filled by position in bind, so the column list and the bind indexes
        // must change together.
        return "INSERT OR REPLACE INTO `CPChat`(`_id`,`chatId`,`owner`,`toNumber`,`preferredChatName`,`chatName`,`originator`,`lastMessage`,`lastMessageTime`,`chatRemoved`,`showEmpty`,`autoDeleteMessageDelay`,`disableNotificationsUntil`,`lastUnsentMessage`,`lastPosition`,`lastUnreadMessage`,`membersJList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CPChat value) {
        // A null id binds SQL NULL for _id, and the table's own key rules decide which row id
        // results. A set id targets that row, and the REPLACE above then overwrites it.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // chatId may be written as NULL. getNotCreatedChats finds such rows, while getChatBy and
        // getActiveChats skip them.
        if (value.getChatId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChatId());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOwner());
        }
        if (value.getToNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getToNumber());
        }
        if (value.getPreferredChatName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPreferredChatName());
        }
        if (value.getChatName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChatName());
        }
        if (value.getOriginator() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOriginator());
        }
        // lastMessage and lastMessageTime stay NULL in the table when unset. updateLastMessage
        // treats a NULL time as older than any new time, so the first message always gets through.
        if (value.getLastMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getLastMessage());
        }
        if (value.getLastMessageTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getLastMessageTime());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0 and read back as true for any nonzero value. These two
        // columns always get a number from this insert, and getChatBy filters on chatRemoved = 0.
        _tmp = value.getChatRemoved() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getShowEmpty() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // autoDeleteMessageDelay and disableNotificationsUntil keep NULL when unset. The readers
        // restore that null instead of turning it into 0.
        if (value.getAutoDeleteMessageDelay() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAutoDeleteMessageDelay());
        }
        if (value.getDisableNotificationsUntil() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDisableNotificationsUntil());
        }
        if (value.getLastUnsentMessage() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLastUnsentMessage());
        }
        // lastPosition is written with bindLong but read back with getInt into an Integer, so
        // stored values must stay within int range to round-trip unchanged.
        if (value.getLastPosition() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getLastPosition());
        }
        if (value.getLastUnreadMessage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getLastUnreadMessage());
        }
        // membersJList is stored as one opaque string. This DAO neither parses nor checks it, and
        // it returns the text exactly as stored.
        if (value.getMembersJList() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMembersJList());
        }
      }
    };
    this.__deletionAdapterOfCPChat = new EntityDeletionOrUpdateAdapter<CPChat>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone. A CPChat whose id is null binds NULL, and _id = NULL is never true
        // in SQL, so such a delete removes nothing.
        return "DELETE FROM `CPChat` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CPChat value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateLastMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves a chat's last-message fields forward only. The row changes when its stored
        // lastMessageTime is strictly smaller than the new time or is still NULL. Example: with a
        // stored time of 1000, a new time of 1500 updates the row, while 1000 or 900 leaves it
        // unchanged, so an older message arriving late cannot replace a newer one.
        final String _query = "UPDATE cpchat SET lastMessageTime= ?, lastMessage = ? WHERE  _id = ? and (lastMessageTime < ? or lastMessageTime is null)";
        return _query;
      }
    };
  }

  /**
   * Writes the whole chat and returns the row id that the insert reports. The transaction makes
   * the replace, which can delete and reinsert, act as one step. If insertAndReturnId throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back.
   */
  @Override
  public Long insertOrUpdateChat(final CPChat chat) {
    __db.beginTransaction();
    try {
      Long _result = __insertionAdapterOfCPChat.insertAndReturnId(chat);
      // Success is marked only after the insert returns. Leaving this step out would make
      // endTransaction roll back even a good write.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs on every path, so the database never stays inside an open transaction
      // after this method, whether it returns or throws.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the chat's _id inside a transaction. handle reports how many rows it
   * removed, but that count is dropped, so the caller cannot tell whether a row existed.
   */
  @Override
  public void delete(final CPChat chat) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCPChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the setChat body declared on CPChatDao and passes this object, so every DAO call that
   * body makes comes back into the methods here. All of it then commits or rolls back as one unit.
   * The inner calls' own transactions nest inside this one, and a failed inner call makes the
   * whole unit roll back.
   */
  @Override
  public Long setChat(final CPChat chat) {
    __db.beginTransaction();
    try {
      // The body's logic lives in CPChatDao.DefaultImpls. A change to what setChat decides belongs
      // there, and this wrapper only adds the transaction around it.
      Long _result = CPChatDao.DefaultImpls.setChat(CPChatDao_Impl.this, chat);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the deleteChat body from CPChatDao in one transaction, like setChat, so a failure part
   * way through leaves the table as it was before the call.
   */
  @Override
  public void deleteChat(final CPChat chat) {
    __db.beginTransaction();
    try {
      // CPChatDao_Impl.this is this same instance. Any delete or other DAO call inside the body
      // uses the adapters and queries of this object.
      CPChatDao.DefaultImpls.deleteChat(CPChatDao_Impl.this, chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the conditional UPDATE changed. The result is 0 when no row has this id,
   * or when the stored time equals or exceeds lastMessageTime. Otherwise it counts the rows
   * matching the id, which is what callers can test to learn whether the message became the
   * latest.
   */
  @Override
  public int updateLastMessage(final long lastMessageTime, final long lastMessage, final long id) {
    // The shared statement is acquired before the transaction opens. The finally releases it only
    // after endTransaction, so it goes back for reuse even when binding or the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastMessage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // lastMessageTime fills two slots: slot 1 is the SET value and slot 4 is the comparison in
      // WHERE. Binding it only once would leave the comparison unset.
      _stmt.bindLong(_argIndex, lastMessageTime);
      _argIndex = 2;
      // Slot 2 is the new lastMessage, written unconditionally whenever the time check passes, so
      // the message and its time always change together.
      _stmt.bindLong(_argIndex, lastMessage);
      _argIndex = 3;
      // Slot 3 selects the row by _id. Because the parameter is a primitive long, the id can never
      // be NULL here.
      _stmt.bindLong(_argIndex, id);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, lastMessageTime);
      // executeUpdateDelete returns the number of changed rows, not the row id, and that count
      // becomes the method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing returns the shared statement so later calls can reuse it. The statement is not
      // used again after this line.
      __preparedStmtOfUpdateLastMessage.release(_stmt);
    }
  }

  /**
   * Returns every chat of every owner in no guaranteed order, since the query has no ORDER BY. An
   * empty table gives an empty list, never null.
   */
  @Override
  public List<CPChat> getChats() {
    final String _sql = "select * from CPChat";
    // The argument count is 0 because the SQL has no placeholders. The query object comes from a
    // shared pool and goes back through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This read runs outside any transaction opened here. The cursor stays open until the finally
    // closes it, which also happens when mapping a row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are found once by name before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException when a column is missing, so a renamed column fails here instead
      // of filling the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      // Sizing the list from the cursor's row count avoids growing it inside the loop. The count
      // is only a capacity, and the list itself starts empty.
      final List<CPChat> _result = new ArrayList<CPChat>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last, so every row is
      // visited exactly once and an empty result skips the loop.
      while(_cursor.moveToNext()) {
        final CPChat _item;
        _item = new CPChat();
        final Long _tmpId;
        // getLong returns 0 for a NULL column, so this isNull check is what keeps an unset id as
        // null rather than 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChatId;
        // Text columns go straight through getString with no isNull check. The numeric columns use
        // isNull because of their 0 default.
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _item.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _item.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _item.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _item.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _item.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        // The same isNull pattern restores a null lastMessage. Without it, a chat with no last
        // message would come back pointing at message 0.
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _item.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _item.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        // Any nonzero integer reads as true and 0 reads as false. Example: a stored 2 gives true,
        // and a stored 0 gives false.
        _tmpChatRemoved = _tmp != 0;
        _item.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _item.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _item.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _item.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _item.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          // lastPosition is read with getInt, so a stored value beyond int range would not come
          // back intact even though the insert wrote it as a long.
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _item.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _item.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _item.setMembersJList(_tmpMembersJList);
        // Each row becomes a fresh CPChat, so the list never holds the same object twice, even if
        // two rows had equal values.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. Both happen in finally, so neither
      // leaks when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one chat by _id and returns it, or null when no row matches. A null id binds NULL,
   * and _id = NULL matches nothing in SQL, so getChat(null) always returns null.
   */
  @Override
  public CPChat getChat(final Long id) {
    final String _sql = "select * from CPChat where _id = ?";
    // One argument slot for the single placeholder. The count passed to acquire must match the
    // number of placeholders in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    // The query runs right after binding. Nothing else binds this pooled query until release hands
    // it back.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      final CPChat _result;
      // Only the first row is read. moveToFirst returns false on an empty cursor, which leads to
      // the null result below.
      if(_cursor.moveToFirst()) {
        _result = new CPChat();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _result.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _result.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _result.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _result.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _result.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _result.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _result.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _result.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        // Unlike the insert, which always writes 1 or 0, this read accepts any integer and reduces
        // it to a boolean by comparing with zero.
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        _tmpChatRemoved = _tmp != 0;
        _result.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _result.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _result.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _result.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _result.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _result.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _result.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _result.setMembersJList(_tmpMembersJList);
      } else {
        // With no matching row the caller gets null, not an exception, so callers must check the
        // result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists one owner's chats, newest lastMessageTime first, including chats marked removed and
   * chats without a chatId. SQLite treats NULL as smaller than any value, so in this descending
   * order chats with no time come last. Example: times 300, NULL and 500 come back as 500, 300,
   * NULL.
   */
  @Override
  public List<CPChat> getChatsByOwner(final String owner) {
    final String _sql = "select * from CPChat where owner = ? order by lastMessageTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null owner binds NULL, and owner = NULL matches nothing, so the result is an empty list
    // rather than the chats that have no owner.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      // The list keeps the cursor's order, so the newest-first sort from the SQL reaches the
      // caller unchanged.
      final List<CPChat> _result = new ArrayList<CPChat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CPChat _item;
        _item = new CPChat();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _item.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _item.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _item.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _item.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _item.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _item.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _item.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        _tmpChatRemoved = _tmp != 0;
        _item.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        // showEmpty follows the same 1/0 to boolean rule as chatRemoved, so any nonzero stored
        // value shows as true.
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _item.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _item.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _item.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _item.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _item.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _item.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _item.setMembersJList(_tmpMembersJList);
        _result.add(_item);
      }
      // The list is returned only after all rows are copied. The cursor is closed in the finally,
      // so the returned objects do not depend on it.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the chat for an owner and a toNumber that has a chatId, is not marked removed, and whose
   * preferredChatName does not start with 'call@'. When several rows match, the one with the
   * latest lastMessageTime wins, and null comes back when none match.
   */
  @Override
  public CPChat getChatBy(final String owner, final String toNumber) {
    // For a NULL preferredChatName, not like yields NULL instead of true, so chats with no
    // preferred name are also left out. SQLite's LIKE ignores ASCII case by default, so a name
    // starting 'CALL@' is excluded as well. chatRemoved = 0 relies on the 1/0 encoding used by the
    // insert adapter.
    final String _sql = "select * from CPChat where owner = ? and toNumber = ? and chatId is not null and chatRemoved = 0 and preferredChatName not like 'call@%' order by lastMessageTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    // Arguments bind by position. Slot 1 is owner and slot 2 is toNumber, matching their order in
    // _sql, so swapping them would search the wrong columns.
    _argIndex = 2;
    if (toNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A null toNumber binds NULL and matches nothing, so the method returns null for it.
      _statement.bindString(_argIndex, toNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      final CPChat _result;
      // Rows arrive newest first, so reading only the first row picks the most recent match and
      // ignores the rest. Example: matching rows with times 700 and 900 give the row with 900.
      if(_cursor.moveToFirst()) {
        _result = new CPChat();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _result.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _result.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _result.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _result.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _result.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _result.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _result.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _result.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        _tmpChatRemoved = _tmp != 0;
        // Because the WHERE clause requires chatRemoved = 0, a chat returned here always reads
        // back with chatRemoved false.
        _result.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _result.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _result.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _result.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _result.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _result.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _result.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _result.setMembersJList(_tmpMembersJList);
      } else {
        // No row passed every filter, for example because the only match is removed or has no
        // chatId yet, so the caller gets null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the chat with this chatId, or null. If several rows share the chatId, for example
   * under different owners, the ORDER BY makes the one with the latest lastMessageTime win, and
   * the owner is not checked.
   */
  @Override
  public CPChat getChatByChatId(final String chatId) {
    final String _sql = "select * from CPChat where chatId = ? order by lastMessageTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null chatId binds NULL, which chatId = ? never matches. Rows without a chatId are reached
    // through getNotCreatedChats instead.
    if (chatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      final CPChat _result;
      // Only the top row is mapped. A second row with the same chatId but an older or NULL time is
      // never returned by this method.
      if(_cursor.moveToFirst()) {
        _result = new CPChat();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _result.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _result.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _result.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _result.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _result.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _result.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _result.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _result.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        _tmpChatRemoved = _tmp != 0;
        _result.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _result.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _result.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _result.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _result.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _result.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _result.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _result.setMembersJList(_tmpMembersJList);
      } else {
        // No row carries this chatId, so the caller gets null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like getChatByChatId, but restricted to one owner. Both arguments must be non-null to match
   * anything, and among several matches the most recent lastMessageTime wins.
   */
  @Override
  public CPChat getChatByChatIdAndOwner(final String chatId, final String owner) {
    final String _sql = "select * from CPChat where chatId = ? and owner = ?  order by lastMessageTime DESC";
    // Two argument slots, one for each placeholder. chatId fills slot 1 and owner fills slot 2, in
    // the order they appear in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatId);
    }
    // The slot index moves to 2 before owner is bound. Reusing slot 1 would overwrite chatId and
    // leave owner unbound.
    _argIndex = 2;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      final CPChat _result;
      // The first row is the newest match for this chatId and owner pair. Any older duplicates of
      // that pair are skipped.
      if(_cursor.moveToFirst()) {
        _result = new CPChat();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _result.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _result.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _result.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _result.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _result.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _result.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _result.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _result.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        _tmpChatRemoved = _tmp != 0;
        _result.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _result.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _result.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _result.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _result.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _result.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _result.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _result.setMembersJList(_tmpMembersJList);
      } else {
        // No row has both this chatId and this owner, so the caller gets null even if the chatId
        // exists under another owner.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every chat whose chatId is still NULL, across all owners and in no set order. For any
   * one owner, each row with that owner falls into exactly one of this list or the list from
   * getActiveChats.
   */
  @Override
  public List<CPChat> getNotCreatedChats() {
    // The test is written as is null because chatId = NULL would never be true and would return no
    // rows at all.
    final String _sql = "select * from CPChat where chatId is null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      final List<CPChat> _result = new ArrayList<CPChat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CPChat _item;
        _item = new CPChat();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChatId;
        // chatId is read like every other column, but the WHERE clause makes it NULL on each row
        // here, so every item comes back with a null chatId.
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _item.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _item.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _item.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _item.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _item.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _item.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _item.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        _tmpChatRemoved = _tmp != 0;
        _item.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _item.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _item.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _item.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _item.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _item.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _item.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _item.setMembersJList(_tmpMembersJList);
        // Items are added in cursor order. Without an ORDER BY that order is whatever SQLite
        // returns, so callers should not rely on it.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally closes the cursor and releases the query on every path, including when an
      // exception is thrown while copying a row.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an owner's chats that have a chatId, in no set order. Unlike getChatBy, it does not
   * filter on chatRemoved or preferredChatName. Chats marked removed are included, so a caller
   * that wants only live chats must read getChatRemoved on each item.
   */
  @Override
  public List<CPChat> getActiveChats(final String owner) {
    // chatId is not null is the opposite of the filter in getNotCreatedChats. Once a chat gets a
    // chatId, it moves from that list to this one for its owner.
    final String _sql = "select * from CPChat where chatId is not null and owner = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null owner binds NULL, and owner = NULL matches nothing, so getActiveChats(null) returns
    // an empty list.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfToNumber = _cursor.getColumnIndexOrThrow("toNumber");
      final int _cursorIndexOfPreferredChatName = _cursor.getColumnIndexOrThrow("preferredChatName");
      final int _cursorIndexOfChatName = _cursor.getColumnIndexOrThrow("chatName");
      final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
      final int _cursorIndexOfChatRemoved = _cursor.getColumnIndexOrThrow("chatRemoved");
      final int _cursorIndexOfShowEmpty = _cursor.getColumnIndexOrThrow("showEmpty");
      final int _cursorIndexOfAutoDeleteMessageDelay = _cursor.getColumnIndexOrThrow("autoDeleteMessageDelay");
      final int _cursorIndexOfDisableNotificationsUntil = _cursor.getColumnIndexOrThrow("disableNotificationsUntil");
      final int _cursorIndexOfLastUnsentMessage = _cursor.getColumnIndexOrThrow("lastUnsentMessage");
      final int _cursorIndexOfLastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      final int _cursorIndexOfLastUnreadMessage = _cursor.getColumnIndexOrThrow("lastUnreadMessage");
      final int _cursorIndexOfMembersJList = _cursor.getColumnIndexOrThrow("membersJList");
      // The list starts empty and is sized from the cursor's count, so an owner with no active
      // chats gets an empty list, not null.
      final List<CPChat> _result = new ArrayList<CPChat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CPChat _item;
        _item = new CPChat();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _item.setOwner(_tmpOwner);
        final String _tmpToNumber;
        _tmpToNumber = _cursor.getString(_cursorIndexOfToNumber);
        _item.setToNumber(_tmpToNumber);
        final String _tmpPreferredChatName;
        _tmpPreferredChatName = _cursor.getString(_cursorIndexOfPreferredChatName);
        _item.setPreferredChatName(_tmpPreferredChatName);
        final String _tmpChatName;
        _tmpChatName = _cursor.getString(_cursorIndexOfChatName);
        _item.setChatName(_tmpChatName);
        final String _tmpOriginator;
        _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
        _item.setOriginator(_tmpOriginator);
        final Long _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getLong(_cursorIndexOfLastMessage);
        }
        _item.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _item.setLastMessageTime(_tmpLastMessageTime);
        final boolean _tmpChatRemoved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatRemoved);
        // chatRemoved is copied as stored and not filtered. Removed chats reach the caller with
        // this flag set to true.
        _tmpChatRemoved = _tmp != 0;
        _item.setChatRemoved(_tmpChatRemoved);
        final boolean _tmpShowEmpty;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowEmpty);
        _tmpShowEmpty = _tmp_1 != 0;
        _item.setShowEmpty(_tmpShowEmpty);
        final Long _tmpAutoDeleteMessageDelay;
        if (_cursor.isNull(_cursorIndexOfAutoDeleteMessageDelay)) {
          _tmpAutoDeleteMessageDelay = null;
        } else {
          _tmpAutoDeleteMessageDelay = _cursor.getLong(_cursorIndexOfAutoDeleteMessageDelay);
        }
        _item.setAutoDeleteMessageDelay(_tmpAutoDeleteMessageDelay);
        final Long _tmpDisableNotificationsUntil;
        if (_cursor.isNull(_cursorIndexOfDisableNotificationsUntil)) {
          _tmpDisableNotificationsUntil = null;
        } else {
          _tmpDisableNotificationsUntil = _cursor.getLong(_cursorIndexOfDisableNotificationsUntil);
        }
        _item.setDisableNotificationsUntil(_tmpDisableNotificationsUntil);
        final String _tmpLastUnsentMessage;
        _tmpLastUnsentMessage = _cursor.getString(_cursorIndexOfLastUnsentMessage);
        _item.setLastUnsentMessage(_tmpLastUnsentMessage);
        final Integer _tmpLastPosition;
        if (_cursor.isNull(_cursorIndexOfLastPosition)) {
          _tmpLastPosition = null;
        } else {
          _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        }
        _item.setLastPosition(_tmpLastPosition);
        final Long _tmpLastUnreadMessage;
        if (_cursor.isNull(_cursorIndexOfLastUnreadMessage)) {
          _tmpLastUnreadMessage = null;
        } else {
          _tmpLastUnreadMessage = _cursor.getLong(_cursorIndexOfLastUnreadMessage);
        }
        _item.setLastUnreadMessage(_tmpLastUnreadMessage);
        final String _tmpMembersJList;
        _tmpMembersJList = _cursor.getString(_cursorIndexOfMembersJList);
        _item.setMembersJList(_tmpMembersJList);
        // Each mapped row is added in cursor order, and no order is defined because the query has
        // no ORDER BY.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query in finally ends every read in this
      // class. No cursor or query outlives the method that opened it.
      _cursor.close();
      _statement.release();
    }
  }
}
