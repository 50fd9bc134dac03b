/*
 * Pages one peer's messages out of the messages content provider, in _id order. loadInitial counts
 * the peer's rows and then loads the first window, while loadRange loads later windows by
 * position. Both go through getMessages, which puts the offset and limit into the URI. A
 * ContentObserver registered at construction invalidates the source on any change under the
 * messages URI. The factory then builds a replacement with a new observer.
 */
package com.obmera.medachat.db.datasource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.obmera.medachat.db.provider.MyMessages;
import com.obmera.medachat.xmpp.messaging.types.CompositeMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListDataSource extends PositionalDataSource<CompositeMessage> {
    private static final String[] COUNT_PROJECTION = new String[] {"_count"};

    private final Context mContext;
    private final String peer;
    private final ContentResolver mContentResolver;


    public MessageListDataSource(Context context, String peer, Handler handler) {
        mContext = context.getApplicationContext();
        this.peer = peer;
        mContentResolver = mContext.getContentResolver();
        ChangeObserver changeObserver = new ChangeObserver(handler);
        // Passing true also reports changes to descendant URIs, and the observer never checks the
        // peer. So a message for any peer invalidates this list.
        mContentResolver.registerContentObserver(MyMessages.Messages.CONTENT_URI, true, changeObserver);
        // An invalid source is replaced by a new one with its own observer, so it lets this one go.
        addInvalidatedCallback(() -> mContentResolver.unregisterContentObserver(changeObserver));
    }

    /**
     * Asks the provider for a single _count column filtered by peer. An empty cursor counts as 0.
     */
    private int countItems() {
        try(Cursor cursor = mContentResolver.query(MyMessages.Messages.CONTENT_URI, COUNT_PROJECTION,
                "peer = ?", new String[] {peer}, null))
        {
            if(!cursor.moveToFirst())
                return 0;
            return cursor.getInt(0);
        }
    }

    private List<CompositeMessage> getMessages(String peer, int limit, int offset) {
        // the provider reads the page as "offset,limit"
        String page = offset + "," + limit;
        // Example: offset 40 and limit 20 give the parameter "40,20" and yield at most 20 rows,
        // sorted by _id.
        final Cursor cursor = mContentResolver.query(MyMessages.Messages.CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", page).build(),
                CompositeMessage.Companion.getMESSAGE_LIST_PROJECTION(), "peer = ?", new String[] {peer},
                "_id");
        List<CompositeMessage> res = new ArrayList<>();
        try {
            while(cursor.moveToNext()) {
                res.add(CompositeMessage.Companion.fromCursor(mContext, cursor));
            }
        } finally {
            cursor.close();
        }
        return res;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<CompositeMessage> callback) {
        int totalCount = countItems();
        int position = computeInitialLoadPosition(params, totalCount);
        int loadSize = computeInitialLoadSize(params, position, totalCount);

        List<CompositeMessage> list = loadRange(peer, position, loadSize);

        // A short page means rows vanished between the count and the load. Instead of reporting a
        // page that disagrees with totalCount, the source invalidates itself so that a fresh
        // source recounts.
        if(list.size() == loadSize) {
            callback.onResult(list, position, totalCount);
        } else {
            invalidate();
        }
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<CompositeMessage> callback) {
        List<CompositeMessage> list = loadRange(peer, params.startPosition, params.loadSize);
        callback.onResult(list);
    }

    private List<CompositeMessage> loadRange(String peer, int startPosition, int loadCount) {
        return getMessages(peer, loadCount, startPosition);
    }

    /**
     * onChange runs on the Handler's thread, and any notification invalidates the whole source.
     */
    class ChangeObserver extends ContentObserver {
        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            invalidate();
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes that this process makes through the resolver also
            // trigger invalidation.
            return true;
        }
    }
}
