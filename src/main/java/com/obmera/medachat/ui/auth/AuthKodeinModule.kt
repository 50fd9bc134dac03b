/*
 * Declares the Kodein bindings for the auth screen, where the view model, repository and both data
 * sources are each built once per Fragment and dropped with its lifecycle, resolving constructor
 * arguments from the container. Countries alone is held for the container's lifetime.
 */
package com.obmera.medachat.ui.auth

import androidx.fragment.app.Fragment
import com.obmera.medachat.utils.city.Cities
import com.obmera.medachat.utils.country.Countries
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val AUTH_MODULE_TAG = "AUTH_MODULE_TAG"

val authKodeinModule = Kodein.Module(AUTH_MODULE_TAG) {

    // Must be resolved while the Fragment is attached, since activity!! throws otherwise.
    bind<AuthViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        AuthViewModel.instance(
            context.activity!!,
            instance()
        )
    }

    bind<AuthDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        AuthDataSourceRepository(instance(), instance())
    }

    bind<AuthLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        AuthLocalDataSource(instance(), instance(), instance(), instance())
    }

    bind<AuthRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        AuthRemoteDataSource(instance(), instance(), instance())
    }

    bind<Countries>() with singleton { Countries.getInstance() }

    // Scoped per Fragment, passing that Fragment's context to getInstance.
    bind<Cities>() with scoped<Fragment>(AndroidLifecycleScope).singleton { Cities.getInstance(context.context) }
}
