/*
 * Request event that passes its id on to RequestEvent and holds the JID as a plain String, not a
 * Jid as in VCardEvent.
 */
package com.obmera.medachat.xmpp.msgcenter.event

class VCardRequest(id: String, val jid: String) : RequestEvent(id)
