/*
 * Registers the Discover screen's view model, repository and local and remote data sources with
 * Kodein, each as a singleton scoped to a Fragment's Android lifecycle. Dependencies are resolved
 * by type from this container when first requested.
 */
package com.obmera.medachat.ui.discover

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val DISCOVER_MODULE_TAG = "DISCOVER_MODULE_TAG"

val discoverKodeinModule = Kodein.Module(DISCOVER_MODULE_TAG) {

    // Scoping by AndroidLifecycleScope gives one shared instance per fragment, released when that
    // fragment's lifecycle ends.
    bind<DiscoverViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        DiscoverViewModel.instance(context, instance(), instance())
    }

    bind<DiscoverDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        DiscoverDataSourceRepository(instance(), instance())
    }

    bind<DiscoverLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        DiscoverLocalDataSource()
    }

    bind<DiscoverRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        DiscoverRemoteDataSource()
    }
}
