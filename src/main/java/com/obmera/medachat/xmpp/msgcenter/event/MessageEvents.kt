package com.obmera.medachat.xmpp.msgcenter.event

import com.obmera.medachat.xmpp.messaging.types.CompositeMessage

/** A message was stored: sent by this user or received. */
class MessageAdded(val compositeMessage: CompositeMessage)

/** A stored message's status changed (sent, failed). */
class MessageStatusChanged(val compositeMessage: CompositeMessage)
