/*
 * Holds the current XMPPTCPConnection in a BehaviorProcessor and exposes it as Rx streams, so
 * callers act on whichever connection is newest. initialize fetches a bearer token, builds
 * connection settings from the stored user info, resolves a connection through Kodein, publishes
 * it and closes the one it replaces. The other methods subscribe to that stream and either pass
 * each emitted connection to ConnectionBuilder or read its state. Because the processor replays
 * its latest value, they work whether they are called before or after initialize, but they do
 * nothing until a connection has been published.
 */
package com.obmera.medachat.xmpp.connection

import android.annotation.SuppressLint

import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.appstate.OnLoadListener
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.UserInfo

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.AsyncProcessor
import io.reactivex.processors.BehaviorProcessor

import org.greenrobot.eventbus.EventBus
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smackx.iqlast.LastActivityManager
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Localpart
import org.jxmpp.jid.parts.Resourcepart
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

import timber.log.Timber

/**
 * This class manages the state of the XMPPTCPConnection and exposes it as Rx streams.
 */
class ConnectionManager: KodeinAware, OnLoadListener {

    override fun isRegistered(value: Boolean) {

    }

    override fun onLoad() {

    }

    /**
     * The subscription keeps receiving connections, so while it is not disposed it also
     * disconnects every connection published later.
     */
    fun disconnect() : Disposable{
        return getObservableXMPPTCPConnection()
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.io)
                .subscribe { t -> connectionBuilder.disconnect(t) }
    }

    fun enableAutomaticReconnection() : Disposable{
        return getObservableXMPPTCPConnection()
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .subscribe { t -> connectionBuilder.enableAutomaticReconnection(t) }
    }

    /**
     * Connects the latest connection and, while subscribed, each later one that is not yet
     * connected.
     */
    fun establishConnection() : Disposable {
        return getObservableXMPPTCPConnection()
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .subscribe { connection ->

                    LastActivityManager.getInstanceFor(connection)

                    Timber.d("Dummy Log")

                    // Only connect if the connection is not already connected, and is still the
                    // current one (not one a later initialize replaced and closed)
                    if (!connection.isConnected && connection === xmppTcpConnectionProcessor.value) {
                        // connect(connection) yields a function that is called at once to get the
                        // stream subscribed here; errors are only printed.
                        connectionBuilder
                                .connect(connection)()
                                .subscribeOn(RxSchedulers.io)
                                .observeOn(RxSchedulers.ui)
                                .doOnError { error -> error.printStackTrace() }
                                .subscribe { res -> Timber.d("$res subscribed") }
                    }

                }
    }

    /**
     * New subscribers get the latest connection at once, then every replacement.
     */
    fun getObservableXMPPTCPConnection() : Observable<XMPPTCPConnection> {
        return xmppTcpConnectionProcessor
                .toObservable()
    }

    @SuppressLint("CheckResult")
    fun initialize() {
        // Each response from getXMPPToken builds and publishes a fresh connection.
        serviceManager
                .xmppService
                .getXMPPToken()
                .takeUntil(AsyncProcessor.create<Any>())
                .subscribeOn(RxSchedulers.io)
                .subscribe { response ->
                    val settings = MedaXMPPConnectionSettings(Localpart.from(userInfo.preferredUsername.toString()),
                            JidCreate.domainBareFrom("im.chat.example"),
                            Resourcepart.from(userInfo.sessionId),
                            false,
                            "im.chat.example",
                            0,
                            null,
                            response.bearerToken)

                    // Kodein resolves this lazily with the settings as its argument; it is first
                    // read at the onNext below.
                    val xmppTcpConnection : XMPPTCPConnection by instance(arg = settings)

                    // Both subscribe before the new connection is published, so they first receive
                    // the previous connection if one exists, then the new one.
                    registerServerPingManager().subscribe()
                    enableAutomaticReconnection()
                    // The connection this one replaces (the user before a restart) is closed, so
                    // its session does not stay open.
                    val replaced = xmppTcpConnectionProcessor.value
                    xmppTcpConnectionProcessor.onNext(xmppTcpConnection)
                    // The identity check keeps the new connection open if Kodein returned the same
                    // instance again.
                    if (replaced !== xmppTcpConnection) replaced?.disconnect()
                }
    }

    /**
     * A Maybe takes only its first value, so this reports the connection current at subscription
     * and stays pending until one exists.
     */
    fun isAuthenticated() : Maybe<Boolean> {
        return Maybe.create { connected ->
            getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.ui)
                    .subscribe { t1 ->
                        connected.onSuccess(t1.isAuthenticated)
                    }
        }
    }

    /**
     * Same pattern as isAuthenticated, reading isConnected instead.
     */
    fun isConnected() : Maybe<Boolean> {
        return Maybe.create { connected ->
            getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.ui)
                    .subscribe { t1 ->
                        connected.onSuccess(t1.isConnected)
                    }
        }
    }

    /**
     * This stream comes from Kodein and does not follow the processor.
     */
    fun observeConnection() : Observable<XMPPConnection> {
        return xmppConnection
                .subscribeOn(RxSchedulers.io)
    }

    /**
     * Succeeds with ConnectionBuilder's result for the first connection seen.
     */
    fun registerServerPingManager() : Maybe<Boolean>{
        return Maybe.create { pingManagerSetup ->
            getObservableXMPPTCPConnection()
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.ui)
                    .subscribe { t ->
                        pingManagerSetup.onSuccess(connectionBuilder.registerServerPingManager(t))
                    }
        }
    }

    /**
     * Attaches ConnectionBuilder's listener to the current connection and to each later one while
     * subscribed.
     */
    fun setConnectionListener() : Disposable{
        return getObservableXMPPTCPConnection()
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .subscribe { t -> connectionBuilder.setConnectionListener(t) }
    }



    /**
     * Starts empty; only initialize pushes values into it.
     */
    private val xmppTcpConnectionProcessor: BehaviorProcessor<XMPPTCPConnection> = BehaviorProcessor.create()

    /**
     * Every by instance() delegate below resolves from this application-wide container.
     */
    override val kodein: Kodein = MedaApplication.INSTANCE.kodein

    private val connectionBuilder : ConnectionBuilder by instance()
    private val eventBus : EventBus by instance()
    private val serviceManager : ServiceManager by instance()
    private val userInfo : UserInfo by instance()
    private val xmppConnection : Observable<XMPPConnection> by instance()

    companion object {
        private var instance: ConnectionManager? = null

        // Creates the shared instance on the first call and returns that same one on every later
        // call.
        fun instance(): ConnectionManager? {
            if (instance == null)
                instance = ConnectionManager()

            return instance
        }
    }


}
