/*
 * Sends XMPP stanzas over the connection that ConnectionManager supplies. The public sendMessage
 * subscribes to the connection observable on the io scheduler and handles each emitted connection
 * on the ui scheduler. It registers an acknowledgement listener when stream management is enabled,
 * then hands the stanza to the private overload, which sends only if the connection is
 * authenticated.
 */
package com.obmera.medachat.xmpp.messaging

import android.os.NetworkOnMainThreadException
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.xmpp.connection.ConnectionManager
import io.reactivex.disposables.Disposable
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.sm.StreamManagementException
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance
import timber.log.Timber

class Sender : KodeinAware {

    private val connectionManager: ConnectionManager by instance()
    override val kodein: Kodein = MedaApplication.INSTANCE.kodein

    @Throws(NetworkOnMainThreadException::class)
    fun sendMessage(stanza: Stanza, acknowledgedListener: StanzaListener) : Disposable {
        return connectionManager.getObservableXMPPTCPConnection()
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .subscribe {
                    // Acknowledgement listeners keyed by stanza id work only with stream
                    // management, so if it is off when the call runs, the exception is just logged
                    // and sending still goes ahead.
                    if (it.isSmEnabled) {
                        try {
                            it.addStanzaIdAcknowledgedListener(stanza.stanzaId, acknowledgedListener)
                        } catch (e: StreamManagementException.StreamManagementNotEnabledException) {
                            Timber.e(e.message!!)
                        }
                    }
                    sendMessage(it, stanza)
                }
    }

    private fun sendMessage(xmppConnection: XMPPTCPConnection, stanza: Stanza) {
            // An unauthenticated connection drops the stanza with a log entry instead of throwing.
            if (!xmppConnection.isAuthenticated) {
                Timber.e("sendStanza. Not connected! could not send stanza $stanza")
                return
            }
            try {
                xmppConnection.sendStanza(stanza)
            } catch (e: SmackException.NotConnectedException) {
                // A lost connection is rethrown as an unchecked exception, while an interruption
                // below is only logged.
                throw RuntimeException("Not Connected")

            } catch (e: InterruptedException) {
                Timber.e("Interrupted")
            }
    }

    fun sendMessage(stanza: Stanza) {
    }
}
