/*
 * Builds a Smack XMPP TCP connection from the given settings and exposes separate steps for
 * reconnection, server pinging, listener registration, login, connecting and disconnecting, which
 * callers run on the returned connection. One MedaConnectionListener instance is shared:
 * setConnectionListener attaches it and observerConnection exposes its subject.
 */
package com.obmera.medachat.xmpp.connection

import io.reactivex.Observable
import io.reactivex.Single

import java.net.InetAddress

import kotlin.Unit

import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager

class ConnectionBuilder {

    private val LOG_TAG = ConnectionBuilder::class.java.simpleName

    private val connectionListener = MedaConnectionListener()

    val observerConnection: Observable<XMPPConnection> = connectionListener.connectionListenerSubject()

    fun build(connectionSettings: MedaXMPPConnectionSettings): XMPPTCPConnection {
        val builder = XMPPTCPConnectionConfiguration.builder()
        builder.setXmppDomain(connectionSettings.serverName)
        builder.setHost(connectionSettings.host)
        // Settings that point the connection at this machine (meda.xmpp.host, meda.xmpp.port)
        System.getProperty("meda.xmpp.host")?.let { builder.setHostAddress(InetAddress.getByName(it)) }
        // Integer.getInteger yields null when the property is missing or not an integer, so the
        // builder's default port is kept.
        Integer.getInteger("meda.xmpp.port")?.let { builder.setPort(it) }
        builder.addEnabledSaslMechanism("PLAIN")
        // TLS is required, so connecting fails if the server does not offer it.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
        builder.setCompressionEnabled(connectionSettings.compression)
        builder.setKeystoreType(null)
        builder.setSendPresence(true)
        // The token serves as the password for the PLAIN mechanism enabled above.
        builder.setUsernameAndPassword(connectionSettings.userName, connectionSettings.token)
        builder.setResource(connectionSettings.resource)

        return XMPPTCPConnection(builder.build())
    }

    fun enableAutomaticReconnection(tcpConnection: XMPPTCPConnection) {
        ReconnectionManager.getInstanceFor(tcpConnection).enableAutomaticReconnection()
    }

    fun registerServerPingManager(tcpConnection: XMPPTCPConnection): Boolean {
        val serverPingWithAlarmManager = ServerPingWithAlarmManager.getInstanceFor(tcpConnection)
        serverPingWithAlarmManager.setEnabled(true)
        // Reports the state read back after enabling.
        return serverPingWithAlarmManager.isEnabled
    }

    fun setConnectionListener(tcpConnection: XMPPTCPConnection) {
        tcpConnection.addConnectionListener(connectionListener)
    }

    fun login(tcpConnection: XMPPTCPConnection) {
        tcpConnection.login()
    }

    /**
     * Each call of the returned function makes a new Single whose blocking connect runs only on
     * subscription, on the subscribing thread.
     */
    fun connect(tcpConnection: XMPPTCPConnection): () -> Single<Unit> = {
        Single.fromCallable {
            // An already connected connection is left untouched, so login is skipped too.
            if (!tcpConnection.isConnected){
                tcpConnection.connect()
                                .login()
            }

        }
    }

    fun disconnect(tcpConnection: XMPPTCPConnection) = tcpConnection.disconnect()
}
