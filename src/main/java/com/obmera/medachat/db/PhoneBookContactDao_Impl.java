/*
 * Stores phone book contacts in the phone_book_contact table through Room and reads them back as
 * paged, name-sorted lists. Writes go through a shared insert adapter or a shared delete
 * statement, and each call runs in its own transaction on __db. Each reader binds its arguments
 * into one RoomSQLiteQuery and returns a factory. The sources from that factory page the query and
 * map every cursor row to a PhoneBookContact the same way. Because those sources watch the table,
 * writes made here invalidate loaded pages.
 */
package com.obmera.medachat.db;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obmera.medachat.model.PhoneBookContact;

import java.util.ArrayList;
import java.util.List;

public final class PhoneBookContactDao_Impl implements PhoneBookContactDao {
  private final RoomDatabase __db;

  /**
   * Builds and binds the upsert for one or many contacts. It is reused by both insert overloads.
   */
  private final EntityInsertionAdapter<PhoneBookContact> __insertionAdapterOfPhoneBookContact;

  /**
   * Compiled once and handed out through acquire/release, so repeated deleteAllRepos calls reuse
   * one statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRepos;

  public PhoneBookContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoneBookContact = new EntityInsertionAdapter<PhoneBookContact>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid to a new contact. A
        // nonzero id that already exists has its whole row replaced.
        return "INSERT OR REPLACE INTO `phone_book_contact` (`rowid`,`name`,`phoneNumber`,`contentId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoneBookContact value) {
        stmt.bindLong(1, value.getId());
        // Each text column is null-checked so that an absent value is stored as SQL NULL through
        // bindNull.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhoneNumber());
        }
        if (value.getContentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContentId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllRepos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM phone_book_contact";
        return _query;
      }
    };
  }

  @Override
  public void insert(PhoneBookContact contact) {
    __db.assertNotSuspendingTransaction();
    // The single insert still runs inside begin/setTransactionSuccessful/end, so a failure inside
    // the adapter rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhoneBookContact.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<PhoneBookContact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows share one transaction. If any row throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back the whole list.
      __insertionAdapterOfPhoneBookContact.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRepos() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRepos.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRepos.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, PhoneBookContact> getContacts() {
    // rowid is a hidden column that * does not return, so it is selected explicitly to fill the
    // contact's id.
    final String _sql = "SELECT rowid, * FROM phone_book_contact ORDER BY name ASC";
    // Acquired once per call and shared by every data source this factory creates. A source
    // rebuilt after invalidation reruns the same bound query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, PhoneBookContact>() {
      @Override
      public LimitOffsetDataSource<PhoneBookContact> create() {
        // Naming phone_book_contact makes the source observe that table, so any insert or delete
        // invalidates it and the pager asks the factory for a new one.
        return new LimitOffsetDataSource<PhoneBookContact>(__db, _statement, false, "phone_book_contact") {
          @Override
          protected List<PhoneBookContact> convertRows(Cursor cursor) {
            // Columns are found by name and throw if absent, so a schema change that drops one
            // fails loudly here.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "rowid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            final List<PhoneBookContact> _result = new ArrayList<PhoneBookContact>(cursor.getCount());
            while(cursor.moveToNext()) {
              final PhoneBookContact _item;
              final int _tmpId;
              _tmpId = cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpPhoneNumber;
              _tmpPhoneNumber = cursor.getString(_cursorIndexOfPhoneNumber);
              // The constructor takes only id, name and number, so contentId is read and set
              // afterwards.
              _item = new PhoneBookContact(_tmpId,_tmpName,_tmpPhoneNumber);
              final String _tmpContentId;
              _tmpContentId = cursor.getString(_cursorIndexOfContentId);
              _item.setContentId(_tmpContentId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, PhoneBookContact> getContacts(String filter) {
    // Matches a substring of the name, ignoring case, or a substring of the number with its spaces
    // removed. For example, a stored "555 1234" becomes "5551234", which the filter "5512"
    // matches.
    final String _sql = "SELECT rowid, * FROM phone_book_contact WHERE name  LIKE '%' || ?|| '%' COLLATE NOCASE OR REPLACE(phoneNumber, ' ', '')  LIKE '%' || ?|| '%' ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null filter makes both LIKE tests NULL, so no row matches.
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    return new DataSource.Factory<Integer, PhoneBookContact>() {
      @Override
      public LimitOffsetDataSource<PhoneBookContact> create() {
        return new LimitOffsetDataSource<PhoneBookContact>(__db, _statement, false, "phone_book_contact") {
          @Override
          protected List<PhoneBookContact> convertRows(Cursor cursor) {
            // Same row mapping as the unfiltered getContacts.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "rowid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            final List<PhoneBookContact> _result = new ArrayList<PhoneBookContact>(cursor.getCount());
            while(cursor.moveToNext()) {
              final PhoneBookContact _item;
              final int _tmpId;
              _tmpId = cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpPhoneNumber;
              _tmpPhoneNumber = cursor.getString(_cursorIndexOfPhoneNumber);
              _item = new PhoneBookContact(_tmpId,_tmpName,_tmpPhoneNumber);
              final String _tmpContentId;
              _tmpContentId = cursor.getString(_cursorIndexOfContentId);
              _item.setContentId(_tmpContentId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, PhoneBookContact> searchFor(String searchString) {
    // MATCH against the table name searches all its indexed columns, and it needs
    // phone_book_contact to be a full-text table.
    final String _sql = "SELECT rowid, * FROM phone_book_contact WHERE phone_book_contact MATCH ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    return new DataSource.Factory<Integer, PhoneBookContact>() {
      @Override
      public LimitOffsetDataSource<PhoneBookContact> create() {
        return new LimitOffsetDataSource<PhoneBookContact>(__db, _statement, false, "phone_book_contact") {
          @Override
          protected List<PhoneBookContact> convertRows(Cursor cursor) {
            // Same row mapping as getContacts.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "rowid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            final List<PhoneBookContact> _result = new ArrayList<PhoneBookContact>(cursor.getCount());
            while(cursor.moveToNext()) {
              final PhoneBookContact _item;
              final int _tmpId;
              _tmpId = cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpPhoneNumber;
              _tmpPhoneNumber = cursor.getString(_cursorIndexOfPhoneNumber);
              _item = new PhoneBookContact(_tmpId,_tmpName,_tmpPhoneNumber);
              final String _tmpContentId;
              _tmpContentId = cursor.getString(_cursorIndexOfContentId);
              _item.setContentId(_tmpContentId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
