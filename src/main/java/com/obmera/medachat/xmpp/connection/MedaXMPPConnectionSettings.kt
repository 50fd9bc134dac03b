/*
 * Holds the settings for opening an XMPP connection: the identity as typed JID parts plus a token,
 * and mutable host, port, SASL, compression and proxy fields that default to null, zero or false.
 */
package com.obmera.medachat.xmpp.connection

import org.jivesoftware.smack.proxy.ProxyInfo
import org.jxmpp.jid.DomainBareJid
import org.jxmpp.jid.parts.Localpart
import org.jxmpp.jid.parts.Resourcepart

/**
 * Being a data class, equals, toString and copy() cover every field, including password and token.
 */
data class MedaXMPPConnectionSettings(
    val userName: Localpart,
    val serverName: DomainBareJid,
    val resource: Resourcepart,
    var custom: Boolean = false,
    var host: String? = null,
    var port: Int = 0,
    var password: String? = null,
    val token: String,
    var saslEnabled: Boolean = false,
    var compression: Boolean = false,
    var proxyType: ProxyInfo.ProxyType? = null,
    var proxyHost: String? = null,
    var proxyPort: Int = 0,
    var proxyUser: String? = null,
    var proxyPassword: String? = null
)
