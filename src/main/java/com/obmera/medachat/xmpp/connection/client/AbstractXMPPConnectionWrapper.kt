/*
 * Abstract subclass of Smack's AbstractXMPPConnection whose companion forwards to the protected
 * static asyncGo, so code outside the connection hierarchy can run a runnable asynchronously
 * through Smack.
 */
package com.obmera.medachat.xmpp.connection.client

import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionConfiguration

abstract class AbstractXMPPConnectionWrapper protected constructor(configuration: ConnectionConfiguration?) : AbstractXMPPConnection(configuration) {
    companion object {
        // Exposes the protected static AbstractXMPPConnection.asyncGo
        fun asyncGo(runnable: Runnable?) {
            AbstractXMPPConnection.asyncGo(runnable)
        }
    }
}
