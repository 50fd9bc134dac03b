/*
 * Registers Kodein bindings for the FAQ screen's view model, repository and two data sources, each
 * kept as a single instance per Fragment lifecycle through AndroidLifecycleScope.
 */
package com.obmera.medachat.ui.faq

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val FAQ_MODULE_TAG = "FAQ_MODULE_TAG"

val faqKodeinModule = Kodein.Module(FAQ_MODULE_TAG) {
    // Here context is the Fragment that owns the scope, so the view model comes from that
    // Fragment's ViewModelProvider, and instance() resolves the repository from the binding below.
    bind<FaqViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        FaqViewModel.instance(context, instance())
    }
    bind<FaqDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        FaqDataSourceRepository(instance(), instance())
    }
    bind<FaqLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        FaqLocalDataSource()
    }
    bind<FaqRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        FaqRemoteDataSource()
    }
}
