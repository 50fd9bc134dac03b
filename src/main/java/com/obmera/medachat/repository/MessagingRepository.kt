/*
 * Passes messaging calls to a remote source (chat over Smack) and a local source (a database plus
 * a content provider). Sending, starting chats, listeners, typing states and XHTML go to the
 * remote source; message lists, counts, pages and user info go to the local one. Only sendMessage
 * subscribes by itself. Every other method returns the remote source's Rx stream without
 * subscribing, so the caller decides when it runs. registerContentResolver must be called before
 * countItems or getMessages, because the local source needs the resolver that it stores.
 */
package com.obmera.medachat.repository

import android.content.Context

import arrow.core.Tuple3

import com.obmera.medabase.base.repository.BaseRepositoryBoth
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.xmpp.messaging.types.CompositeMessage

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

import org.jivesoftware.smack.chat2.Chat
import org.jxmpp.jid.EntityBareJid

class MessagingRepository constructor(
    remoteDataSource: MessagingRepositoryRemote,
    localDataSource: MessagingRepositoryLocal
) : BaseRepositoryBoth<MessagingRepositoryRemote, MessagingRepositoryLocal>(
    remoteDataSource,
    localDataSource
) {


    fun getMessagesDataSource(peer: String) =
        localDataSource.getMessagesDataSource(peer)

    fun countItems(peer: String) = localDataSource.countItems(peer)

    fun sendMessage(
        chatObservable: Observable<Chat>,
        message: org.jivesoftware.smack.packet.Message
    ): Disposable {
        // The send runs on the io scheduler and its emitted jids are dropped. The caller has to
        // keep the returned Disposable if it wants to cancel a send that is still in flight.
        return remoteDataSource.sendMessage(chatObservable, message)
            .subscribeOn(RxSchedulers.io)
            .observeOn(RxSchedulers.io)
            .subscribe()
    }

    /**
     * Returns a cold Single, so nothing is opened until someone subscribes.
     */
    fun startChatWith(jid: EntityBareJid): Single<Chat> {
        return remoteDataSource.startChatWith(jid)
    }

    fun addInComingMessageListener(): Observable<Tuple3<EntityBareJid, org.jivesoftware.smack.packet.Message, Chat>> {
        return remoteDataSource.addInComingMessageListener()
    }

    /**
     * Unlike the incoming stream, this stream is already set to the io scheduler by the remote
     * source.
     */
    fun addOutgoingMessageListener(): Observable<Tuple3<EntityBareJid, org.jivesoftware.smack.packet.Message, Chat>> {
        return remoteDataSource.addOutgoingMessageListener()
    }

    fun getMessagesList() = localDataSource.getMessagesList()
    fun addChatStateListener() = remoteDataSource.addChatStateListener()

    fun registerContentResolver(mContext: Context) {
        localDataSource.registerContentResolver(mContext)
    }

    /**
     * Returns one page, newest first. For example, limit 10 and offset 20 asks for the third page
     * of ten.
     */
    fun getMessages(
        context: Context,
        peer: String,
        limit: Int,
        offset: Int
    ): List<CompositeMessage>? {
        return localDataSource.getMessages(context, peer, limit, offset)
    }

    fun getUserInfo(): UserInfo = localDataSource.getUserInfo()

    fun typing(chatObservable: Observable<Chat>) {
        remoteDataSource.typing(chatObservable)
    }

    fun typingPaused(chatObservable: Observable<Chat>) {
        remoteDataSource.typingPaused(chatObservable)
    }

    fun setXHTMLEnabled(enabled: Boolean): Maybe<Boolean> = remoteDataSource.setXHTMLEnabled(enabled)

}
