/*
 * Wraps any exception, even null, in a SmackException subtype.
 */
package com.obmera.medachat.xmpp.connection

import org.jivesoftware.smack.SmackException

class SmackWrappedException(exception: Exception?) : SmackException(exception) {
    companion object {
        private const val serialVersionUID = 1L
    }
}
