/*
 * Wraps the Smack XMPP chat API in RxJava streams for the app's messaging layer. Each listener
 * stream follows the connection stream from ConnectionManager: on every new XMPPTCPConnection it
 * detaches its listener from the previous ChatManager or ChatStateManager and attaches it to the
 * new one. Disposing the stream stops following connections and detaches the listener. The typing,
 * send and chat-start methods pair the latest connection with a chat, or wait for a connection and
 * act on it, while plain stanza sending is handed to Sender.
 */
package com.obmera.medachat.xmpp.messaging

import android.annotation.SuppressLint
import arrow.core.Tuple3
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.appstate.OnLoadListener
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.xmpp.connection.ConnectionManager
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.chat2.Chat
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.chat2.IncomingChatMessageListener
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.sm.StreamManagementException
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.ChatStateListener
import org.jivesoftware.smackx.chatstates.ChatStateManager
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance
import timber.log.Timber

class MessagingManager : KodeinAware, OnLoadListener {

    /**
     * Taken from the application singleton, so MedaApplication.INSTANCE must exist before this
     * class is constructed.
     */
    override val kodein: Kodein = MedaApplication.INSTANCE.kodein

    /**
     * Kodein `by instance()` delegates resolve on first access, not at construction.
     */
    private val sender: Sender by instance()
    private val connectionManager: ConnectionManager by instance()
    private val userInfo: UserInfo by instance()
    private val db: MedaDB by instance()


    override fun onLoad() {
        TODO("not implemented")
    }

    /**
     * The Disposables from both subscriptions are dropped, so these listeners stay registered for
     * the life of the process.
     */
    @SuppressLint("CheckResult")
    fun initialize() {
        // Both message streams move their listeners to each new connection themselves.
        addInComingMessageListener().subscribe()
        addOutgoingMessageListener().subscribe()
    }

    companion object {
        private var instance: MessagingManager? = null

        /**
         * Creates the manager on the first call and returns that same object afterwards, so it is
         * never null once created despite the nullable type.
         */
        fun instance(): MessagingManager? {
            if (instance == null) {
                instance = MessagingManager()
            }
            return instance
        }
    }

    /**
     * Emits the sender's JID, the message and its chat. The stream is cold: each subscriber
     * registers its own listener, and nothing is emitted until the connection stream delivers a
     * connection.
     */
    fun addInComingMessageListener(): Observable<Tuple3<EntityBareJid, Message, Chat>> {
        return Observable.create { emitter ->
            var chatManager: ChatManager? = null
            val listener = IncomingChatMessageListener { from, message, chat ->
                                    Timber.d("Body " + message.body + " from " + from.asBareJid())
                                    // Emits messages from every chat on the connection. Each
                                    // connection emission moves the listener to that
                                    // connection's ChatManager.
                                    emitter.onNext(
                                            Tuple3(from, message, chat)
                                    )
                                }
            val subscription = connectionManager.getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.ui)
                    .subscribe { connection ->
                        chatManager?.removeIncomingListener(listener)
                        // Removing from the old manager first keeps the listener from also firing
                        // on a stale connection; if the same connection arrives again,
                        // remove-then-add leaves one registration.
                        chatManager = ChatManager.getInstanceFor(connection)
                        chatManager?.addIncomingListener(listener)
                    }
            // If no connection ever arrived, chatManager is still null and the safe call skips
            // removal.
            emitter.setCancellable {
                subscription.dispose()
                chatManager?.removeIncomingListener(listener)
            }
        }
    }

    /**
     * Same connection-following pattern as the incoming stream, but connection swaps are handled
     * on the io scheduler rather than ui.
     */
    fun addOutgoingMessageListener(): Observable<Tuple3<EntityBareJid, Message, Chat>> {
        return Observable.create { emitter ->
            var chatManager: ChatManager? = null
            // userInfo.jid must be set before any outgoing message, or the `!!` throws inside the
            // Smack callback.
            val listener = OutgoingChatMessageListener { to, message, chat ->
                                    Timber.d("Body " + message.body + " from " + message.from)
                                    // Outgoing messages are reported with the local user's own JID
                                    emitter.onNext(
                                            Tuple3(JidCreate.entityBareFrom(userInfo.jid!!), message, chat)
                                    )
                                }
            val subscription = connectionManager.getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.io)
                    .subscribe { connection ->
                        chatManager?.removeOutgoingListener(listener)
                        chatManager = ChatManager.getInstanceFor(connection)
                        chatManager?.addOutgoingListener(listener)
                    }
            emitter.setCancellable {
                subscription.dispose()
                chatManager?.removeOutgoingListener(listener)
            }
        }
    }

    /**
     * Emits the chat, its new ChatState and the message that carried it, moving the listener to
     * each connection's ChatStateManager.
     */
    fun addChatStateListener(): Observable<Tuple3<Chat, ChatState, Message>> {
        return Observable.create { emitter ->
            var stateManager: ChatStateManager? = null
            val listener = ChatStateListener { chat, state, message ->
                                    emitter.onNext(
                                            Tuple3(chat, state, message)
                                    )
                                }
            val subscription = connectionManager.getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.ui)
                    .subscribe { xmppTcpConnection ->
                        stateManager?.removeChatStateListener(listener)
                        stateManager = ChatStateManager
                                .getInstance(xmppTcpConnection)
                        stateManager?.addChatStateListener(listener)
                    }
            emitter.setCancellable {
                subscription.dispose()
                stateManager?.removeChatStateListener(listener)
            }
        }
    }

    /**
     * combineLatest re-sends the paused state whenever either source emits, for example once more
     * per new connection for the same chat; the caller must dispose the result to stop.
     */
    fun typingPaused(chatObservable: Observable<Chat>): Disposable {
        return Observable.combineLatest(
                connectionManager.getObservableXMPPTCPConnection(),
                chatObservable,
                BiFunction<XMPPTCPConnection, Chat, Unit> { xmppTcpConnection, chat ->
                    ChatStateManager.getInstance(xmppTcpConnection)
                            .setCurrentState(ChatState.paused, chat)
                })
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .subscribe()
    }

    /**
     * Same as typingPaused but sends the composing state.
     */
    fun typing(chatObservable: Observable<Chat>): Disposable {
        return Observable.combineLatest(
                connectionManager.getObservableXMPPTCPConnection(),
                chatObservable,
                BiFunction<XMPPTCPConnection, Chat, Unit> { xmppTcpConnection, chat ->
                    ChatStateManager.getInstance(xmppTcpConnection)
                            .setCurrentState(ChatState.composing, chat)
                })
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .subscribe()
    }

    /**
     * The flag is set on each connection the stream delivers; only the first completes the Maybe,
     * since later onSuccess calls are ignored.
     */
    fun setXHTMLEnabled(enable: Boolean): Maybe<Boolean> {
        return Maybe.create { emitter ->
            connectionManager.getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.ui)
                    .subscribe { connection ->
                        ChatManager.getInstanceFor(connection)
                                .setXhmtlImEnabled(enable)
                        emitter.onSuccess(true)
                    }
        }
    }

    /**
     * Nothing is sent until subscription. Because of combineLatest, every new connection or chat
     * emission sends the same message again and emits that chat partner's JID. No schedulers are
     * set, so work runs on whichever thread the sources emit on.
     */
    fun sendMessage(chatObservable: Observable<Chat>, message: Message): Observable<EntityBareJid> {
        return Observable.combineLatest(
                connectionManager.getObservableXMPPTCPConnection(),
                chatObservable,
                BiFunction<XMPPTCPConnection, Chat, EntityBareJid> { connection, chat ->
                    if (connection.isSmEnabled) {
                        try {
                            connection.addStanzaIdAcknowledgedListener(message.getStanzaId()) {
                            }
                        } catch (e: StreamManagementException.StreamManagementNotEnabledException) {
                            // Thrown if stream management is not enabled at registration; the
                            // error is logged and the message is still sent.
                            Timber.e(e.message!!)
                        }

                    }
                    // An exception from send inside the combiner ends the returned Observable with
                    // onError.
                    chat.send(message)
                    chat.xmppAddressOfChatPartner
                }
        )
    }

    /**
     * Succeeds with the chat for jid once the first connection arrives.
     */
    fun startChatWith(jid: EntityBareJid): Single<Chat> {
        return Single.create { emitter ->
            connectionManager.getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.ui)
                    .subscribe { connection ->
                        emitter.onSuccess(
                                ChatManager.getInstanceFor(connection).chatWith(jid)
                        )
                    }
        }
    }

    override fun isRegistered(value: Boolean) {

    }

    fun sendMessage(message: Stanza) {
        // Delegates the stanza to Sender with no acknowledgement handling.
        sender.sendMessage(message)

    }

    fun sendMessage(message: Stanza, acknowledgedListener: StanzaListener): Disposable {
        // Returns Sender's Disposable so the caller controls how long the acknowledgement listener
        // lives.
        return sender.sendMessage(message, acknowledgedListener)
    }



}
