/*
 * Content provider over a single SQLite table of chat messages. Queries read straight from the
 * table, may use a limit URI parameter and a _count pseudo-column, and register for changes on the
 * messages URI. Insert and update notify observers of the URI they were given, and those
 * registered on the base URI with descendants also hear about ids appended to it.
 */
package com.obmera.medachat.db.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * The messages provider behind MyMessages.Messages.CONTENT_URI: one table of chat messages.
 * A query reads the page from the "limit" parameter ("offset,count"); the "_count" column counts.
 */
class MessagesProvider : ContentProvider() {

    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // The database file opens on first use of readableDatabase or writableDatabase, not here;
        // version 1 creates the messages table.
        helper = object : SQLiteOpenHelper(context, "messages.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) = db.execSQL(
                "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, peer TEXT NOT NULL, " +
                        "body_content TEXT, timestamp INTEGER NOT NULL, direction INTEGER NOT NULL, status INTEGER NOT NULL)"
            )

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // _count in a projection becomes count(*) AS _count, so the query returns one row with the
        // row count.
        val columns = projection?.map { if (it == "_count") "count(*) AS _count" else it }?.toTypedArray()
        // The limit parameter goes straight into SQL LIMIT; 20,10 skips 20 rows and returns the
        // next 10.
        return helper.readableDatabase.query("messages", columns, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"))
            .apply { setNotificationUri(context!!.contentResolver, MyMessages.Messages.CONTENT_URI) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = helper.writableDatabase.insertOrThrow("messages", null, values)
        // Observers are notified only after the insert commits; insertOrThrow throws instead of
        // returning -1 on failure.
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(MyMessages.Messages.CONTENT_URI, id)
    }

    /** A URI ending in a row id updates that row only. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // parseId takes the last path segment as the row id and throws when it is not a number.
        val n = helper.writableDatabase.update("messages", values, "_id = ?", arrayOf(ContentUris.parseId(uri).toString()))
        context!!.contentResolver.notifyChange(uri, null)
        return n
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null
}
