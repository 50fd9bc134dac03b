/*
 * Callbacks for connect, disconnect and login events on an XMPP connection.
 */
package com.obmera.medachat.xmpp.connection

import org.jivesoftware.smack.XMPPConnection

interface IConnectionManager {

    fun onConnected(xmppConnection: XMPPConnection)

    fun onDisconnected()

    fun onLoggedIn(xmppConnection: XMPPConnection)

}
