/*
 * Backs CPhoneDataBase with a SQLite schema of five tables (CPAccount, CPContact, CPChat,
 * CPChatMessage, CPInvitation) and hands out one lazily built DAO per getter. createOpenHelper
 * builds a RoomOpenHelper delegate that creates, drops and checks those tables, then passes it to
 * the configured open-helper factory, so the schema work runs when that helper opens the file.
 * createInvalidationTracker names the same five tables so change notifications cover them, and
 * clearAllTables empties them in one transaction. Table names and column lists must stay identical
 * across createAllTables, dropAllTables, validateMigration, the tracker and clearAllTables, or
 * opening or clearing the database fails.
 */
package com.bratabex.cphone.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database whose DAO getters keep one instance per database object; all five cached DAO
 * fields start null and are filled on first request.
 */
public final class CPhoneDataBase_Impl extends CPhoneDataBase {
  /**
   * Volatile so a thread that reads the field outside the lock sees a fully built DAO published by
   * another thread; the other four DAO fields follow the same rule.
   */
  private volatile ContactDao _contactDao;

  private volatile AccountDao _accountDao;

  private volatile CPChatDao _cPChatDao;

  private volatile CPChatMessageDao _cPChatMessageDao;

  private volatile InvitationsDao _invitationsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 64 given to the delegate is the schema version RoomOpenHelper compares with the file's
    // stored version to choose between creating, migrating or dropping. The two strings at the end
    // are the identity hashes it checks against room_master_table, and the first must equal the
    // value inserted in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(64) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table uses an autoincrementing _id; each column declared NOT NULL here, such as
        // synced, must appear with notNull true in validateMigration, or validation throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CPAccount` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `surname` TEXT, `password` TEXT, `phone` TEXT, `email` TEXT, `login` TEXT, `synced` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CPContact` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `surname` TEXT, `number` TEXT, `phone` TEXT, `email` TEXT, `description` TEXT, `isUserContact` INTEGER NOT NULL)");
        // CPChat has 17 columns, matching the 17 entries built in validateMigration; INTEGER
        // columns such as lastMessage have no NOT NULL, so they can hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CPChat` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `chatId` TEXT, `owner` TEXT, `toNumber` TEXT, `preferredChatName` TEXT, `chatName` TEXT, `originator` TEXT, `lastMessage` INTEGER, `lastMessageTime` INTEGER, `chatRemoved` INTEGER NOT NULL, `showEmpty` INTEGER NOT NULL, `autoDeleteMessageDelay` INTEGER, `disableNotificationsUntil` INTEGER, `lastUnsentMessage` TEXT, `lastPosition` INTEGER, `lastUnreadMessage` INTEGER, `membersJList` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CPChatMessage` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER NOT NULL, `chatId` INTEGER, `messageId` TEXT, `message` TEXT, `type` INTEGER NOT NULL, `textType` TEXT, `originator` TEXT, `size` INTEGER NOT NULL, `isSendOrRead` INTEGER NOT NULL, `tmpPath` TEXT, `sendState` INTEGER NOT NULL, `attachState` INTEGER, `partsCount` INTEGER, `isAudio` INTEGER NOT NULL, `mimeType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CPInvitation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `firstName` TEXT, `lastName` TEXT, `code` TEXT, `passwordKey` TEXT, `number` TEXT, `expireDate` INTEGER, `email` TEXT, `phone` TEXT, `lang` TEXT, `repeat` INTEGER NOT NULL, `created` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        // The master table keeps a single row under a fixed id; INSERT OR REPLACE overwrites that
        // row instead of adding another when this runs again, and the stored hash is what the
        // helper reads on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"43eb69bb9725dfce3435e2686855e941\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five data tables are dropped; room_master_table stays, and createAllTables
        // rewrites its row when the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `CPAccount`");
        _db.execSQL("DROP TABLE IF EXISTS `CPContact`");
        _db.execSQL("DROP TABLE IF EXISTS `CPChat`");
        _db.execSQL("DROP TABLE IF EXISTS `CPChatMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `CPInvitation`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null when no callbacks were registered, so it is checked before the
        // loop; callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker initialized before user callbacks run, so anything a
        // callback does through this database finds an open connection and tracked tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes name, type affinity, notNull and primary-key position; _id has
        // position 1 and every other column 0, so a live table with a different primary key fails
        // the comparison.
        final HashMap<String, TableInfo.Column> _columnsCPAccount = new HashMap<String, TableInfo.Column>(8);
        _columnsCPAccount.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsCPAccount.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCPAccount.put("surname", new TableInfo.Column("surname", "TEXT", false, 0));
        _columnsCPAccount.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsCPAccount.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsCPAccount.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsCPAccount.put("login", new TableInfo.Column("login", "TEXT", false, 0));
        _columnsCPAccount.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
        // Empty sets mean the live table must have no foreign keys and no indices; adding one to
        // the schema without updating these sets makes validation throw.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCPAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCPAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCPAccount = new TableInfo("CPAccount", _columnsCPAccount, _foreignKeysCPAccount, _indicesCPAccount);
        // TableInfo.read inspects the table as it exists in the file; if the table is missing or
        // any column's name, type, nullability or key position differs, equals is false and
        // opening fails with both descriptions in the message.
        final TableInfo _existingCPAccount = TableInfo.read(_db, "CPAccount");
        if (! _infoCPAccount.equals(_existingCPAccount)) {
          throw new IllegalStateException("Migration didn't properly handle CPAccount(com.bratabex.cphone.entity.CPAccount).\n"
                  + " Expected:\n" + _infoCPAccount + "\n"
                  + " Found:\n" + _existingCPAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsCPContact = new HashMap<String, TableInfo.Column>(8);
        _columnsCPContact.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsCPContact.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCPContact.put("surname", new TableInfo.Column("surname", "TEXT", false, 0));
        _columnsCPContact.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsCPContact.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsCPContact.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsCPContact.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsCPContact.put("isUserContact", new TableInfo.Column("isUserContact", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCPContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCPContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCPContact = new TableInfo("CPContact", _columnsCPContact, _foreignKeysCPContact, _indicesCPContact);
        final TableInfo _existingCPContact = TableInfo.read(_db, "CPContact");
        if (! _infoCPContact.equals(_existingCPContact)) {
          throw new IllegalStateException("Migration didn't properly handle CPContact(com.bratabex.cphone.entity.CPContact).\n"
                  + " Expected:\n" + _infoCPContact + "\n"
                  + " Found:\n" + _existingCPContact);
        }
        // The capacity 17 only sizes the map; what matters is that the entries below list every
        // column created for CPChat with the same type and nullability.
        final HashMap<String, TableInfo.Column> _columnsCPChat = new HashMap<String, TableInfo.Column>(17);
        _columnsCPChat.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsCPChat.put("chatId", new TableInfo.Column("chatId", "TEXT", false, 0));
        _columnsCPChat.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
        _columnsCPChat.put("toNumber", new TableInfo.Column("toNumber", "TEXT", false, 0));
        _columnsCPChat.put("preferredChatName", new TableInfo.Column("preferredChatName", "TEXT", false, 0));
        _columnsCPChat.put("chatName", new TableInfo.Column("chatName", "TEXT", false, 0));
        _columnsCPChat.put("originator", new TableInfo.Column("originator", "TEXT", false, 0));
        _columnsCPChat.put("lastMessage", new TableInfo.Column("lastMessage", "INTEGER", false, 0));
        _columnsCPChat.put("lastMessageTime", new TableInfo.Column("lastMessageTime", "INTEGER", false, 0));
        _columnsCPChat.put("chatRemoved", new TableInfo.Column("chatRemoved", "INTEGER", true, 0));
        _columnsCPChat.put("showEmpty", new TableInfo.Column("showEmpty", "INTEGER", true, 0));
        _columnsCPChat.put("autoDeleteMessageDelay", new TableInfo.Column("autoDeleteMessageDelay", "INTEGER", false, 0));
        _columnsCPChat.put("disableNotificationsUntil", new TableInfo.Column("disableNotificationsUntil", "INTEGER", false, 0));
        _columnsCPChat.put("lastUnsentMessage", new TableInfo.Column("lastUnsentMessage", "TEXT", false, 0));
        _columnsCPChat.put("lastPosition", new TableInfo.Column("lastPosition", "INTEGER", false, 0));
        _columnsCPChat.put("lastUnreadMessage", new TableInfo.Column("lastUnreadMessage", "INTEGER", false, 0));
        _columnsCPChat.put("membersJList", new TableInfo.Column("membersJList", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCPChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCPChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCPChat = new TableInfo("CPChat", _columnsCPChat, _foreignKeysCPChat, _indicesCPChat);
        final TableInfo _existingCPChat = TableInfo.read(_db, "CPChat");
        if (! _infoCPChat.equals(_existingCPChat)) {
          throw new IllegalStateException("Migration didn't properly handle CPChat(com.bratabex.cphone.entity.CPChat).\n"
                  + " Expected:\n" + _infoCPChat + "\n"
                  + " Found:\n" + _existingCPChat);
        }
        // time, type, size, isSendOrRead, sendState and isAudio are notNull here to mirror the NOT
        // NULL columns of CPChatMessage; attachState and partsCount stay nullable.
        final HashMap<String, TableInfo.Column> _columnsCPChatMessage = new HashMap<String, TableInfo.Column>(16);
        _columnsCPChatMessage.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsCPChatMessage.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsCPChatMessage.put("chatId", new TableInfo.Column("chatId", "INTEGER", false, 0));
        _columnsCPChatMessage.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0));
        _columnsCPChatMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsCPChatMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsCPChatMessage.put("textType", new TableInfo.Column("textType", "TEXT", false, 0));
        _columnsCPChatMessage.put("originator", new TableInfo.Column("originator", "TEXT", false, 0));
        _columnsCPChatMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsCPChatMessage.put("isSendOrRead", new TableInfo.Column("isSendOrRead", "INTEGER", true, 0));
        _columnsCPChatMessage.put("tmpPath", new TableInfo.Column("tmpPath", "TEXT", false, 0));
        _columnsCPChatMessage.put("sendState", new TableInfo.Column("sendState", "INTEGER", true, 0));
        _columnsCPChatMessage.put("attachState", new TableInfo.Column("attachState", "INTEGER", false, 0));
        _columnsCPChatMessage.put("partsCount", new TableInfo.Column("partsCount", "INTEGER", false, 0));
        _columnsCPChatMessage.put("isAudio", new TableInfo.Column("isAudio", "INTEGER", true, 0));
        _columnsCPChatMessage.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCPChatMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCPChatMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCPChatMessage = new TableInfo("CPChatMessage", _columnsCPChatMessage, _foreignKeysCPChatMessage, _indicesCPChatMessage);
        final TableInfo _existingCPChatMessage = TableInfo.read(_db, "CPChatMessage");
        if (! _infoCPChatMessage.equals(_existingCPChatMessage)) {
          throw new IllegalStateException("Migration didn't properly handle CPChatMessage(com.bratabex.cphone.entity.CPChatMessage).\n"
                  + " Expected:\n" + _infoCPChatMessage + "\n"
                  + " Found:\n" + _existingCPChatMessage);
        }
        // repeat, created and status are the only NOT NULL columns of CPInvitation, matched by the
        // three true flags below; every other column accepts null.
        final HashMap<String, TableInfo.Column> _columnsCPInvitation = new HashMap<String, TableInfo.Column>(13);
        _columnsCPInvitation.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsCPInvitation.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0));
        _columnsCPInvitation.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0));
        _columnsCPInvitation.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsCPInvitation.put("passwordKey", new TableInfo.Column("passwordKey", "TEXT", false, 0));
        _columnsCPInvitation.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsCPInvitation.put("expireDate", new TableInfo.Column("expireDate", "INTEGER", false, 0));
        _columnsCPInvitation.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsCPInvitation.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsCPInvitation.put("lang", new TableInfo.Column("lang", "TEXT", false, 0));
        _columnsCPInvitation.put("repeat", new TableInfo.Column("repeat", "INTEGER", true, 0));
        _columnsCPInvitation.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsCPInvitation.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCPInvitation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCPInvitation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCPInvitation = new TableInfo("CPInvitation", _columnsCPInvitation, _foreignKeysCPInvitation, _indicesCPInvitation);
        final TableInfo _existingCPInvitation = TableInfo.read(_db, "CPInvitation");
        if (! _infoCPInvitation.equals(_existingCPInvitation)) {
          throw new IllegalStateException("Migration didn't properly handle CPInvitation(com.bratabex.cphone.entity.CPInvitation).\n"
                  + " Expected:\n" + _infoCPInvitation + "\n"
                  + " Found:\n" + _existingCPInvitation);
        }
      }
    }, "43eb69bb9725dfce3435e2686855e941", "e4a38805992c4b153f20149844834115");
    // The helper takes the database name from the configuration and the RoomOpenHelper callback,
    // so the creation, migration and validation above run when the factory's helper first opens
    // the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches exactly these table names; a table left out would not notify observers
    // when its rows change.
    return new InvalidationTracker(this, "CPAccount","CPContact","CPChat","CPChatMessage","CPInvitation");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the database allows main-thread queries, since
    // deleting every row and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so if one statement throws, the transaction is not
      // marked successful and none of the deletions are kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CPAccount`");
      _db.execSQL("DELETE FROM `CPContact`");
      _db.execSQL("DELETE FROM `CPChat`");
      _db.execSQL("DELETE FROM `CPChatMessage`");
      _db.execSQL("DELETE FROM `CPInvitation`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a DELETE throws, so the transaction is never left open; the
      // full checkpoint then writes the write-ahead log back into the main file before the vacuum.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller still holds an
      // outer transaction on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContactDao getContactsDao() {
    // Double-checked locking: the unsynchronized read serves every call after the first, and the
    // second null check inside the lock keeps two racing threads from each building a
    // ContactDao_Impl.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public AccountDao getAccountDao() {
    // The lock is the database object itself, shared by all five getters, so building one DAO
    // briefly blocks a first call to any other getter.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public CPChatDao getChatsDao() {
    // Each DAO is built with this database, so its queries go through the same open helper and
    // invalidation tracker as the rest of the schema.
    if (_cPChatDao != null) {
      return _cPChatDao;
    } else {
      synchronized(this) {
        if(_cPChatDao == null) {
          _cPChatDao = new CPChatDao_Impl(this);
        }
        return _cPChatDao;
      }
    }
  }

  @Override
  public CPChatMessageDao getChatMessageDao() {
    // After the first call the volatile read returns the cached CPChatMessageDao_Impl without
    // taking the lock.
    if (_cPChatMessageDao != null) {
      return _cPChatMessageDao;
    } else {
      synchronized(this) {
        if(_cPChatMessageDao == null) {
          _cPChatMessageDao = new CPChatMessageDao_Impl(this);
        }
        return _cPChatMessageDao;
      }
    }
  }

  @Override
  public InvitationsDao getInvitationsDao() {
    // The assignment happens inside the lock, and the volatile field publishes the finished
    // InvitationsDao_Impl to threads that later take the unlocked path.
    if (_invitationsDao != null) {
      return _invitationsDao;
    } else {
      synchronized(this) {
        if(_invitationsDao == null) {
          _invitationsDao = new InvitationsDao_Impl(this);
        }
        return _invitationsDao;
      }
    }
  }
}
