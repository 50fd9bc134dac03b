/*
 * Wraps MessagingManager for the repository's remote side. Its streams are passed back unchanged,
 * except that addOutgoingMessageListener is set to subscribe and observe on the io scheduler.
 */
package com.obmera.medachat.repository

import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.xmpp.connection.ConnectionManager
import com.obmera.medachat.xmpp.messaging.MessagingManager

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import org.jivesoftware.smack.chat2.Chat
import org.jxmpp.jid.EntityBareJid

class MessagingRepositoryRemote constructor(
    private val connectionManager: ConnectionManager,
    private val messagingManager: MessagingManager,
    private val db: MedaDB
) : IRemoteDataSource {

    fun sendMessage(
        chatObservable: Observable<Chat>,
        message: org.jivesoftware.smack.packet.Message
    ): Observable<EntityBareJid> {
        // Nothing subscribes here. The send only runs when MessagingRepository.sendMessage
        // subscribes.
        return messagingManager.sendMessage(chatObservable, message)

    }

    fun startChatWith(jid: EntityBareJid): Single<Chat> {
        return messagingManager.startChatWith(jid)
    }

    /**
     * This stream is not moved to another scheduler, so events arrive on whatever thread
     * MessagingManager emits them on.
     */
    fun addInComingMessageListener() = messagingManager.addInComingMessageListener()
    /**
     * Outgoing events reach subscribers on io, so code that touches the UI must switch threads
     * itself.
     */
    fun addOutgoingMessageListener() =
        messagingManager.addOutgoingMessageListener()
            .subscribeOn(RxSchedulers.io)
            .observeOn(RxSchedulers.io)

    fun addChatStateListener() = messagingManager.addChatStateListener()

    fun typing(chatObservable: Observable<Chat>) {
        messagingManager.typing(chatObservable)
    }

    fun typingPaused(chatObservable: Observable<Chat>) {
        messagingManager.typingPaused(chatObservable)
    }

    fun setXHTMLEnabled(enabled: Boolean): Maybe<Boolean> =
        messagingManager.setXHTMLEnabled(enabled)

}
