package com.obmera.medachat.xmpp.msgcenter.event

/** The answer to the RequestEvent with the same id. */
open class ResponseEvent(val id: String)
