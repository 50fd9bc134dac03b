/*
 * Registers a Kodein module that gives each Fragment its own ContentsViewModel, built from that
 * fragment plus two dependencies resolved from the container.
 */
package com.obmera.medachat.ui.contents

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val CONTENTS_MODULE_TAG = "CONTENTS_MODULE_TAG"

val contentsKodeinModule = Kodein.Module(CONTENTS_MODULE_TAG) {
    // The multiItem lifecycle scope keeps a separate singleton per fragment, released when that
    // fragment's lifecycle ends.
    bind<ContentsViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        // Here this.context is the scoping Fragment, and both instance() calls resolve by the
        // parameter types that ContentsViewModel.instance expects.
        ContentsViewModel.instance(
            this.context,
            instance(),
            instance()
        )
    }
}
