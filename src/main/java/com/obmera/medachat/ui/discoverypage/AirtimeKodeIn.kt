/*
 * Registers a Kodein module that gives each Fragment lifecycle its own single AirtimeViewModel,
 * built from the Fragment context and two instances resolved from the container.
 */
package com.obmera.medachat.ui.discoverypage

import androidx.fragment.app.Fragment
import com.obmera.medachat.ui.airtime.AirtimeViewModel
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private val AIRTIME_MODULE_TAG = "AIRTIME_MODULE_TAG"

val airtimeKodeinModule = Kodein.Module(AIRTIME_MODULE_TAG) {
    bind<AirtimeViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        AirtimeViewModel.instance(context, instance(), instance())
    }
}
