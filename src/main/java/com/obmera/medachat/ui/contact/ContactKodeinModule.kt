/*
 * Wires the contact screen's object graph for Kodein, with one set of instances per Fragment. The
 * view model gets a repository that combines remote and local sources, a list factory built over a
 * list source, and the messaging repository. Within one fragment, the list source and the
 * repository share a single ContactRemoteDataSource. Bindings resolve lazily, so their order here
 * does not matter.
 */
package com.obmera.medachat.ui.contact

import androidx.fragment.app.Fragment
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.ContactsInfo
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.repository.MessagingRepository
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * Names the module when it is imported into a container.
 */
private const val CONTACT_MODULE_TAG = "CONTACT_MODULE_TAG"

val contactKodeinModule = Kodein.Module(CONTACT_MODULE_TAG) {
    // Each fragment gets its own singleton, released when that fragment is destroyed, and context
    // is that fragment.
    bind<ContactViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ContactViewModel.instance(
            context,
            instance<ContactDataSourceRepository>(),
            instance<ContactListDataSourceFactory>(),
            instance<MessagingRepository>()
        )
    }

    bind<ContactListDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ContactListDataSource(instance<ContactRemoteDataSource>())
    }

    bind<ContactListDataSourceFactory>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ContactListDataSourceFactory(instance<ContactListDataSource>())
    }

    bind<ContactDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ContactDataSourceRepository(
            instance<ContactRemoteDataSource>(),
            instance<ContactLocalDataSource>()
        )
    }

    // Receives the same factory instance as the view model, since both resolve in one fragment's
    // scope.
    bind<ContactLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ContactLocalDataSource(
            instance<ContactListDataSourceFactory>(),
            instance<ContactsInfo>(),
            instance<MedaDB>()
        )
    }

    // ServiceManager, ContactsInfo, MedaDB and MessagingRepository must be bound in the importing
    // container, or resolution fails.
    bind<ContactRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ContactRemoteDataSource(
            instance<ServiceManager>()
        )
    }

}
