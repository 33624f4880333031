/*
 * Creates and opens the SQLite database behind KeysDataBase, which holds the PrivateKey and
 * PublicKey tables. createOpenHelper gives Room a delegate that creates the tables on a fresh
 * install and drops them when Room recreates the database. After a migration, the same delegate
 * compares the real schema with the expected columns and throws if they differ. The two DAO
 * getters each create one shared instance on first use. clearAllTables empties both tables and
 * then compacts the file.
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

public final class KeysDataBase_Impl extends KeysDataBase {
  /**
   * volatile, so the unlocked fast-path read in getPrivateKeyDao sees a fully built instance that
   * another thread published.
   */
  private volatile PrivateKeyDao _privateKeyDao;

  private volatile PublicKeyDao _publicKeyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Opens at schema version 4. Room compares the identity string passed at the end with the one
    // stored in room_master_table to notice a schema change made without a version change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `_id` autoincrements. userPublicKey, key and timeStamp are NOT NULL, so an insert
        // without them fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PrivateKey` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `userPublicKey` TEXT NOT NULL, `key` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PublicKey` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `hash` TEXT, `user` TEXT NOT NULL, `key` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the schema identity for the next open to compare against. It must match the
        // identity string given to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bbc2d751caa8e0fc650c1a5dccee2bd9\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `PrivateKey`");
        _db.execSQL("DROP TABLE IF EXISTS `PublicKey`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null, so it is checked before the registered callbacks are called in
        // list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before the callbacks
        // run, so all of them see the opened database.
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
        // Describes the expected PrivateKey table. In each Column, the boolean marks NOT NULL and
        // the last argument is the primary-key position: 1 for _id and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsPrivateKey = new HashMap<String, TableInfo.Column>(4);
        _columnsPrivateKey.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsPrivateKey.put("userPublicKey", new TableInfo.Column("userPublicKey", "TEXT", true, 0));
        _columnsPrivateKey.put("key", new TableInfo.Column("key", "TEXT", true, 0));
        _columnsPrivateKey.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivateKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivateKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivateKey = new TableInfo("PrivateKey", _columnsPrivateKey, _foreignKeysPrivateKey, _indicesPrivateKey);
        final TableInfo _existingPrivateKey = TableInfo.read(_db, "PrivateKey");
        // Any difference between the expected and the actual table stops the open, and the message
        // shows both schemas.
        if (! _infoPrivateKey.equals(_existingPrivateKey)) {
          throw new IllegalStateException("Migration didn't properly handle PrivateKey(com.bratabex.cphone.entity.PrivateKey).\n"
                  + " Expected:\n" + _infoPrivateKey + "\n"
                  + " Found:\n" + _existingPrivateKey);
        }
        final HashMap<String, TableInfo.Column> _columnsPublicKey = new HashMap<String, TableInfo.Column>(4);
        _columnsPublicKey.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsPublicKey.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        _columnsPublicKey.put("user", new TableInfo.Column("user", "TEXT", true, 0));
        _columnsPublicKey.put("key", new TableInfo.Column("key", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublicKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPublicKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPublicKey = new TableInfo("PublicKey", _columnsPublicKey, _foreignKeysPublicKey, _indicesPublicKey);
        final TableInfo _existingPublicKey = TableInfo.read(_db, "PublicKey");
        if (! _infoPublicKey.equals(_existingPublicKey)) {
          throw new IllegalStateException("Migration didn't properly handle PublicKey(com.bratabex.cphone.entity.PublicKey).\n"
                  + " Expected:\n" + _infoPublicKey + "\n"
                  + " Found:\n" + _existingPublicKey);
        }
      }
    }, "bbc2d751caa8e0fc650c1a5dccee2bd9", "f8558bb894f51f8fbdf8c049d1c3909e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches both tables so that observers of either one are notified when it changes.
    return new InvalidationTracker(this, "PrivateKey","PublicKey");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PrivateKey`");
      _db.execSQL("DELETE FROM `PublicKey`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the write-ahead log is checkpointed. VACUUM then runs only
      // when no outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PrivateKeyDao getPrivateKeyDao() {
    // Double-checked locking: a lock-free read first, then a second check under the lock on this,
    // so concurrent first calls still build only one PrivateKeyDao_Impl.
    if (_privateKeyDao != null) {
      return _privateKeyDao;
    } else {
      synchronized(this) {
        if(_privateKeyDao == null) {
          _privateKeyDao = new PrivateKeyDao_Impl(this);
        }
        return _privateKeyDao;
      }
    }
  }

  @Override
  public PublicKeyDao getPublicKeyDao() {
    // Uses the same lazy pattern as getPrivateKeyDao.
    if (_publicKeyDao != null) {
      return _publicKeyDao;
    } else {
      synchronized(this) {
        if(_publicKeyDao == null) {
          _publicKeyDao = new PublicKeyDao_Impl(this);
        }
        return _publicKeyDao;
      }
    }
  }
}
