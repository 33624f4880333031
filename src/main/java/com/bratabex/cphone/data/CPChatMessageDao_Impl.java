/*
 * Stores and loads chat message rows in the CPChatMessage table through a Room database handle,
 * copying each row to and from a CPChatMessage object one column at a time. Writes use a single
 * INSERT OR REPLACE adapter and three reusable delete statements. Each write runs inside a begin,
 * mark-successful, end transaction, so an exception rolls the change back. Reads acquire a pooled
 * RoomSQLiteQuery, bind a null argument as SQL NULL, look up column indexes once per query, and
 * close the cursor and release the query in a finally block. Every reader that builds objects
 * repeats the same sixteen-column mapping, so a column added to the insert must also be added to
 * each reader.
 */
package com.bratabex.cphone.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratabex.cphone.data.converters.TextTypeConverter;
import com.bratabex.cphone.entity.CPChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CPChatMessageDao on top of Room primitives. The unchecked suppression is needed
 * because the insertion adapter field below is declared with a raw type, so passing it a
 * CPChatMessage or a List<CPChatMessage> is an unchecked call.
 */
@SuppressWarnings("unchecked")
public final class CPChatMessageDao_Impl implements CPChatMessageDao {
    /**
     * Database handle given to the constructor. Every query and transaction in this class goes
     * through it, and it is also handed to the insertion adapter and the shared statements, so
     * they all work against the same database.
     */
    private final RoomDatabase __db;

    /**
     * Adapter built once in the constructor. It holds the INSERT OR REPLACE text and the binding
     * of a CPChatMessage into its sixteen placeholders. setMessage and setMessages both use it, so
     * changing the column list here affects both single and batch writes.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCPChatMessage;

    /**
     * Reusable compiled DELETE by chatId, used only by deleteChatMessages. A SharedSQLiteStatement
     * hands out one prepared statement at a time through acquire and takes it back through
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteChatMessages;

    /**
     * Reusable compiled DELETE by _id, used only by deleteMessage. It follows the same acquire and
     * release rules as the other shared statements.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

    /**
     * Third reusable DELETE, used only by clearChatMessages. Its SQL text is identical to the
     * chatId delete, but it is a separate object, so each of the two methods acquires and releases
     * its own statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearChatMessages;

    /**
     * Creates the adapter and the three shared statements once per DAO instance. The SQL is not
     * compiled here: each object compiles its query through createQuery when it is first used.
     * Every write method depends on these fields, so the constructor must finish before any of
     * them is called.
     */
    public CPChatMessageDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfCPChatMessage = new EntityInsertionAdapter<CPChatMessage>(database) {
            // With INSERT OR REPLACE, a row that collides with an existing one on a primary key or
            // unique constraint is removed and replaced by the new row instead of making the
            // insert fail. Saving an object that carries an existing key therefore overwrites
            // every column of that row, not just the changed ones. The order of the column list
            // fixes the bind indexes below: _id is 1, time is 2, and so on up to mimeType at 16.
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CPChatMessage`(`_id`,`time`,`chatId`,`messageId`,`message`,`type`,`textType`,`originator`,`size`,`isSendOrRead`,`tmpPath`,`sendState`,`attachState`,`partsCount`,`isAudio`,`mimeType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 16 in exactly the order of the column list above. Moving a
            // column in one place without the other puts values into the wrong columns without any
            // error. Boxed getters are checked for null first because bindLong takes a primitive
            // and unboxing a null would throw NullPointerException.
            public void bind(SupportSQLiteStatement stmt, CPChatMessage value) {
                // A null id is bound as SQL NULL instead of being unboxed. Whatever key the row
                // then receives is the value that insertAndReturnId reports back to setMessage.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                // time has no null branch: it goes straight into bindLong. type, size and
                // sendState are bound the same way, and all four are read back into primitive
                // locals by every reader.
                stmt.bindLong(2, value.getTime());
                if (value.getChatId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getChatId());
                }
                // messageId is stored as text. It is the column that getMessage(String) and
                // hasMessage look up, so a null here makes the row unreachable through those
                // lookups, because SQL equality never matches NULL.
                if (value.getMessageId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessageId());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMessage());
                }
                // type is bound as a plain integer. The reader queries filter on its literal
                // values (for example 1, 2, 3, 4, 10, 11 and 12), so the number stored here
                // decides which of those queries can return this row.
                stmt.bindLong(6, value.getType());
                // The text type is stored as the String that TextTypeConverter.toTextTypeName
                // returns, and readers decode it with TextTypeConverter.toTextType. Changing
                // either converter method changes how existing rows decode. A null name from the
                // converter is stored as SQL NULL.
                String _tmp = TextTypeConverter.toTextTypeName(value.getTextType());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.getOriginator() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getOriginator());
                }
                // size is bound with no null branch. getMessage(String, int) matches it exactly,
                // so the stored value must be the same number a later lookup will pass in.
                stmt.bindLong(9, value.getSize());
                final int _tmp2;
                // Booleans are stored as integers: true becomes 1 and false becomes 0. Readers
                // turn the value back with != 0, and the unread and delayed queries test it with
                // "not isSendOrRead", which is true only when the stored value is 0.
                _tmp2 = value.isSendOrRead() ? 1 : 0;
                stmt.bindLong(10, _tmp2);
                if (value.getTmpPath() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTmpPath());
                }
                // sendState is bound with no null branch. getMessage(String, int) only finds rows
                // whose stored sendState is 0, so writing any other value here removes the row
                // from that lookup.
                stmt.bindLong(12, value.getSendState());
                // attachState and partsCount are nullable. Each null is bound as SQL NULL, and the
                // readers restore it as null through an isNull check instead of turning it into 0.
                if (value.getAttachState() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, value.getAttachState());
                }
                if (value.getPartsCount() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getPartsCount());
                }
                final int _tmp3;
                // isAudio uses the same 1 or 0 encoding as isSendOrRead. The readers decode it
                // with the same != 0 test.
                _tmp3 = value.isAudio() ? 1 : 0;
                stmt.bindLong(15, _tmp3);
                if (value.getMimeType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getMimeType());
                }
            }
        };
        // Text for deleteChatMessages. It has one placeholder, which deleteChatMessages binds from
        // its Long argument before each execution.
        this.__preparedStmtOfDeleteChatMessages = new SharedSQLiteStatement(database) {
            public String createQuery() {
                final String _query = "delete from CPChatMessage where chatId = ?";
                return _query;
            }
        };
        // Text for deleteMessage. It matches on _id, so at most the rows carrying that key are
        // removed.
        this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(database) {
            public String createQuery() {
                final String _query = "delete from CPChatMessage where _id = ?";
                return _query;
            }
        };
        // Same statement text as the chatId delete above. It is compiled and pooled separately for
        // clearChatMessages, so calls to the two methods never compete for one prepared statement.
        this.__preparedStmtOfClearChatMessages = new SharedSQLiteStatement(database) {
            public String createQuery() {
                final String _query = "delete from CPChatMessage where chatId = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one message and returns the id that insertAndReturnId reports for the
     * written row. The transaction is marked successful only after the insert returns. If the
     * insert throws, endTransaction in finally rolls it back and the exception propagates with no
     * id returned.
     */
    public Long setMessage(CPChatMessage msg) {
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfCPChatMessage.insertAndReturnId(msg);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes the whole list inside one transaction, so either every message is stored or, if any
     * insert throws, none are. Each element goes through the same INSERT OR REPLACE in list order,
     * so two entries that collide on a key leave only the later one. An empty list commits an
     * empty transaction and changes nothing.
     */
    public void setMessages(List<CPChatMessage> messages) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfCPChatMessage.insert(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Overload keyed by a message id string rather than a chat id. It passes this DAO instance
     * into the interface body, so any DAO calls made there run inside the transaction opened here.
     * The result is returned only after the transaction is marked successful, and the finally
     * block ends the transaction on both paths.
     */
    public int getUnreadCount(String messageId) {
        __db.beginTransaction();
        try {
            // Runs the interface's default implementation inside a transaction
            int _result = CPChatMessageDao.DefaultImpls.getUnreadCount(CPChatMessageDao_Impl.this, messageId);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every row whose chatId equals the argument. The shared statement is acquired before
     * the transaction begins and released after endTransaction in finally, so it goes back for
     * reuse even when the delete throws. Passing null binds NULL, and because chatId = NULL is
     * never true in SQL, such a call deletes nothing rather than removing rows that have no chat.
     */
    public void deleteChatMessages(Long chatId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatMessages.acquire();
        __db.beginTransaction();
        try {
            if (chatId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindLong(1, chatId);
            }
            // executeUpdateDelete returns the number of rows removed, but that count is discarded.
            // Callers cannot tell an empty chat from a successful delete.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteChatMessages.release(_stmt);
        }
    }

    /**
     * Deletes the row with the given _id inside its own transaction. An id with no row, or a null
     * id, simply removes nothing and does not throw. The statement is released in finally after
     * the transaction ends, just as in deleteChatMessages.
     */
    public void deleteMessage(Long id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
        __db.beginTransaction();
        try {
            if (id == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindLong(1, id);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteMessage.release(_stmt);
        }
    }

    /**
     * Has the same effect as deleteChatMessages, but takes a primitive long, so the caller cannot
     * pass null and every call binds a real chat id. It uses its own shared statement and runs in
     * its own transaction.
     */
    public void clearChatMessages(long chatId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearChatMessages.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, chatId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearChatMessages.release(_stmt);
        }
    }

    /**
     * Returns all messages of one chat as a new list. The list is empty, never null, when nothing
     * matches, including when chatId is null, because chatId = NULL matches no row. The SQL has no
     * ORDER BY, so callers that need messages in time order must sort the list themselves.
     */
    public List<CPChatMessage> getMessages(Long chatId) {
        final String _sql = "select * from CPChatMessage where chatId = ?";
        // The second argument to acquire is the number of arguments to bind and must equal the
        // count of ? placeholders, which is 1 here. The pooled query object goes back to the pool
        // through release in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, chatId);
        }
        // The read runs outside any transaction. The cursor is read completely into objects before
        // the method returns, so the returned list stays valid after the cursor is closed.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are resolved once, before the loop, so each row costs only index
            // lookups. getColumnIndexOrThrow throws IllegalArgumentException when a name is absent
            // from the select * result, which makes the whole call fail before any row is mapped.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            // The list is sized to the cursor's row count up front, so adding every row never has
            // to grow it. With zero rows the list is created empty and returned as is.
            final List<CPChatMessage> _result = new ArrayList<CPChatMessage>(_cursor.getCount());
            // moveToNext starts before the first row. The first call lands on row 0, and the loop
            // stops when it returns false after the last row, so an empty result skips the body
            // entirely.
            while(_cursor.moveToNext()) {
                final CPChatMessage _item;
                _item = new CPChatMessage();
                final Long _tmpId;
                // _id is read with an isNull check, so a NULL key comes back as a null Long rather
                // than as 0. chatId is read the same way just below.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final long _tmpTime;
                // time is read with no isNull check into a primitive long, so the object always
                // gets a number here, never null.
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _item.setChatId(_tmpChatId);
                final String _tmpMessageId;
                // String columns pass straight from getString to the setter with no isNull branch,
                // unlike the boxed Long and Integer columns, which are checked first.
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _item.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                // The stored name goes back through TextTypeConverter.toTextType, the counterpart
                // of the toTextTypeName call used in bind. A row written under one converter pair
                // is decoded by whichever pair is current.
                _item.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _item.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                // Any non-zero integer reads as true. A stored 1 gives true and 0 gives false, so
                // values written by bind round-trip unchanged.
                _tmpIsSendOrRead = _tmp_1 != 0;
                _item.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _item.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _item.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                // attachState and partsCount are the boxed Integer columns. Their isNull checks
                // keep a stored NULL as null instead of collapsing it to 0, which preserves the
                // null written by bind.
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _item.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _item.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                // isAudio is decoded with the same != 0 rule as isSendOrRead just above.
                _item.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to the pool. Both steps run
            // even when mapping a row throws, so a failed read leaves no open cursor behind.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads every message of every chat into one list. Memory use grows with the whole table, and
     * as with the per-chat version the SQL fixes no order.
     */
    public List<CPChatMessage> getMessages() {
        final String _sql = "select * from CPChatMessage";
        // This query has no placeholders, so the argument count is 0 and nothing is bound before
        // it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final List<CPChatMessage> _result = new ArrayList<CPChatMessage>(_cursor.getCount());
            // Each row gets a fresh CPChatMessage, so objects in the returned list never share
            // state with each other.
            while(_cursor.moveToNext()) {
                final CPChatMessage _item;
                _item = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _item.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _item.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _item.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _item.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _item.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _item.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _item.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _item.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _item.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _item.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                // Rows are added in cursor order, which is the order the database returned them,
                // since the query has no ORDER BY.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns messages whose type is 2 or 4 and whose tmpPath matches filePath as a SQL LIKE
     * pattern. Any % or _ inside the argument therefore acts as a wildcard. Without wildcards the
     * argument must match the whole path, and SQLite's default LIKE ignores ASCII letter case when
     * it does. Rows with a NULL tmpPath never match, and a null filePath matches nothing.
     */
    public List<CPChatMessage> getMessagesByFilePath(String filePath) {
        final String _sql = "select * from CPChatMessage where type in (2,4) and tmpPath like ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (filePath == null) {
            _statement.bindNull(1);
        } else {
            // The path is bound as a parameter rather than joined into the SQL text, so quote
            // characters in it cannot change the statement. Wildcard characters still keep their
            // LIKE meaning.
            _statement.bindString(1, filePath);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final List<CPChatMessage> _result = new ArrayList<CPChatMessage>(_cursor.getCount());
            // The mapping loop is the same as in getMessages. Only the WHERE clause decides which
            // rows reach it.
            while(_cursor.moveToNext()) {
                final CPChatMessage _item;
                _item = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _item.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _item.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _item.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _item.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _item.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _item.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _item.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _item.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _item.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _item.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the newest message of the chat whose type is 1, 2, 3 or 4, by mapping only the first
     * row of a query sorted by time descending. It returns null when the chat has no such row or
     * chatId is null. For example, rows at time 100 with type 2 and time 200 with type 10 yield
     * the time-100 row, because type 10 is filtered out. When several rows share the newest time,
     * the SQL does not fix which one comes first.
     */
    public CPChatMessage getLastRealMessage(Long chatId) {
        final String _sql = "select * from CPChatMessage where chatId = ? and type in (1,2,3,4)  order by time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, chatId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final CPChatMessage _result;
            // moveToFirst returns false on an empty result, which sends control to the null
            // branch. Rows after the first are never read.
            if(_cursor.moveToFirst()) {
                _result = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _result.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _result.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _result.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _result.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _result.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _result.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _result.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _result.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _result.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _result.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _result.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _result.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.setMimeType(_tmpMimeType);
            } else {
                // A missing message is reported as null, not as an exception, so callers must
                // check the result before using it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows in the chat whose isSendOrRead is 0 and whose type is one of 1, 2, 10, 11 or 12.
     * getUnread uses the same filter, so for one chat both give matching numbers when nothing
     * changes between the calls. A null chatId gives 0.
     */
    public int getUnreadCount(Long chatId) {
        final String _sql = "select count() from CPChatMessage where chatId = ? and not isSendOrRead and type in (1,2,10,11,12)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, chatId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // An aggregate without GROUP BY always yields exactly one row, so the 0 branch only
            // covers a cursor with no row at all. Column 0 holds the count.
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
     * Counts every row of the chat, whatever its type or read flag. For example, a chat with three
     * read messages and two unread ones of type 1 gives 5 here and 2 from getUnreadCount. A null
     * chatId gives 0.
     */
    public int getCount(Long chatId) {
        final String _sql = "select count() from CPChatMessage where chatId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, chatId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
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
     * Returns the unread rows themselves, using the same chatId, read-flag and type filter as
     * getUnreadCount. The mapping is the same as in the other list readers, and the order is not
     * fixed.
     */
    public List<CPChatMessage> getUnread(Long chatId) {
        final String _sql = "select * from CPChatMessage where chatId = ? and not isSendOrRead and type in (1,2,10,11,12)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, chatId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final List<CPChatMessage> _result = new ArrayList<CPChatMessage>(_cursor.getCount());
            // With no matching rows the loop body never runs, and the caller receives an empty
            // list rather than null.
            while(_cursor.moveToNext()) {
                final CPChatMessage _item;
                _item = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _item.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _item.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _item.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _item.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _item.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _item.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _item.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _item.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _item.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _item.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists messages of the chat with type 3 or 4 whose isSendOrRead is 0. This type set does not
     * overlap the 1, 2, 10, 11 and 12 used by getUnread, so no row is returned by both methods. A
     * null chatId gives an empty list.
     */
    public List<CPChatMessage> getDelayedMessages(Long chatId) {
        final String _sql = "select *from CPChatMessage where chatId = ? and  (type = 3 or type = 4) and not isSendOrRead";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, chatId);
        }
        // The delayed list is read outside a transaction, just like the other list readers.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final List<CPChatMessage> _result = new ArrayList<CPChatMessage>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CPChatMessage _item;
                _item = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _item.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _item.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _item.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _item.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _item.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _item.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _item.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _item.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _item.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _item.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one message by its _id and returns null when no row has that id, or when id is
     * null.
     */
    public CPChatMessage getMessage(Long id) {
        final String _sql = "select * from CPChatMessage where _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final CPChatMessage _result;
            // Only the first row is mapped. The _id match is expected to select at most one row.
            if(_cursor.moveToFirst()) {
                _result = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _result.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _result.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _result.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _result.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _result.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _result.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _result.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _result.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _result.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _result.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _result.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _result.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.setMimeType(_tmpMimeType);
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
     * Returns the first row whose messageId equals the argument, or null. The lookup is not
     * limited to one chat, and if several rows share a messageId the SQL does not fix which one is
     * returned. hasMessage is the chat-scoped check.
     */
    public CPChatMessage getMessage(String messageId) {
        final String _sql = "select * from CPChatMessage where messageId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (messageId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, messageId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final CPChatMessage _result;
            if(_cursor.moveToFirst()) {
                _result = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _result.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _result.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _result.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _result.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _result.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _result.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _result.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _result.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _result.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _result.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _result.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _result.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.setMimeType(_tmpMimeType);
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
     * Finds a type-4 row with sendState 0 whose message text and size both equal the arguments,
     * returning the first match or null. The int size is bound through bindLong, so its value is
     * unchanged. Example: ("x", 10) matches a row with message "x", size 10, type 4 and sendState
     * 0, but no longer matches that row once its sendState is anything other than 0.
     */
    public CPChatMessage getMessage(String message, int size) {
        final String _sql = "select * from CPChatMessage where message = ? and size = ? and type = 4 and sendState = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (message == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, message);
        }
        // size is a primitive and always bound as a number. Only the message argument can turn
        // into NULL, and a NULL message makes the query match nothing.
        _statement.bindLong(2, size);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            final CPChatMessage _result;
            if(_cursor.moveToFirst()) {
                _result = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _result.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _result.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _result.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _result.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _result.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _result.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _result.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _result.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _result.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _result.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _result.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _result.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.setMimeType(_tmpMimeType);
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
     * SQLite evaluates count() = 0 to 1 or 0, and != 0 turns that into true or false. A chat with
     * no rows, or a null chatId, counts 0 and therefore returns true. The false branch is reached
     * only if the cursor has no row, which this single-row aggregate does not produce.
     */
    public boolean isEmpty(Long chatId) {
        final String _sql = "select count() = 0 from CPChatMessage where chatId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, chatId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports whether the given chat holds a row with this messageId: count() > 0 yields 1 when at
     * least one matches. chatId is a primitive and always bound, so only messageId can be null,
     * and a null messageId returns false because equality with NULL never holds.
     */
    public boolean hasMessage(long chatId, String messageId) {
        final String _sql = "select count() > 0 from CPChatMessage where chatId = ? and messageId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, chatId);
        if (messageId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, messageId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the chat's messages strictly older than time. For example, with time 1000 a row at
     * 999 is included and a row at exactly 1000 is left out. Both arguments are primitives, so
     * nothing here binds NULL. The SQL sets no order, so the list comes back in whatever order the
     * database returns.
     */
    public List<CPChatMessage> getChatMessagesBefore(long chatId, long time) {
        final String _sql = "select * from CPChatMessage where chatId = ? and time < ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, chatId);
        _statement.bindLong(2, time);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTextType = _cursor.getColumnIndexOrThrow("textType");
            final int _cursorIndexOfOriginator = _cursor.getColumnIndexOrThrow("originator");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsSendOrRead = _cursor.getColumnIndexOrThrow("isSendOrRead");
            final int _cursorIndexOfTmpPath = _cursor.getColumnIndexOrThrow("tmpPath");
            final int _cursorIndexOfSendState = _cursor.getColumnIndexOrThrow("sendState");
            final int _cursorIndexOfAttachState = _cursor.getColumnIndexOrThrow("attachState");
            final int _cursorIndexOfPartsCount = _cursor.getColumnIndexOrThrow("partsCount");
            final int _cursorIndexOfIsAudio = _cursor.getColumnIndexOrThrow("isAudio");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
            // The list is sized from the cursor's count and filled by the same sixteen-column
            // mapping used by every other reader.
            final List<CPChatMessage> _result = new ArrayList<CPChatMessage>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CPChatMessage _item;
                _item = new CPChatMessage();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final Long _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                }
                _item.setChatId(_tmpChatId);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                _item.setMessageId(_tmpMessageId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTextType);
                _item.setTextType(TextTypeConverter.toTextType(_tmp));
                final String _tmpOriginator;
                _tmpOriginator = _cursor.getString(_cursorIndexOfOriginator);
                _item.setOriginator(_tmpOriginator);
                final int _tmpSize;
                _tmpSize = _cursor.getInt(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final boolean _tmpIsSendOrRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSendOrRead);
                _tmpIsSendOrRead = _tmp_1 != 0;
                _item.setSendOrRead(_tmpIsSendOrRead);
                final String _tmpTmpPath;
                _tmpTmpPath = _cursor.getString(_cursorIndexOfTmpPath);
                _item.setTmpPath(_tmpTmpPath);
                final int _tmpSendState;
                _tmpSendState = _cursor.getInt(_cursorIndexOfSendState);
                _item.setSendState(_tmpSendState);
                final Integer _tmpAttachState;
                if (_cursor.isNull(_cursorIndexOfAttachState)) {
                    _tmpAttachState = null;
                } else {
                    _tmpAttachState = _cursor.getInt(_cursorIndexOfAttachState);
                }
                _item.setAttachState(_tmpAttachState);
                final Integer _tmpPartsCount;
                if (_cursor.isNull(_cursorIndexOfPartsCount)) {
                    _tmpPartsCount = null;
                } else {
                    _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
                }
                _item.setPartsCount(_tmpPartsCount);
                final boolean _tmpIsAudio;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAudio);
                _tmpIsAudio = _tmp_2 != 0;
                _item.setAudio(_tmpIsAudio);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // As in every reader, the cursor is closed and the pooled query released in finally,
            // so an exception thrown while mapping still frees both.
            _cursor.close();
            _statement.release();
        }
    }
}
