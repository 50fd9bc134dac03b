package com.obmera.medachat.utils

import org.jxmpp.stringprep.XmppStringPrepUtil
import org.jxmpp.stringprep.simple.SimpleXmppStringprep

/**
 * Makes jxmpp prepare JID parts with its simple (lower-casing) stringprep.
 */
object CustomSimpleXmppStringprep {
    fun setup() {
        XmppStringPrepUtil.setXmppStringprep(SimpleXmppStringprep.getInstance())
    }
}
