/*
 * Room DAO for the parcelized_data table: inserts, updates and deletes Parcelized rows, purges
 * expired ones and reads one row by id. Insert and update share bindAll, so both write the five
 * columns in the same order, and update adds the old id as a sixth argument for its WHERE clause.
 * Every write runs inside its own transaction on the shared database and refuses to run inside a
 * suspending transaction. The purge statement is compiled once and borrowed per call through
 * acquire and release.
 */
package com.obmera.medachat.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obmera.medachat.model.messaging.Parcelized;

import java.util.List;

@SuppressWarnings("unchecked")
public final class ParcelizedDao_Impl implements ParcelizedDao {
  private final RoomDatabase __db;

  /**
   * Prepared statements for insert, delete and update, each bound to one Parcelized per row.
   */
  private final EntityInsertionAdapter<Parcelized> __insertionAdapterOfParcelized;

  private final EntityDeletionOrUpdateAdapter<Parcelized> __deletionAdapterOfParcelized;

  private final EntityDeletionOrUpdateAdapter<Parcelized> __updateAdapterOfParcelized;

  /**
   * Reused compiled statement; acquire and release must pair, as deleteExpiredParcelized does in
   * its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredParcelized;

  public ParcelizedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParcelized = new EntityInsertionAdapter<Parcelized>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate id throw a constraint exception; the add methods then never
        // reach setTransactionSuccessful, so the whole batch is rolled back.
        return "INSERT OR ABORT INTO `parcelized_data` (`id`,`timestamp`,`expiresTimestamp`,`data`,`contentId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Parcelized value) {
        bindAll(stmt, value);
      }
    };
    this.__deletionAdapterOfParcelized = new EntityDeletionOrUpdateAdapter<Parcelized>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `parcelized_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Parcelized value) {
        // Delete matches on the primary key alone, so the other fields of the given object do not
        // matter.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfParcelized = new EntityDeletionOrUpdateAdapter<Parcelized>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, id included, for the row whose id equals argument 6; when no row has
        // that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `parcelized_data` SET `id` = ?,`timestamp` = ?,`expiresTimestamp` = ?,`data` = ?,`contentId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Parcelized value) {
        bindAll(stmt, value);
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteExpiredParcelized = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows with no expiry are never purged, and the comparison is strict: a row expiring at
        // 1000 survives a call with 1000 and goes with 1001.
        final String _query = "DELETE FROM parcelized_data WHERE (expiresTimestamp IS NOT NULL) AND (expiresTimestamp < ?)";
        return _query;
      }
    };
  }

  /**
   * Binds positions 1 to 5 in the column order of both the INSERT and UPDATE statements; of the
   * entity's properties only expiresTimestamp is nullable, and it becomes SQL NULL.
   */
  private static void bindAll(SupportSQLiteStatement stmt, Parcelized value) {
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getId());
    }
    stmt.bindLong(2, value.getTimestamp());
    if (value.getExpiresTimestamp() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getExpiresTimestamp());
    }
    if (value.getData() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindBlob(4, value.getData());
    }
    if (value.getContentId() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getContentId());
    }
  }

  @Override
  public void add(final Parcelized... obj) {
    // The transaction makes a multi-object insert all or nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfParcelized.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final List<? extends Parcelized> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The cast only changes the static type; the adapter reads the list element by element.
      __insertionAdapterOfParcelized.insert((Iterable<Parcelized>) obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final Parcelized obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfParcelized.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Parcelized obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which this method does not pass on.
      __updateAdapterOfParcelized.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Parcelized obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfParcelized.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpiredParcelized(final long nowUtcMillis) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins and released in finally,
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredParcelized.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, nowUtcMillis);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpiredParcelized.release(_stmt);
    }
  }

  @Override
  public Parcelized getParcelized(final String id) {
    // id is the primary key, so at most one row matches; with no row the method returns null.
    final String _sql = "SELECT * FROM parcelized_data WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfExpiresTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresTimestamp");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final Parcelized _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final Long _tmpExpiresTimestamp;
        // getLong reads SQL NULL as 0, so without this check a row without expiry would come back
        // as expiring at time 0.
        if (_cursor.isNull(_cursorIndexOfExpiresTimestamp)) {
          _tmpExpiresTimestamp = null;
        } else {
          _tmpExpiresTimestamp = _cursor.getLong(_cursorIndexOfExpiresTimestamp);
        }
        final byte[] _tmpData = _cursor.getBlob(_cursorIndexOfData);
        final String _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result = new Parcelized(_tmpId,_tmpTimestamp,_tmpExpiresTimestamp,_tmpData,_tmpContentId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query returns both to their pools; release must come
      // after the last read.
      _cursor.close();
      _statement.release();
    }
  }
}
