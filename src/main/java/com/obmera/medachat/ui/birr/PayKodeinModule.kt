/*
 * Wires the pay feature's dependencies into Kodein: a repository, local and remote data sources,
 * airtime and school data sources, and a view model built from them. Every binding is scoped to a
 * Fragment, so each fragment gets its own instances, and each instance() argument is resolved by
 * type from the enclosing container.
 */
package com.obmera.medachat.ui.birr

import androidx.fragment.app.Fragment
import com.obmera.medachat.ui.airtime.AirtimeDataSource
import com.obmera.medachat.ui.school.SchoolDataSource
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.multiton
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private val PAY_MODULE_TAG = "PAY_MODULE_TAG"
val payKodeinModule = Kodein.Module(PAY_MODULE_TAG) {

    // With the multiItem lifecycle scope, singleton keeps one repository per fragment until that
    // fragment's lifecycle is destroyed, and a new fragment gets a fresh one.
    bind<PayDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        PayDataSourceRepository(
            instance(),
            instance()
        )
    }

    bind<PayLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        PayLocalDataSource(
            instance(),
            instance()
        )
    }

    bind<PayRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        PayRemoteDataSource(
            instance()
        )
    }

    bind<AirtimeDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        AirtimeDataSource(
            instance(),
            instance()
        )
    }

    bind<SchoolDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        SchoolDataSource(
            instance(),
            instance()
        )
    }

    // A multiton caches one view model per distinct Int argument within a fragment, although the
    // argument itself is ignored when building it. Here, context is the Fragment the binding is
    // retrieved for.
    bind<PayViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).multiton { _: Int ->
        PayViewModel.instance(

            context,
            instance(),
            instance(),
            instance(),
            instance()

        )
    }
}
