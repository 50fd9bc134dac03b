/*
 * Room database implementation that creates, checks and watches four tables: two FTS4 tables for
 * contacts and phone book entries, the parcelized_data store and the message table.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates the schema on a fresh file,
 * drops it on destructive migration and compares every table with the expected layout before the
 * database is used. The invalidation tracker created here watches the same four tables, with each
 * FTS table mapped to its content shadow table. Each DAO accessor builds its implementation once
 * under this instance's lock and hands it this database.
 */
package com.obmera.medachat.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class MedaDB_Impl extends MedaDB {
  /**
   * Volatile so the unlocked first read in contactsDao sees a fully built DAO published by another
   * thread; the same holds for the three DAO fields below.
   */
  private volatile ContactsDao _contactsDao;

  private volatile PhoneBookContactDao _phoneBookContactDao;

  private volatile ParcelizedDao _parcelizedDao;

  private volatile MessagingDao _messagingDao;

  /**
   * Used both to create the table and as the expected definition in onValidateSchema, and it feeds
   * IDENTITY_HASH, so any edit here changes the stored hash and the check on open.
   */
  private static final String CONTACTS_FTS = "CREATE VIRTUAL TABLE IF NOT EXISTS `contact_list_response` USING FTS4(`userId` TEXT NOT NULL, `name` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `jId` TEXT NOT NULL, `lastSeen` INTEGER NOT NULL, `userProfile` BLOB NOT NULL, `contentId` TEXT NOT NULL)";

  /**
   * COLLATE NOCASE makes name matching ignore letter case; validation compares against this exact
   * SQL, so the existing table must have been created the same way.
   */
  private static final String PHONE_BOOK_FTS = "CREATE VIRTUAL TABLE IF NOT EXISTS `phone_book_contact` USING FTS4(`name` TEXT NOT NULL COLLATE NOCASE, `phoneNumber` TEXT NOT NULL, `contentId` TEXT NOT NULL)";

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 4; RoomOpenHelper compares the hash stored in room_master_table with
    // IDENTITY_HASH, passed as both the current and the legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CONTACTS_FTS);
        _db.execSQL(PHONE_BOOK_FTS);
        _db.execSQL("CREATE TABLE IF NOT EXISTS `parcelized_data` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `expiresTimestamp` INTEGER, `data` BLOB NOT NULL, `contentId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`messageId` TEXT NOT NULL, `sortDate` INTEGER NOT NULL, `date` INTEGER NOT NULL, `peer` TEXT NOT NULL, `dialogId` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, `serverTimestamp` TEXT NOT NULL, `statusChanged` TEXT NOT NULL, `status` INTEGER NOT NULL, `encrypted` INTEGER NOT NULL, `securityFlags` TEXT NOT NULL, `dataMIME` TEXT NOT NULL, `dataContent` BLOB NOT NULL, `bodyLength` INTEGER NOT NULL, `inReplyTo` TEXT NOT NULL, `contentId` TEXT NOT NULL, PRIMARY KEY(`messageId`))");
        // Row 42 of room_master_table stores the identity hash; RoomOpenHelper reads it on later
        // opens to decide whether the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called for a destructive migration; after the four tables go, registered callbacks are
        // told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `contact_list_response`");
        _db.execSQL("DROP TABLE IF EXISTS `phone_book_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `parcelized_data`");
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        // mCallbacks is null when no callbacks were added to the builder, so every loop over it
        // checks first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker starts, because the tracker sets
        // itself up on this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before migrations run, so a migration can change the
        // FTS and content tables without them firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Tables are checked in order; the first mismatch returns false with the expected and
        // found layouts, which fails the open, and later tables are not checked.
        final HashSet<String> _columnsContacts = new HashSet<String>(7);
        for (String _c : new String[] {"userId", "name", "phoneNumber", "jId", "lastSeen", "userProfile", "contentId"}) {
          _columnsContacts.add(_c);
        }
        final FtsTableInfo _infoContacts = new FtsTableInfo("contact_list_response", _columnsContacts, CONTACTS_FTS);
        final FtsTableInfo _existingContacts = FtsTableInfo.read(_db, "contact_list_response");
        // FtsTableInfo equality compares table name, column set and the FTS options parsed from
        // the create SQL.
        if (!_infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contact_list_response(com.obmera.medachat.http.service.bean.ContactListResponse).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        final HashSet<String> _columnsPhoneBook = new HashSet<String>(3);
        _columnsPhoneBook.add("name");
        _columnsPhoneBook.add("phoneNumber");
        _columnsPhoneBook.add("contentId");
        final FtsTableInfo _infoPhoneBook = new FtsTableInfo("phone_book_contact", _columnsPhoneBook, PHONE_BOOK_FTS);
        final FtsTableInfo _existingPhoneBook = FtsTableInfo.read(_db, "phone_book_contact");
        if (!_infoPhoneBook.equals(_existingPhoneBook)) {
          return new RoomOpenHelper.ValidationResult(false, "phone_book_contact(com.obmera.medachat.model.PhoneBookContact).\n"
                  + " Expected:\n" + _infoPhoneBook + "\n"
                  + " Found:\n" + _existingPhoneBook);
        }
        final HashMap<String, TableInfo.Column> _columnsParcelized = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, type affinity, not-null flag, position in the primary key (1
        // for the only key column, 0 for none) and default value.
        _columnsParcelized.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParcelized.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // expiresTimestamp is the one nullable column here, matching the Long? property of
        // Parcelized.
        _columnsParcelized.put("expiresTimestamp", new TableInfo.Column("expiresTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParcelized.put("data", new TableInfo.Column("data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParcelized.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoParcelized = new TableInfo("parcelized_data", _columnsParcelized, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingParcelized = TableInfo.read(_db, "parcelized_data");
        if (! _infoParcelized.equals(_existingParcelized)) {
          return new RoomOpenHelper.ValidationResult(false, "parcelized_data(com.obmera.medachat.model.messaging.Parcelized).\n"
                  + " Expected:\n" + _infoParcelized + "\n"
                  + " Found:\n" + _existingParcelized);
        }
        // 17 entries: messageId as key, 7 INTEGER columns, 8 TEXT columns and dataContent as BLOB,
        // matching the CREATE TABLE in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(17);
        _columnsMessage.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String _c : new String[] {"sortDate", "date", "dialogId", "direction", "status", "encrypted", "bodyLength"}) {
          _columnsMessage.put(_c, new TableInfo.Column(_c, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        for (String _c : new String[] {"peer", "timestamp", "serverTimestamp", "statusChanged", "securityFlags", "dataMIME", "inReplyTo", "contentId"}) {
          _columnsMessage.put(_c, new TableInfo.Column(_c, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        _columnsMessage.put("dataContent", new TableInfo.Column("dataContent", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingMessage = TableInfo.read(_db, "message");
        if (! _infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "message(com.obmera.medachat.model.messaging.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // configuration.name becomes the file name; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /** Stands where Room's processor writes the hash of the schema: it changes with the schema. */
  private static final String IDENTITY_HASH = "meda-db-4-" + Integer.toHexString((CONTACTS_FTS + PHONE_BOOK_FTS).hashCode());

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // FTS4 keeps its rows in a shadow table named table_content, and the tracker watches that
    // table instead, since triggers cannot be placed on a virtual table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(2);
    _shadowTablesMap.put("contact_list_response", "contact_list_response_content");
    _shadowTablesMap.put("phone_book_contact", "phone_book_contact_content");
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The four tables observers may watch; a write to any of them notifies queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact_list_response","phone_book_contact","parcelized_data","message");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since all four deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes run in one transaction, so a failure leaves all tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contact_list_response`");
      _db.execSQL("DELETE FROM `phone_book_contact`");
      _db.execSQL("DELETE FROM `parcelized_data`");
      _db.execSQL("DELETE FROM `message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run even when the deletes failed; VACUUM is skipped while a
      // caller's outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContactsDao contactsDao() {
    // Double-checked locking: the common path returns the cached DAO without locking, and the
    // recheck under the lock stops two threads from each building one.
    if (_contactsDao != null) {
      return _contactsDao;
    } else {
      synchronized(this) {
        if(_contactsDao == null) {
          _contactsDao = new ContactsDao_Impl(this);
        }
        return _contactsDao;
      }
    }
  }

  @Override
  public PhoneBookContactDao phoneBookContactDao() {
    if (_phoneBookContactDao != null) {
      return _phoneBookContactDao;
    } else {
      synchronized(this) {
        if(_phoneBookContactDao == null) {
          _phoneBookContactDao = new PhoneBookContactDao_Impl(this);
        }
        return _phoneBookContactDao;
      }
    }
  }

  @Override
  public ParcelizedDao parcelizedDao() {
    if (_parcelizedDao != null) {
      return _parcelizedDao;
    } else {
      synchronized(this) {
        if(_parcelizedDao == null) {
          _parcelizedDao = new ParcelizedDao_Impl(this);
        }
        return _parcelizedDao;
      }
    }
  }

  @Override
  public MessagingDao messagingDao() {
    if (_messagingDao != null) {
      return _messagingDao;
    } else {
      synchronized(this) {
        if(_messagingDao == null) {
          _messagingDao = new MessagingDao_Impl(this);
        }
        return _messagingDao;
      }
    }
  }
}
