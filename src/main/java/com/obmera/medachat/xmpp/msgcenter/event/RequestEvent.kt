package com.obmera.medachat.xmpp.msgcenter.event

/** A request posted on the message center's bus; its answer carries the same id. */
open class RequestEvent(val id: String)
