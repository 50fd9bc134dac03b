package com.obmera.medachat.xmpp.connection

import javax.net.ssl.SSLContext

/**
 * Holds the TLS context for XMPP connections, made once by [init].
 */
object SecureConnectionManager {
    var sslContext: SSLContext? = null
        private set

    fun init() {
        sslContext = SSLContext.getInstance("TLS").apply { init(null, null, null) }
    }
}
