package com.obmera.medachat.xmpp.msgcenter

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.obmera.medachat.xmpp.connection.ConnectionManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/** Holds the signed-in user's XMPP connection while it runs. */
class MessageCenterService : Service(), KodeinAware {

    override val kodein by closestKodein()

    private val connectionManager: ConnectionManager by instance()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        connectionManager.initialize()
        connectionManager.establishConnection()
        return START_STICKY
    }

    companion object {
        /** Stops the service, then starts it again for the user now stored. */
        fun restart(context: Context) {
            val intent = Intent(context, MessageCenterService::class.java)
            context.stopService(intent)
            context.startService(intent)
        }
    }
}
