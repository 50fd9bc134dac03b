/*
 * Wires the profile screen for Kodein: the view model takes a profile repository and a contact
 * repository, and the profile repository takes remote and local profile sources. Each binding is
 * one instance per Fragment lifecycle.
 */
package com.obmera.medachat.ui.profile

import androidx.fragment.app.Fragment
import com.obmera.medachat.ui.contact.ContactDataSourceRepository
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val PROFILE_MODULE_TAG = "PROFILE_MODULE_TAG"

val profileKodeinModule = Kodein.Module(PROFILE_MODULE_TAG) {

    // Resolving this needs a Fragment context, and ContactDataSourceRepository must be bound in
    // the container importing this module.
    bind() from scoped<Fragment>(AndroidLifecycleScope).singleton {
        ProfileViewModel.instance(context,
            instance<ProfileDataSourceRepository>(),
            instance<ContactDataSourceRepository>()
        )
    }

    bind() from scoped<Fragment>(AndroidLifecycleScope).singleton {
        ProfileDataSourceRepository(instance<ProfileRemoteDataSource>(), instance<ProfileLocalDataSource>())
    }

    bind() from scoped<Fragment>(AndroidLifecycleScope).singleton {
        ProfileLocalDataSource()
    }

    bind() from scoped<Fragment>(AndroidLifecycleScope).singleton {
        ProfileRemoteDataSource()
    }
}
