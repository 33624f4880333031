/*
 * Room database with one table, CPLastCall, at schema version 7. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates or drops the table, checks after a migration that the table
 * has exactly the expected columns, and on open stores the database and starts invalidation
 * tracking before any user callbacks run. The invalidation tracker watches the same table.
 * clearAllTables empties it, and getLastCallDao builds the single DAO lazily and shares it.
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

public final class PhoneDataBase_Impl extends PhoneDataBase {
  /**
   * volatile lets getLastCallDao read the field outside the lock and still see a fully built DAO.
   */
  private volatile LastCallDao _lastCallDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version is 7. The first hash string must equal the identity_hash that
    // createAllTables stores, and RoomOpenHelper checks the stored value when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL columns here are time, count, type, callOk and checked. They are exactly
        // the columns flagged true in validateMigration, so the two must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CPLastCall` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `local` TEXT, `remote` TEXT, `time` INTEGER NOT NULL, `count` INTEGER NOT NULL, `type` INTEGER NOT NULL, `callOk` INTEGER NOT NULL, `duration` INTEGER, `callType` INTEGER, `missCount` INTEGER, `checked` INTEGER NOT NULL, `chatId` TEXT, `chatIdInternal` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row holding the schema hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"599edc8e8839d4d68e43b3aee2141d31\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CPLastCall`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks run in list order, after createAllTables has built the table.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker initialised before the callbacks run, so a callback can
        // already query the database and be observed.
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
        // Each Column is built as (name, type, notNull, primaryKeyPosition), so _id is the only
        // key column, at position 1. TableInfo.read reads the real table. Any difference in
        // columns, foreign keys or indices throws, with both descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsCPLastCall = new HashMap<String, TableInfo.Column>(13);
        _columnsCPLastCall.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsCPLastCall.put("local", new TableInfo.Column("local", "TEXT", false, 0));
        _columnsCPLastCall.put("remote", new TableInfo.Column("remote", "TEXT", false, 0));
        _columnsCPLastCall.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsCPLastCall.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsCPLastCall.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsCPLastCall.put("callOk", new TableInfo.Column("callOk", "INTEGER", true, 0));
        _columnsCPLastCall.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0));
        _columnsCPLastCall.put("callType", new TableInfo.Column("callType", "INTEGER", false, 0));
        _columnsCPLastCall.put("missCount", new TableInfo.Column("missCount", "INTEGER", false, 0));
        _columnsCPLastCall.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0));
        _columnsCPLastCall.put("chatId", new TableInfo.Column("chatId", "TEXT", false, 0));
        _columnsCPLastCall.put("chatIdInternal", new TableInfo.Column("chatIdInternal", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCPLastCall = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCPLastCall = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCPLastCall = new TableInfo("CPLastCall", _columnsCPLastCall, _foreignKeysCPLastCall, _indicesCPLastCall);
        final TableInfo _existingCPLastCall = TableInfo.read(_db, "CPLastCall");
        if (! _infoCPLastCall.equals(_existingCPLastCall)) {
          throw new IllegalStateException("Migration didn't properly handle CPLastCall(com.bratabex.cphone.entity.CPLastCall).\n"
                  + " Expected:\n" + _infoCPLastCall + "\n"
                  + " Found:\n" + _existingCPLastCall);
        }
      }
    }, "599edc8e8839d4d68e43b3aee2141d31", "4a1d9521e947843a7dab0ae340172570");
    // The helper comes from the configured factory and uses the configured database name with the
    // callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Queries observed through this tracker are notified when CPLastCall changes.
    return new InvalidationTracker(this, "CPLastCall");
  }

  @Override
  public void clearAllTables() {
    // Called from the main thread, this throws before it touches the database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CPLastCall`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run only after the transaction has ended. VACUUM is skipped
      // while an outer transaction is still open, because SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LastCallDao getLastCallDao() {
    // This is double-checked locking: the usual path reads the field without locking, and the lock
    // makes sure only one LastCallDao_Impl is ever built.
    if (_lastCallDao != null) {
      return _lastCallDao;
    } else {
      synchronized(this) {
        if(_lastCallDao == null) {
          _lastCallDao = new LastCallDao_Impl(this);
        }
        return _lastCallDao;
      }
    }
  }
}
