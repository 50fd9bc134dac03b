/*
 * Declares a Kodein module that supplies SchoolViewModel to fragments.
 */
@file:JvmName("SchoolKodeInKt")

package com.obmera.medachat.ui.discoverypage

import androidx.fragment.app.Fragment

import com.obmera.medachat.ui.school.SchoolViewModel

import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val SCHOOL_MODULE_TAG = "DISCOVERY_PAGE_MODULE_TAG"

val schoolKodeinModule = Kodein.Module(SCHOOL_MODULE_TAG) {
    // The scoped singleton gives each Fragment one instance tied to its lifecycle; the two
    // instance() calls resolve the dependencies from other bindings.
    bind<SchoolViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton{
        SchoolViewModel.instance(context,instance(),instance())
    }
}
