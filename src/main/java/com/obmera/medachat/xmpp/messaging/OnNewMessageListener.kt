/*
 * Callback that receives each new message text together with a position.
 */
package com.obmera.medachat.xmpp.messaging

import com.obmera.medabase.util.BaseManager

interface OnNewMessageListener : BaseManager {
    fun onNewMessage(message: String, position: Int)
}
