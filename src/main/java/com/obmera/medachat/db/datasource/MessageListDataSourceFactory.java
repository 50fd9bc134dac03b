/*
 * Builds a new MessageListDataSource for one peer each time the pager asks. Every source shares
 * the application context and one Handler bound to the constructing thread's Looper, where change
 * callbacks run.
 */
package com.obmera.medachat.db.datasource;

import android.content.Context;
import android.os.Handler;

import androidx.paging.DataSource;

import com.obmera.medachat.xmpp.messaging.types.CompositeMessage;

public class MessageListDataSourceFactory extends DataSource.Factory<Integer, CompositeMessage> {

    private final Context mContext;
    private final Handler mHandler;
    private final String peer;

    public MessageListDataSourceFactory(Context context, String peer) {
        this.mContext = context.getApplicationContext();
        this.peer = peer;
        // Needs a Looper on the constructing thread, since the no-argument Handler binds to it.
        mHandler = new Handler();
    }


    @Override
    public DataSource<Integer, CompositeMessage> create() {
        return new MessageListDataSource(mContext, peer, mHandler);
    }
}
