/*
 * Stores and reads contact rows in the Room table contact_list_response on behalf of ContactsDao.
 * The constructor builds one insertion adapter and two reusable statements once, and the write
 * methods share them. Each write runs inside its own transaction, which is always ended in a
 * finally block. Reads either run at once on a cursor and map each row to a ContactListResponse,
 * or return paging factories that run the same name-ordered query page by page. Every reader looks
 * up the same eight columns by name and passes them to the ContactListResponse constructor in the
 * same order.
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
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obmera.medachat.http.service.bean.ContactListResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactsDao_Impl implements ContactsDao {
    // Every method uses this database for transactions, queries and statement pooling.
    private final RoomDatabase __db;

    // Writes whole ContactListResponse objects. It is built once and reused by every insert call.
    private final EntityInsertionAdapter<ContactListResponse> __insertionAdapterOfContactListResponse;

    // One compiled DELETE statement, taken with acquire and given back with release on each call
    // so it is not recompiled.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllRepos;

    // One compiled UPDATE statement for profile blobs, pooled in the same acquire/release way as
    // the delete statement.
    private final SharedSQLiteStatement __preparedStmtOfUpdateProfile;

    public ContactsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContactListResponse = new EntityInsertionAdapter<ContactListResponse>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns a rowid of 0 into NULL, so SQLite picks a fresh rowid. For
                // example, a new object with rowid 0 gets the next free id, while one with rowid
                // 12 overwrites row 12 because of OR REPLACE.
                return "INSERT OR REPLACE INTO `contact_list_response` (`rowid`,`userId`,`name`,`phoneNumber`,`jId`,`lastSeen`,`userProfile`,`contentId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            // Placeholder positions 1 to 8 must follow the column order in the INSERT text.
            // Changing one without the other would store values in the wrong columns.
            public void bind(SupportSQLiteStatement stmt, ContactListResponse value) {
                stmt.bindLong(1, value.getRowid());
                // Null strings go through bindNull rather than bindString, because Android's
                // bindString rejects null.
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getPhoneNumber() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPhoneNumber());
                }
                if (value.getJId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getJId());
                }
                // rowid and lastSeen are bound as longs with no null branch, so they are never
                // stored as NULL by this adapter.
                stmt.bindLong(6, value.getLastSeen());
                if (value.getUserProfile() == null) {
                    stmt.bindNull(7);
                } else {
                    // The profile image is stored as raw bytes in a blob column.
                    stmt.bindBlob(7, value.getUserProfile());
                }
                if (value.getContentId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getContentId());
                }
            }
        };
        this.__preparedStmtOfDeleteAllRepos = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "DELETE FROM contact_list_response";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateProfile = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "UPDATE contact_list_response SET userProfile = ? WHERE jId=?";
                return _query;
            }
        };
    }

    // The whole list goes in one transaction. If any row fails, every row from this call is rolled
    // back, so callers never see a partial batch. An empty list just commits nothing.
    public void insert(List<ContactListResponse> contacts) {
        // Throws if called from inside a coroutine-suspending transaction, which this blocking
        // call cannot join.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfContactListResponse.insert(contacts);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void deleteAllRepos() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released only after endTransaction.
        // Because both steps are in the finally block, the pool gets it back even when the delete
        // throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllRepos.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllRepos.release(_stmt);
        }
    }

    // Replaces the profile blob of every row whose jId equals the given id. A null profilePic
    // clears the column. A null jId matches no rows, because in SQL jId = NULL is never true.
    public void updateProfile(String jId, byte[] profilePic) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateProfile.acquire();
        // Position 1 is the SET value and position 2 the WHERE value, matching the order of the ?
        // marks in the UPDATE text.
        if (profilePic == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindBlob(1, profilePic);
        }
        if (jId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, jId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateProfile.release(_stmt);
        }
    }

    // Returns a lazy paging source over all contacts sorted by name. No SQL runs here. Pages are
    // loaded later with LIMIT/OFFSET on the shared statement.
    public DataSource.Factory<Integer, ContactListResponse> getContacts() {
        // rowid is named explicitly because SELECT * leaves it out. Without it,
        // getColumnIndexOrThrow for "rowid" below would fail.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT rowid, * FROM contact_list_response ORDER BY name ASC", 0);
        return new DataSource.Factory<Integer, ContactListResponse>() {
            public LimitOffsetDataSource<ContactListResponse> create() {
                // Each data source the factory creates reuses this one query object. The
                // table-name array tells Room to invalidate the source when contact_list_response
                // changes, so the list reloads after insert, delete or update.
                return new LimitOffsetDataSource<ContactListResponse>(ContactsDao_Impl.this.__db, _statement, false, new String[]{"contact_list_response"}) {
                    protected List<ContactListResponse> convertRows(Cursor cursor) {
                        // Indices are found by column name, not position, so the query's column
                        // order does not matter. A missing column throws instead of reading wrong
                        // data.
                        int _cursorIndexOfRowid = CursorUtil.getColumnIndexOrThrow(cursor, "rowid");
                        int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                        int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                        int _cursorIndexOfJId = CursorUtil.getColumnIndexOrThrow(cursor, "jId");
                        int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(cursor, "lastSeen");
                        int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(cursor, "userProfile");
                        int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
                        // Sizes the list to the page's row count so it does not grow while
                        // filling.
                        List<ContactListResponse> _result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            ContactListResponse _item = new ContactListResponse(cursor.getLong(_cursorIndexOfRowid), cursor.getString(_cursorIndexOfUserId), cursor.getString(_cursorIndexOfName), cursor.getString(_cursorIndexOfPhoneNumber), cursor.getString(_cursorIndexOfJId), cursor.getLong(_cursorIndexOfLastSeen), cursor.getBlob(_cursorIndexOfUserProfile), cursor.getString(_cursorIndexOfContentId));
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    // Runs at once on the calling thread and returns the first row with this jId, or null when
    // none matches. The cursor and pooled query are released in finally even if mapping throws.
    public ContactListResponse getContact(String jId) {
        ContactListResponse _result;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT rowid, * FROM contact_list_response WHERE jId=? ", 1);
        // The query has no ORDER BY. If several rows share a jId, which one comes first is up to
        // SQLite.
        if (jId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, jId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfRowid = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
            int _cursorIndexOfJId = CursorUtil.getColumnIndexOrThrow(_cursor, "jId");
            int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeen");
            int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
            int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            // moveToFirst is false for an empty result, which leads to the null return below.
            if (_cursor.moveToFirst()) {
                _result = new ContactListResponse(_cursor.getLong(_cursorIndexOfRowid), _cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfPhoneNumber), _cursor.getString(_cursorIndexOfJId), _cursor.getLong(_cursorIndexOfLastSeen), _cursor.getBlob(_cursorIndexOfUserProfile), _cursor.getString(_cursorIndexOfContentId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Paged search over contacts whose name MATCHes the text, sorted by name. The text is bound as
    // a parameter, not spliced into the SQL, so it reaches MATCH exactly as given. A null query
    // binds NULL.
    public DataSource.Factory<Integer, ContactListResponse> findContacts(String query) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT rowid,* FROM contact_list_response WHERE contact_list_response.name MATCH ?  ORDER BY name ASC", 1);
        if (query == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, query);
        }
        return new DataSource.Factory<Integer, ContactListResponse>() {
            public LimitOffsetDataSource<ContactListResponse> create() {
                // This source is invalidated on the same table as getContacts, so search results
                // refresh after writes.
                return new LimitOffsetDataSource<ContactListResponse>(ContactsDao_Impl.this.__db, _statement, false, new String[]{"contact_list_response"}) {
                    protected List<ContactListResponse> convertRows(Cursor cursor) {
                        int _cursorIndexOfRowid = CursorUtil.getColumnIndexOrThrow(cursor, "rowid");
                        int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                        int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                        int _cursorIndexOfJId = CursorUtil.getColumnIndexOrThrow(cursor, "jId");
                        int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(cursor, "lastSeen");
                        int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(cursor, "userProfile");
                        int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
                        List<ContactListResponse> _result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            ContactListResponse _item = new ContactListResponse(cursor.getLong(_cursorIndexOfRowid), cursor.getString(_cursorIndexOfUserId), cursor.getString(_cursorIndexOfName), cursor.getString(_cursorIndexOfPhoneNumber), cursor.getString(_cursorIndexOfJId), cursor.getLong(_cursorIndexOfLastSeen), cursor.getBlob(_cursorIndexOfUserProfile), cursor.getString(_cursorIndexOfContentId));
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    // Reads the whole table at once, sorted by name, into one list. An empty table gives an empty
    // list, never null.
    public List<ContactListResponse> getContactsList() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT rowid,* FROM contact_list_response ORDER BY name ASC", 0);
        this.__db.assertNotSuspendingTransaction();
        // The last argument to query is null, so it runs with no cancellation signal.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfRowid = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
            int _cursorIndexOfJId = CursorUtil.getColumnIndexOrThrow(_cursor, "jId");
            int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeen");
            int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
            int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            List<ContactListResponse> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ContactListResponse _item = new ContactListResponse(_cursor.getLong(_cursorIndexOfRowid), _cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfPhoneNumber), _cursor.getString(_cursorIndexOfJId), _cursor.getLong(_cursorIndexOfLastSeen), _cursor.getBlob(_cursorIndexOfUserProfile), _cursor.getString(_cursorIndexOfContentId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
