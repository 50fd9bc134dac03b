package com.obmera.medachat.xmpp.msgcenter

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.obmera.medachat.db.provider.MyMessages.Messages
import com.obmera.medachat.repository.MessagingRepository
import com.obmera.medachat.xmpp.connection.ConnectionManager
import com.obmera.medachat.xmpp.messaging.types.CompositeMessage
import com.obmera.medachat.xmpp.msgcenter.event.MessageAdded
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * Holds the signed-in user's XMPP connection while it runs, and stores each message that comes in
 * (posting MessageAdded on its bus).
 */
class MessageCenterService : Service(), KodeinAware {

    override val kodein by closestKodein()

    private val connectionManager: ConnectionManager by instance()
    private val messagingRepository: MessagingRepository by instance()
    private var incoming: Disposable? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        connectionManager.initialize()
        connectionManager.establishConnection()
        if (incoming == null) incoming = messagingRepository.addInComingMessageListener().subscribe { (from, message, _) ->
            if (message.body != null) bus().post(MessageAdded(
                CompositeMessage.insert(this, from.toString(), message.body, Messages.DIRECTION_IN, Messages.STATUS_RECEIVED)))
        }
        return START_STICKY
    }

    override fun onDestroy() {
        incoming?.dispose()
        super.onDestroy()
    }

    companion object {
        /** The bus the message events go on: the app's EventBus. */
        fun bus(): EventBus = EventBus.getDefault()

        /** Stops the service, then starts it again for the user now stored. */
        fun restart(context: Context) {
            val intent = Intent(context, MessageCenterService::class.java)
            context.stopService(intent)
            context.startService(intent)
        }
    }
}
