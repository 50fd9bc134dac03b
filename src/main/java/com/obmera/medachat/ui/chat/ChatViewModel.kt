/*
 * Backs the chat screen by forwarding message counts, message pages and a paged data source for
 * one peer to MessagingRepository, while holding the conversation and chat handle for the current
 * peer. startChat must run first, because typing, typingPaused and sendMessage read the
 * conversation and chat Single that it stores; before then the typing calls do nothing. Chat state
 * updates from the repository are delivered on the UI scheduler into a fresh MediatorLiveData, and
 * AutoDispose ties that subscription to this view model.
 */
package com.obmera.medachat.ui.chat

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.paging.DataSource
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.model.messaging.Message
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.repository.MessagingRepository
import com.obmera.medachat.xmpp.messaging.types.CompositeMessage
import com.obmera.medachat.xmpp.messaging.types.Conversation
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import org.jivesoftware.smack.chat2.Chat
import org.jivesoftware.smackx.chatstates.ChatState
import org.jxmpp.jid.impl.JidCreate

class ChatViewModel(
    private val repo: ChatDataSourceRepository,
    private val messagingRepository: MessagingRepository
) : BaseViewModel() {

    /**
     * Set by startChat; sendMessage passes it on as it stands.
     */
    private var mConversation: Conversation? = null
    /**
     * Null until startChat runs, so typing and typingPaused skip their repository call until then.
     */
    private var chatObservable: Single<Chat>? = null


    companion object {
        /**
         * Goes through ViewModelProviders, so later calls for the same fragment return the view
         * model already stored for it rather than building another.
         */
        fun instance(fragment: Fragment, repo: ChatDataSourceRepository, messagingRepository: MessagingRepository): ChatViewModel {
            val factory = ChatViewModelFactory(repo, messagingRepository)
            return ViewModelProviders.of(fragment, factory).get(ChatViewModel::class.java)
        }
    }

    fun getMessageCount(peer: String): Int {
        return messagingRepository.countItems(peer)
    }

    fun getMessages(context: Context, peer: String, limit: Int, offset: Int): List<CompositeMessage>? {
        return messagingRepository.getMessages(context, peer, limit, offset)
    }

    fun getMessagesDataSource(peer: String): DataSource.Factory<Int, Message> {
        return messagingRepository.getMessagesDataSource(peer)
    }


    fun registerContentResolver(peer: String, context: Context) {
        messagingRepository.registerContentResolver(context)
    }


    fun startChat(jid: String) {
        // Reuses a stored conversation for this user id when one loads, otherwise creates a new
        // one; either way its recipient is then set to jid.
        mConversation = Conversation.loadFromUserId(MedaApplication.INSTANCE, jid)
        if (mConversation == null) {
            mConversation = Conversation.createNew(MedaApplication.INSTANCE)
        }
        // In xmpp, peer id specified by `recipient`
        mConversation!!.recipient = jid
        // entityBareFrom throws if jid cannot be parsed as a bare entity address, leaving the chat
        // handle from an earlier call in place.
        chatObservable = messagingRepository.startChatWith(JidCreate.entityBareFrom(jid))
    }

    fun typing() {
        // The Single is turned into an Observable because that is what the repository's typing
        // calls take.
        chatObservable?.let { messagingRepository.typing(it.toObservable()) }
    }

    fun typingPaused() {
        chatObservable?.let { messagingRepository.typingPaused(it.toObservable()) }
    }

    fun getLiveDataOfChatState(): MediatorLiveData<ChatState> {
        val result = MediatorLiveData<ChatState>()

        // Each call subscribes anew and returns a new LiveData, and only the b field of each
        // emitted item is posted to it.
        messagingRepository.addChatStateListener()
            .subscribeOn(RxSchedulers.io)
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { result.postValue(it.b) }

        return result
    }

    fun getUserInfo(): UserInfo {
        return messagingRepository.getUserInfo()
    }

    /**
     * Sends in the background; the message and its status changes come back on the service bus.
     */
    fun sendMessage(content: String) {
        // The double-bang throws if the application has no messages controller yet; the
        // conversation from startChat and 0L are handed over unchanged.
        MedaApplication.INSTANCE.messagesController!!.sendTextMessage(
            mConversation,
            content,
            0L
        )
    }

}
