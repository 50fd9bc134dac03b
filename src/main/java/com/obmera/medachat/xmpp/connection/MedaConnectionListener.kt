/*
 * Turns Smack connection callbacks into a reactive stream. Connecting or authenticating pushes the
 * connection into a BehaviorProcessor, and either kind of close ends that stream with an error.
 * Callers subscribe through connectionListenerSubject() and first receive the latest connection.
 */
package com.obmera.medachat.xmpp.connection

import io.reactivex.Observable
import io.reactivex.processors.BehaviorProcessor
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection

class MedaConnectionListener : ConnectionListener {
    private val connectionListenerSubject =  BehaviorProcessor.create<XMPPConnection>()

    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        // The resumed flag is dropped, so subscribers cannot tell a resumed session from a fresh
        // login.
        connectionListenerSubject.onNext(connection!!)
    }

    override fun connected(connection: XMPPConnection?) {
        connectionListenerSubject.onNext(connection!!)
    }

    override fun connectionClosed() {
        // A normal close also ends the stream as an error.
        connectionListenerSubject.onError(RuntimeException("Connection closed"))
    }

    override fun connectionClosedOnError(e: Exception?) {
        connectionListenerSubject.onError(e!!)
    }

    fun connectionListenerSubject(): Observable<XMPPConnection> = connectionListenerSubject.toObservable()

}
