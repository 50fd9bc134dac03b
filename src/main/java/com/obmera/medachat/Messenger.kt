package com.obmera.medachat

import android.content.Context
import com.obmera.medachat.db.provider.MyMessages.Messages
import com.obmera.medachat.xmpp.messaging.MessagingManager
import com.obmera.medachat.xmpp.messaging.types.CompositeMessage
import com.obmera.medachat.xmpp.messaging.types.Conversation
import com.obmera.medachat.xmpp.msgcenter.MessageCenterService
import com.obmera.medachat.xmpp.msgcenter.event.MessageAdded
import com.obmera.medachat.xmpp.msgcenter.event.MessageStatusChanged
import org.jivesoftware.smack.packet.Message
import org.jxmpp.jid.impl.JidCreate
import org.kodein.di.direct
import org.kodein.di.generic.instance
import timber.log.Timber
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * The messages controller the application holds (MedaApplication.messagesController): stores an
 * outgoing message (sending), sends it over XMPP to the conversation's recipient, then stores it
 * as sent, or as failed when no connection takes it within SEND_TIMEOUT seconds. Each step is
 * posted on the message center's bus.
 */
class Messenger(val context: Context) {

    private val executor = Executors.newSingleThreadExecutor()

    fun sendTextMessage(conversation: Conversation?, text: String, encryption: Long): Future<CompositeMessage> =
        executor.submit(Callable {
            val peer = conversation!!.recipient!!
            val message = CompositeMessage.insert(context, peer, text, Messages.DIRECTION_OUT, Messages.STATUS_SENDING)
            MessageCenterService.bus().post(MessageAdded(message))
            val status = try {
                val manager = MedaApplication.INSTANCE.kodein.direct.instance<MessagingManager>()
                val jid = JidCreate.entityBareFrom(peer)
                val chat = manager.startChatWith(jid).timeout(SEND_TIMEOUT, TimeUnit.SECONDS).toObservable()
                manager.sendMessage(chat, Message(jid, text)).blockingFirst()
                Messages.STATUS_SENT
            } catch (e: Exception) {
                Timber.e(e, "message to $peer not sent")
                Messages.STATUS_ERROR
            }
            message.withStatus(context, status).also { MessageCenterService.bus().post(MessageStatusChanged(it)) }
        })

    companion object {
        const val SEND_TIMEOUT = 10L
    }
}
