/*
 * Declares a Kodein module that builds the updater and auth view models, repositories and data
 * sources. Each `instance()` argument is resolved by the parameter's type when the binding is
 * first retrieved, and can be another binding in this module. Scoped bindings must be retrieved
 * with an AppCompatActivity as context.
 */
package com.obmera.medachat.ui.updater

import androidx.appcompat.app.AppCompatActivity
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.auth.AuthLocalDataSource
import com.obmera.medachat.ui.auth.AuthRemoteDataSource
import com.obmera.medachat.ui.discoverypage.DiscoveryPageViewModel
import com.google.firebase.database.FirebaseDatabase
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val UPDATER_MODULE_TAG = "UPDATER_MODULE_TAG"

/**
 * Updater and auth bindings; all but [FirebaseDatabase] are singletons per activity lifecycle.
 */
val updaterKodeinModule = Kodein.Module(UPDATER_MODULE_TAG) {

    // Here `context` is the AppCompatActivity of the scope. Each activity gets its own
    // UpdaterViewModel, which is dropped when that activity is destroyed.
    bind<UpdaterViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        UpdaterViewModel.instance(
                context,
                instance(),
                instance()
        )
    }

    bind<DiscoveryPageViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        DiscoveryPageViewModel.instance(
                context,
                instance()
        )
    }

    bind<UpdaterDataSourceRepository>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        UpdaterDataSourceRepository(
                instance(),
                instance()
        )
    }

    // Unscoped, so one FirebaseDatabase from getInstance() is shared by every activity and
    // outlives them.
    bind<FirebaseDatabase>() with singleton {
        FirebaseDatabase.getInstance()
    }

    bind<UpdaterLocalDataSource>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        UpdaterLocalDataSource(
                instance()
        )
    }

    bind<UpdaterRemoteDataSource>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        UpdaterRemoteDataSource(
                instance()
        )
    }

    bind<AuthDataSourceRepository>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        AuthDataSourceRepository(
                instance(),
                instance()
        )
    }

    // All four arguments are resolved by type. If a needed binding is absent, retrieval fails at
    // runtime, not when the module is declared.
    bind<AuthLocalDataSource>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        AuthLocalDataSource(
                instance(),
                instance(),
                instance(),
                instance()
        )
    }

    bind<AuthRemoteDataSource>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        AuthRemoteDataSource(
                instance(),
                instance(),
                instance()
        )
    }

}
