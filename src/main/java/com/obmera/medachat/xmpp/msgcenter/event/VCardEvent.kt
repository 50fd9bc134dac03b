/*
 * Response event that pairs a JID with its Profile and passes the id on to ResponseEvent.
 */
package com.obmera.medachat.xmpp.msgcenter.event

import com.obmera.medachat.model.messaging.Profile
import org.jxmpp.jid.Jid

class VCardEvent(val jid: Jid, val profile: Profile, id: String) : ResponseEvent(id)
