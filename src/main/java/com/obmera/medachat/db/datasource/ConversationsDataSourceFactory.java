/*
 * Hands the pager a new ConversationsDataSource each time the previous one is invalidated. Every
 * source shares one application context, one archived flag and one Handler, created on the thread
 * that builds the factory.
 */
package com.obmera.medachat.db.datasource;

import android.content.Context;
import android.os.Handler;

import androidx.paging.DataSource;

import com.obmera.medachat.xmpp.messaging.types.Conversation;

public class ConversationsDataSourceFactory extends DataSource.Factory<Integer, Conversation> {

    private final Context mContext;
    private final Handler mHandler;
    private final boolean mArchived;


    public ConversationsDataSourceFactory(Context context, boolean archived) {
        mContext = context.getApplicationContext();
        mArchived = archived;
        // new Handler() binds to the calling thread's Looper, so the factory must be built on a
        // thread that has one.
        mHandler = new Handler();
    }

    @Override
    public DataSource<Integer, Conversation> create() {
        return new ConversationsDataSource(mContext, mArchived, mHandler);
    }
}
