/*
 * Stores and reads Message rows in the `message` table through a Room database: the constructor
 * builds one insert, one delete and one update adapter plus a reusable "delete everything"
 * statement, and each write method runs one of them inside its own transaction. Reads come in two
 * forms: getMessage and getMessagesList run a query at once and copy each row into a new Message,
 * and the factory methods hand back paged sources that run their query lazily, one page at a time.
 * Every read maps the same 17 columns, looked up by name, to the 17 Message constructor arguments
 * in one fixed order. Every entry point calls assertNotSuspendingTransaction before touching the
 * database.
 */
package com.obmera.medachat.db;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obmera.medachat.model.messaging.Message;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MessagingDao_Impl implements MessagingDao {
  /**
   * Database that every adapter and query runs against, and whose beginTransaction/endTransaction
   * pair wraps each write below.
   */
  private final RoomDatabase __db;

  /**
   * Inserts a whole Message, binding its 17 fields in the column order of its INSERT statement;
   * used by all three add overloads.
   */
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  /**
   * Deletes the row whose messageId equals the given item's messageId; the item's other fields are
   * not read.
   */
  private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

  /**
   * Overwrites every column of the row matched by the item's messageId; used only by update.
   */
  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  /**
   * Compiled "delete all rows" statement, acquired and released around each deleteAllRepos call so
   * it can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRepos;

  /**
   * Only builds the adapters and the shared statement, passing each the database; no SQL runs
   * until one of the DAO methods is called.
   */
  public MessagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder n in the INSERT receives the nth listed column, so the bind calls below must
    // stay in the same order as the column list.
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a second row with a unique key already in
        // use, throw from this statement; the enclosing add call then skips
        // setTransactionSuccessful and the insert is rolled back.
        return "INSERT OR ABORT INTO `message` (`messageId`,`sortDate`,`date`,`peer`,`dialogId`,`direction`,`timestamp`,`serverTimestamp`,`statusChanged`,`status`,`encrypted`,`securityFlags`,`dataMIME`,`dataContent`,`bodyLength`,`inReplyTo`,`contentId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Object-typed getters are checked for null and bound as SQL NULL, because the bindString
      // and bindBlob calls take non-null values; primitive getters are always bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
        // sortDate and date are bound with bindLong, so their full long range is stored;
        // getMessagesList and the paged queries order by sortDate.
        stmt.bindLong(2, value.getSortDate());
        stmt.bindLong(3, value.getDate());
        if (value.getPeer() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPeer());
        }
        stmt.bindLong(5, value.getDialogId());
        stmt.bindLong(6, value.getDirection());
        if (value.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTimestamp());
        }
        if (value.getServerTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getServerTimestamp());
        }
        if (value.getStatusChanged() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatusChanged());
        }
        stmt.bindLong(10, value.getStatus());
        // SQLite has no boolean type, so encrypted is stored as the integer 1 for true and 0 for
        // false; every read path turns it back with "!= 0".
        final int _tmp;
        _tmp = value.getEncrypted() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getSecurityFlags() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSecurityFlags());
        }
        if (value.getDataMIME() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDataMIME());
        }
        if (value.getDataContent() == null) {
          stmt.bindNull(14);
        } else {
          // Message content is written as raw bytes in a BLOB column, not as text, so no character
          // encoding is applied to it.
          stmt.bindBlob(14, value.getDataContent());
        }
        stmt.bindLong(15, value.getBodyLength());
        if (value.getInReplyTo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getInReplyTo());
        }
        if (value.getContentId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getContentId());
        }
      }
    };
    // Deletion binds only placeholder 1; if getMessageId() is null the WHERE clause becomes
    // "messageId = NULL", which SQL never treats as true, so no row is deleted.
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `message` WHERE `messageId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
      }
    };
    // Same 17 fields as the insert, in the same order, plus an 18th placeholder for the WHERE
    // clause.
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // The row is located by the messageId of the item passed in, not by any earlier value, so
        // changing an item's id and calling update leaves the row with the old id untouched and
        // matches a row with the new id instead, if one exists.
        return "UPDATE OR ABORT `message` SET `messageId` = ?,`sortDate` = ?,`date` = ?,`peer` = ?,`dialogId` = ?,`direction` = ?,`timestamp` = ?,`serverTimestamp` = ?,`statusChanged` = ?,`status` = ?,`encrypted` = ?,`securityFlags` = ?,`dataMIME` = ?,`dataContent` = ?,`bodyLength` = ?,`inReplyTo` = ?,`contentId` = ? WHERE `messageId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
        stmt.bindLong(2, value.getSortDate());
        stmt.bindLong(3, value.getDate());
        if (value.getPeer() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPeer());
        }
        stmt.bindLong(5, value.getDialogId());
        stmt.bindLong(6, value.getDirection());
        if (value.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTimestamp());
        }
        if (value.getServerTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getServerTimestamp());
        }
        if (value.getStatusChanged() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatusChanged());
        }
        stmt.bindLong(10, value.getStatus());
        final int _tmp;
        _tmp = value.getEncrypted() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getSecurityFlags() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSecurityFlags());
        }
        if (value.getDataMIME() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDataMIME());
        }
        if (value.getDataContent() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getDataContent());
        }
        stmt.bindLong(15, value.getBodyLength());
        if (value.getInReplyTo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getInReplyTo());
        }
        if (value.getContentId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getContentId());
        }
        // Placeholder 18 repeats the messageId from placeholder 1, so the SET on messageId always
        // writes the value the WHERE clause already matched and an update never renames a row.
        if (value.getMessageId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getMessageId());
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and hands the same statement back on later
    // acquire calls while it is not in use, so each acquire must be paired with release.
    this.__preparedStmtOfDeleteAllRepos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM message";
        return _query;
      }
    };
  }

  /**
   * Removes every row of the message table in one transaction; the table itself and its schema
   * stay in place.
   */
  @Override
  public void deleteAllRepos() {
    // Called before acquiring the statement and opening the transaction, so a call from inside a
    // suspending transaction fails without holding anything that would need releasing.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRepos.acquire();
    __db.beginTransaction();
    try {
      // The row count returned by executeUpdateDelete is discarded, so callers cannot tell how
      // many messages were removed; an empty table simply deletes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached and otherwise rolls
      // back; the statement is released after it on both paths, so an exception still returns it
      // for reuse.
      __db.endTransaction();
      __preparedStmtOfDeleteAllRepos.release(_stmt);
    }
  }

  /**
   * Returns the first row whose messageId equals id, mapped to a Message, or null when no row
   * matches.
   */
  @Override
  public Message getMessage(String id) {
    final String _sql = "SELECT * FROM message WHERE messageId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL; "messageId=NULL" is never true, so getMessage(null) always
    // returns null rather than finding rows with a null id.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query at once on the calling thread; the cursor is fully read and closed before
    // this method returns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name lets SELECT * return them in any table order;
      // getColumnIndexOrThrow throws if a column is missing, for example when the table lacks a
      // column this mapping expects.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfSortDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sortDate");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfPeer = CursorUtil.getColumnIndexOrThrow(_cursor, "peer");
      final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogId");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfServerTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTimestamp");
      final int _cursorIndexOfStatusChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "statusChanged");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted");
      final int _cursorIndexOfSecurityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "securityFlags");
      final int _cursorIndexOfDataMIME = CursorUtil.getColumnIndexOrThrow(_cursor, "dataMIME");
      final int _cursorIndexOfDataContent = CursorUtil.getColumnIndexOrThrow(_cursor, "dataContent");
      final int _cursorIndexOfBodyLength = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyLength");
      final int _cursorIndexOfInReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "inReplyTo");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final Message _result;
      // moveToFirst is false for an empty result, which leads to the null return below; when more
      // than one row matches, only the first is read.
      if(_cursor.moveToFirst()) {
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final long _tmpSortDate;
        _tmpSortDate = _cursor.getLong(_cursorIndexOfSortDate);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpPeer;
        _tmpPeer = _cursor.getString(_cursorIndexOfPeer);
        final int _tmpDialogId;
        // dialogId and direction are read with getInt although they are written with bindLong, so
        // a stored value is only returned unchanged when it fits in an int.
        _tmpDialogId = _cursor.getInt(_cursorIndexOfDialogId);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        final String _tmpTimestamp;
        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        final String _tmpServerTimestamp;
        _tmpServerTimestamp = _cursor.getString(_cursorIndexOfServerTimestamp);
        final String _tmpStatusChanged;
        _tmpStatusChanged = _cursor.getString(_cursorIndexOfStatusChanged);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final boolean _tmpEncrypted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
        // Any non-zero integer counts as true, so a stored 1 or 2 both read as encrypted, and only
        // 0 reads as false.
        _tmpEncrypted = _tmp != 0;
        final String _tmpSecurityFlags;
        _tmpSecurityFlags = _cursor.getString(_cursorIndexOfSecurityFlags);
        final String _tmpDataMIME;
        _tmpDataMIME = _cursor.getString(_cursorIndexOfDataMIME);
        final byte[] _tmpDataContent;
        // getBlob returns the stored bytes, or null when the column is NULL, so an item inserted
        // with null content reads back with null content.
        _tmpDataContent = _cursor.getBlob(_cursorIndexOfDataContent);
        final int _tmpBodyLength;
        _tmpBodyLength = _cursor.getInt(_cursorIndexOfBodyLength);
        final String _tmpInReplyTo;
        _tmpInReplyTo = _cursor.getString(_cursorIndexOfInReplyTo);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result = new Message(_tmpMessageId,_tmpSortDate,_tmpDate,_tmpPeer,_tmpDialogId,_tmpDirection,_tmpTimestamp,_tmpServerTimestamp,_tmpStatusChanged,_tmpStatus,_tmpEncrypted,_tmpSecurityFlags,_tmpDataMIME,_tmpDataContent,_tmpBodyLength,_tmpInReplyTo,_tmpContentId);
      } else {
        // No matching row is reported as null, not as an exception, so callers must check the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, so both happen even if a
      // column lookup or read throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a factory for paged lists of every message in ascending sortDate order; no query runs
   * until a data source from it loads a page.
   */
  @Override
  public DataSource.Factory<Integer, Message> getMessages() {
    final String _sql = "SELECT * FROM message ORDER BY sortDate ASC";
    // The query object is created once here and captured by every data source the factory creates;
    // it has no arguments, so nothing needs rebinding between sources.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Message>() {
      @Override
      public LimitOffsetDataSource<Message> create() {
        // LimitOffsetDataSource loads pages by adding LIMIT and OFFSET to this query and watches
        // the "message" table, so any write through this DAO invalidates the source and the paging
        // layer asks the factory for a new one.
        return new LimitOffsetDataSource<Message>(__db, _statement, false, "message") {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
            final int _cursorIndexOfSortDate = CursorUtil.getColumnIndexOrThrow(cursor, "sortDate");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfPeer = CursorUtil.getColumnIndexOrThrow(cursor, "peer");
            final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(cursor, "dialogId");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "direction");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int _cursorIndexOfServerTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "serverTimestamp");
            final int _cursorIndexOfStatusChanged = CursorUtil.getColumnIndexOrThrow(cursor, "statusChanged");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(cursor, "encrypted");
            final int _cursorIndexOfSecurityFlags = CursorUtil.getColumnIndexOrThrow(cursor, "securityFlags");
            final int _cursorIndexOfDataMIME = CursorUtil.getColumnIndexOrThrow(cursor, "dataMIME");
            final int _cursorIndexOfDataContent = CursorUtil.getColumnIndexOrThrow(cursor, "dataContent");
            final int _cursorIndexOfBodyLength = CursorUtil.getColumnIndexOrThrow(cursor, "bodyLength");
            final int _cursorIndexOfInReplyTo = CursorUtil.getColumnIndexOrThrow(cursor, "inReplyTo");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            // The cursor passed in holds one page, so getCount gives the exact list size and the
            // list never has to grow.
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            // Each row becomes a new Message built from the 17 column values, in the constructor's
            // argument order, and rows keep the cursor's sortDate order.
            while(cursor.moveToNext()) {
              final Message _item;
              final String _tmpMessageId;
              _tmpMessageId = cursor.getString(_cursorIndexOfMessageId);
              final long _tmpSortDate;
              _tmpSortDate = cursor.getLong(_cursorIndexOfSortDate);
              final long _tmpDate;
              _tmpDate = cursor.getLong(_cursorIndexOfDate);
              final String _tmpPeer;
              _tmpPeer = cursor.getString(_cursorIndexOfPeer);
              final int _tmpDialogId;
              _tmpDialogId = cursor.getInt(_cursorIndexOfDialogId);
              final int _tmpDirection;
              _tmpDirection = cursor.getInt(_cursorIndexOfDirection);
              final String _tmpTimestamp;
              _tmpTimestamp = cursor.getString(_cursorIndexOfTimestamp);
              final String _tmpServerTimestamp;
              _tmpServerTimestamp = cursor.getString(_cursorIndexOfServerTimestamp);
              final String _tmpStatusChanged;
              _tmpStatusChanged = cursor.getString(_cursorIndexOfStatusChanged);
              final int _tmpStatus;
              _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
              final boolean _tmpEncrypted;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfEncrypted);
              _tmpEncrypted = _tmp != 0;
              final String _tmpSecurityFlags;
              _tmpSecurityFlags = cursor.getString(_cursorIndexOfSecurityFlags);
              final String _tmpDataMIME;
              _tmpDataMIME = cursor.getString(_cursorIndexOfDataMIME);
              final byte[] _tmpDataContent;
              _tmpDataContent = cursor.getBlob(_cursorIndexOfDataContent);
              final int _tmpBodyLength;
              _tmpBodyLength = cursor.getInt(_cursorIndexOfBodyLength);
              final String _tmpInReplyTo;
              _tmpInReplyTo = cursor.getString(_cursorIndexOfInReplyTo);
              final String _tmpContentId;
              _tmpContentId = cursor.getString(_cursorIndexOfContentId);
              _item = new Message(_tmpMessageId,_tmpSortDate,_tmpDate,_tmpPeer,_tmpDialogId,_tmpDirection,_tmpTimestamp,_tmpServerTimestamp,_tmpStatusChanged,_tmpStatus,_tmpEncrypted,_tmpSecurityFlags,_tmpDataMIME,_tmpDataContent,_tmpBodyLength,_tmpInReplyTo,_tmpContentId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Same query, column mapping and paging as getMessages: all messages in ascending sortDate
   * order, loaded page by page.
   */
  @Override
  public DataSource.Factory<Integer, Message> getMessagesDataSource() {
    final String _sql = "SELECT * FROM message ORDER BY sortDate ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Message>() {
      @Override
      public LimitOffsetDataSource<Message> create() {
        // Registers the same "message" table for invalidation, so inserts, updates and deletes
        // through this DAO make current sources from this factory invalid too.
        return new LimitOffsetDataSource<Message>(__db, _statement, false, "message") {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
            final int _cursorIndexOfSortDate = CursorUtil.getColumnIndexOrThrow(cursor, "sortDate");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfPeer = CursorUtil.getColumnIndexOrThrow(cursor, "peer");
            final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(cursor, "dialogId");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "direction");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int _cursorIndexOfServerTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "serverTimestamp");
            final int _cursorIndexOfStatusChanged = CursorUtil.getColumnIndexOrThrow(cursor, "statusChanged");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(cursor, "encrypted");
            final int _cursorIndexOfSecurityFlags = CursorUtil.getColumnIndexOrThrow(cursor, "securityFlags");
            final int _cursorIndexOfDataMIME = CursorUtil.getColumnIndexOrThrow(cursor, "dataMIME");
            final int _cursorIndexOfDataContent = CursorUtil.getColumnIndexOrThrow(cursor, "dataContent");
            final int _cursorIndexOfBodyLength = CursorUtil.getColumnIndexOrThrow(cursor, "bodyLength");
            final int _cursorIndexOfInReplyTo = CursorUtil.getColumnIndexOrThrow(cursor, "inReplyTo");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            // Sized from the current page's row count, as in getMessages, so a page of 20 rows
            // gets a list with room for exactly 20 entries.
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Message _item;
              final String _tmpMessageId;
              _tmpMessageId = cursor.getString(_cursorIndexOfMessageId);
              final long _tmpSortDate;
              _tmpSortDate = cursor.getLong(_cursorIndexOfSortDate);
              final long _tmpDate;
              _tmpDate = cursor.getLong(_cursorIndexOfDate);
              final String _tmpPeer;
              _tmpPeer = cursor.getString(_cursorIndexOfPeer);
              final int _tmpDialogId;
              _tmpDialogId = cursor.getInt(_cursorIndexOfDialogId);
              final int _tmpDirection;
              _tmpDirection = cursor.getInt(_cursorIndexOfDirection);
              final String _tmpTimestamp;
              _tmpTimestamp = cursor.getString(_cursorIndexOfTimestamp);
              final String _tmpServerTimestamp;
              _tmpServerTimestamp = cursor.getString(_cursorIndexOfServerTimestamp);
              final String _tmpStatusChanged;
              _tmpStatusChanged = cursor.getString(_cursorIndexOfStatusChanged);
              final int _tmpStatus;
              _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
              final boolean _tmpEncrypted;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfEncrypted);
              _tmpEncrypted = _tmp != 0;
              final String _tmpSecurityFlags;
              _tmpSecurityFlags = cursor.getString(_cursorIndexOfSecurityFlags);
              final String _tmpDataMIME;
              _tmpDataMIME = cursor.getString(_cursorIndexOfDataMIME);
              final byte[] _tmpDataContent;
              _tmpDataContent = cursor.getBlob(_cursorIndexOfDataContent);
              final int _tmpBodyLength;
              _tmpBodyLength = cursor.getInt(_cursorIndexOfBodyLength);
              final String _tmpInReplyTo;
              _tmpInReplyTo = cursor.getString(_cursorIndexOfInReplyTo);
              final String _tmpContentId;
              _tmpContentId = cursor.getString(_cursorIndexOfContentId);
              _item = new Message(_tmpMessageId,_tmpSortDate,_tmpDate,_tmpPeer,_tmpDialogId,_tmpDirection,_tmpTimestamp,_tmpServerTimestamp,_tmpStatusChanged,_tmpStatus,_tmpEncrypted,_tmpSecurityFlags,_tmpDataMIME,_tmpDataContent,_tmpBodyLength,_tmpInReplyTo,_tmpContentId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Loads every message at once, ascending by sortDate, into a new list; an empty table yields an
   * empty list, never null.
   */
  @Override
  public List<Message> getMessagesList() {
    final String _sql = "SELECT * FROM message ORDER BY sortDate ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This query runs on the calling thread and reads every row before returning, so the whole
    // table is held in memory at once.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfSortDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sortDate");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfPeer = CursorUtil.getColumnIndexOrThrow(_cursor, "peer");
      final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogId");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfServerTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTimestamp");
      final int _cursorIndexOfStatusChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "statusChanged");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted");
      final int _cursorIndexOfSecurityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "securityFlags");
      final int _cursorIndexOfDataMIME = CursorUtil.getColumnIndexOrThrow(_cursor, "dataMIME");
      final int _cursorIndexOfDataContent = CursorUtil.getColumnIndexOrThrow(_cursor, "dataContent");
      final int _cursorIndexOfBodyLength = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyLength");
      final int _cursorIndexOfInReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "inReplyTo");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      // getCount here is the size of the whole table, for example 500 stored messages give a list
      // sized for 500 entries.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final long _tmpSortDate;
        _tmpSortDate = _cursor.getLong(_cursorIndexOfSortDate);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpPeer;
        _tmpPeer = _cursor.getString(_cursorIndexOfPeer);
        final int _tmpDialogId;
        _tmpDialogId = _cursor.getInt(_cursorIndexOfDialogId);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        final String _tmpTimestamp;
        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        final String _tmpServerTimestamp;
        _tmpServerTimestamp = _cursor.getString(_cursorIndexOfServerTimestamp);
        final String _tmpStatusChanged;
        _tmpStatusChanged = _cursor.getString(_cursorIndexOfStatusChanged);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final boolean _tmpEncrypted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
        _tmpEncrypted = _tmp != 0;
        final String _tmpSecurityFlags;
        _tmpSecurityFlags = _cursor.getString(_cursorIndexOfSecurityFlags);
        final String _tmpDataMIME;
        _tmpDataMIME = _cursor.getString(_cursorIndexOfDataMIME);
        final byte[] _tmpDataContent;
        _tmpDataContent = _cursor.getBlob(_cursorIndexOfDataContent);
        final int _tmpBodyLength;
        _tmpBodyLength = _cursor.getInt(_cursorIndexOfBodyLength);
        final String _tmpInReplyTo;
        _tmpInReplyTo = _cursor.getString(_cursorIndexOfInReplyTo);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _item = new Message(_tmpMessageId,_tmpSortDate,_tmpDate,_tmpPeer,_tmpDialogId,_tmpDirection,_tmpTimestamp,_tmpServerTimestamp,_tmpStatusChanged,_tmpStatus,_tmpEncrypted,_tmpSecurityFlags,_tmpDataMIME,_tmpDataContent,_tmpBodyLength,_tmpInReplyTo,_tmpContentId);
        _result.add(_item);
      }
      // The list is complete before the finally block closes the cursor, so no Message depends on
      // the cursor staying open.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a paged factory limited to rows whose peer column equals peer, ascending by sortDate.
   */
  @Override
  public DataSource.Factory<Integer, Message> getPeerMessages(String peer) {
    final String _sql = "SELECT * FROM message WHERE `peer`=? ORDER BY sortDate ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The peer argument is bound once, here, into the shared query object, so every data source
    // the factory creates filters on the same peer; a null peer matches no rows because
    // "peer=NULL" is never true.
    if (peer == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, peer);
    }
    return new DataSource.Factory<Integer, Message>() {
      @Override
      public LimitOffsetDataSource<Message> create() {
        // Pages are cut by LIMIT and OFFSET after the peer filter and ordering, so offsets count
        // only that peer's messages.
        return new LimitOffsetDataSource<Message>(__db, _statement, false, "message") {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
            final int _cursorIndexOfSortDate = CursorUtil.getColumnIndexOrThrow(cursor, "sortDate");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfPeer = CursorUtil.getColumnIndexOrThrow(cursor, "peer");
            final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(cursor, "dialogId");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "direction");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int _cursorIndexOfServerTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "serverTimestamp");
            final int _cursorIndexOfStatusChanged = CursorUtil.getColumnIndexOrThrow(cursor, "statusChanged");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(cursor, "encrypted");
            final int _cursorIndexOfSecurityFlags = CursorUtil.getColumnIndexOrThrow(cursor, "securityFlags");
            final int _cursorIndexOfDataMIME = CursorUtil.getColumnIndexOrThrow(cursor, "dataMIME");
            final int _cursorIndexOfDataContent = CursorUtil.getColumnIndexOrThrow(cursor, "dataContent");
            final int _cursorIndexOfBodyLength = CursorUtil.getColumnIndexOrThrow(cursor, "bodyLength");
            final int _cursorIndexOfInReplyTo = CursorUtil.getColumnIndexOrThrow(cursor, "inReplyTo");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Message _item;
              final String _tmpMessageId;
              _tmpMessageId = cursor.getString(_cursorIndexOfMessageId);
              final long _tmpSortDate;
              _tmpSortDate = cursor.getLong(_cursorIndexOfSortDate);
              final long _tmpDate;
              _tmpDate = cursor.getLong(_cursorIndexOfDate);
              final String _tmpPeer;
              _tmpPeer = cursor.getString(_cursorIndexOfPeer);
              final int _tmpDialogId;
              _tmpDialogId = cursor.getInt(_cursorIndexOfDialogId);
              final int _tmpDirection;
              _tmpDirection = cursor.getInt(_cursorIndexOfDirection);
              final String _tmpTimestamp;
              _tmpTimestamp = cursor.getString(_cursorIndexOfTimestamp);
              final String _tmpServerTimestamp;
              _tmpServerTimestamp = cursor.getString(_cursorIndexOfServerTimestamp);
              final String _tmpStatusChanged;
              _tmpStatusChanged = cursor.getString(_cursorIndexOfStatusChanged);
              final int _tmpStatus;
              _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
              final boolean _tmpEncrypted;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfEncrypted);
              _tmpEncrypted = _tmp != 0;
              final String _tmpSecurityFlags;
              _tmpSecurityFlags = cursor.getString(_cursorIndexOfSecurityFlags);
              final String _tmpDataMIME;
              _tmpDataMIME = cursor.getString(_cursorIndexOfDataMIME);
              final byte[] _tmpDataContent;
              _tmpDataContent = cursor.getBlob(_cursorIndexOfDataContent);
              final int _tmpBodyLength;
              _tmpBodyLength = cursor.getInt(_cursorIndexOfBodyLength);
              final String _tmpInReplyTo;
              _tmpInReplyTo = cursor.getString(_cursorIndexOfInReplyTo);
              final String _tmpContentId;
              _tmpContentId = cursor.getString(_cursorIndexOfContentId);
              _item = new Message(_tmpMessageId,_tmpSortDate,_tmpDate,_tmpPeer,_tmpDialogId,_tmpDirection,_tmpTimestamp,_tmpServerTimestamp,_tmpStatusChanged,_tmpStatus,_tmpEncrypted,_tmpSecurityFlags,_tmpDataMIME,_tmpDataContent,_tmpBodyLength,_tmpInReplyTo,_tmpContentId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Deletes the row matching item's messageId inside its own transaction; a missing row is not an
   * error, it just deletes nothing.
   */
  @Override
  public void delete(Message item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item and runs the DELETE; its affected-row count is not passed back to
      // the caller.
      __deletionAdapterOfMessage.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row matching item's messageId; if no row matches, nothing changes
   * and no row is inserted.
   */
  @Override
  public void update(Message item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception from the UPDATE, such as an OR ABORT constraint failure, skips
      // setTransactionSuccessful, so endTransaction rolls the change back.
      __updateAdapterOfMessage.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one message; a constraint conflict throws from the insert and leaves the table
   * unchanged.
   */
  @Override
  public void add(Message item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert executes the INSERT OR ABORT statement bound with this item's 17 fields.
      __insertionAdapterOfMessage.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts every given message inside one transaction, so either all rows are added or none are.
   */
  @Override
  public void add(Message... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The items are inserted one after another; if the third of five fails, the first two are
      // rolled back with it because the transaction is never marked successful.
      __insertionAdapterOfMessage.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the batch insert, with the same all-or-nothing rule as the varargs overload.
   */
  @Override
  public void add(List<? extends Message> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty list inserts nothing but still opens and commits an empty transaction.
      __insertionAdapterOfMessage.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
