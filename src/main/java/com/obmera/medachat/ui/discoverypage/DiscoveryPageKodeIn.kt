/*
 * Registers a Kodein module that gives each Fragment lifecycle one DiscoveryPageViewModel, dropped
 * when that lifecycle ends and built from the Fragment context plus one container-resolved
 * instance.
 */
package com.obmera.medachat.ui.discoverypage

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private val DISCOVERY_MODULE_TAG = "DISCOVERY_PAGE_MODULE_TAG"

val discoveryPageKodeinModule = Kodein.Module(DISCOVERY_MODULE_TAG) {
    bind<DiscoveryPageViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        DiscoveryPageViewModel.instance(context, instance())
    }
}
