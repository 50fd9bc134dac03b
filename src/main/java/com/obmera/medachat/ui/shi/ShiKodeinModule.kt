/*
 * Registers a tagged Kodein module that binds the Shi view model, repository and local and remote
 * data sources as per-Fragment singletons tied to that Fragment's lifecycle. Each factory fills
 * its constructor with instance() calls, which Kodein resolves by type from the container.
 */
package com.obmera.medachat.ui.shi

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val SHI_MODULE_TAG = "SHI_MODULE_TAG"

val shiKodeinModule = Kodein.Module(SHI_MODULE_TAG) {

  // A retrieval from the same Fragment reuses one ShiViewModel, and a new one is built after that
  // Fragment's lifecycle ends.
  bind<ShiViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
    // Here context is the scoped Fragment.
    ShiViewModel.instance(
      context,
      instance(),
      instance(),
      instance()
    )
  }

  bind<ShiDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
    ShiDataSourceRepository(
      instance(),
      instance()
    )
  }

  bind<ShiLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
    ShiLocalDataSource(
      instance()
    )
  }

  bind<ShiRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
    ShiRemoteDataSource(
      instance(),
      instance()
    )
  }
}
