/*
 * Registers the home screen's view model, repository and local and remote data sources with
 * Kodein, each as a singleton scoped to the Fragment that asks for it, so one Fragment shares one
 * instance of each until its lifecycle ends while another Fragment gets its own.
 */
package com.obmera.medachat.ui.home

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val HOME_MODULE_TAG = "HOME_MODULE_TAG"
/**
 * With allowSilentOverride false, binding any of these types again elsewhere needs an explicit
 * override.
 */
val homeKodeinModule = Kodein.Module(
    HOME_MODULE_TAG,
    allowSilentOverride = false,
    init = {

        bind<HomeViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
            HomeViewModel.instance(context, instance(), instance())
        }

        bind<HomeDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
            HomeDataSourceRepository(instance(), instance())
        }

        bind<HomeLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
            HomeLocalDataSource(instance())
        }

        bind<HomeRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
            HomeRemoteDataSource(instance())
        }
    }
)
