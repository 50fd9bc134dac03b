/*
 * Wires the XMPP client into Kodein: connections and their observable stream both come from one
 * shared ConnectionBuilder, while the messaging classes and the three repositories are singletons
 * built on first request. Repository constructor arguments are filled by type from the container's
 * bindings.
 */
package com.obmera.medachat.dimodules.xmpp

import com.obmera.medachat.repository.MessagingRepository
import com.obmera.medachat.repository.MessagingRepositoryLocal
import com.obmera.medachat.repository.MessagingRepositoryRemote
import com.obmera.medachat.xmpp.connection.ConnectionBuilder
import com.obmera.medachat.xmpp.connection.ConnectionManager
import com.obmera.medachat.xmpp.connection.MedaXMPPConnectionSettings
import com.obmera.medachat.xmpp.messaging.MessagingManager
import com.obmera.medachat.xmpp.messaging.Sender
import io.reactivex.Observable
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.multiton
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

private const val XMPP_CLIENT_MODULE_TAG = "xmppModule"

val xmppModule = Kodein.Module(XMPP_CLIENT_MODULE_TAG) {
    // A provider runs on every request, so each caller gets a new, unshared configuration builder.
    bind<XMPPTCPConnectionConfiguration.Builder>() with provider {
        XMPPTCPConnectionConfiguration.builder()
    }
    bind<ConnectionBuilder>() with singleton {
        ConnectionBuilder()
    }
    // Multiton caches one connection per settings argument, so equal settings return the same
    // connection and new settings build another through the shared builder.
    bind<XMPPTCPConnection>() with multiton { connectionSettings: MedaXMPPConnectionSettings ->
        instance<ConnectionBuilder>().build(connectionSettings)
    }
    bind<Observable<XMPPConnection>>() with singleton {
        // Subscribers see connections from that same singleton builder.
        instance<ConnectionBuilder>().observerConnection
    }
    bind<ConnectionManager>() with singleton {
        // The non-null assertion throws on first resolution if instance() returns null.
        ConnectionManager.instance()!!
    }
    bind<Sender>() with singleton {
        Sender()
    }
    bind<MessagingManager>() with singleton {
        MessagingManager.instance()!!
    }

    bind<MessagingRepositoryRemote>() with singleton {
        MessagingRepositoryRemote(
                instance(),
                instance(),
                instance()
        )
    }

    bind<MessagingRepositoryLocal>() with singleton {
        MessagingRepositoryLocal(
                instance(),
                instance()
        )
    }
    bind<MessagingRepository>() with singleton {
        MessagingRepository(
                instance(),
                instance()
        )
    }
}
