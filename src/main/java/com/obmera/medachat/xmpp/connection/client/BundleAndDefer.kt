/*
 * Ends the current bundle of incoming stanzas by setting a shared flag, under its lock, only once,
 * and waking one thread waiting on that flag.
 */
package com.obmera.medachat.xmpp.connection.client

import java.util.concurrent.atomic.AtomicBoolean

class BundleAndDefer(private val isStopped: AtomicBoolean) {

    /**
     * Stop the current bundle of incoming Stanzas.
     */
    fun stopCurrentBundleAndDefer() {
        synchronized(isStopped) {
            if (!isStopped.get()) {
                isStopped.set(true)
                (isStopped as Object).notify()
            }
        }
    }

}
