/*
 * Registers the web viewer's view model, repository and two data sources in a Kodein module, each
 * created once per Fragment lifecycle scope.
 */
package com.obmera.medachat.ui.webviewer

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val WEBVIEWER_MODULE_TAG = "WEBVIEWER_MODULE_TAG"

val webviewerKodeinModule = Kodein.Module(name = WEBVIEWER_MODULE_TAG) {
    // With multiItem scope each Fragment gets its own instance, released when that Fragment's
    // lifecycle ends.
    bind<WebViewerViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        // Here context is the scoped Fragment; each instance() is resolved from the container by
        // parameter type.
        WebViewerViewModel.instance(
            context,
            instance(),
            instance()
        )
    }
    bind<WebViewerDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        WebViewerDataSourceRepository(
            instance(),
            instance()
        )
    }
    bind<WebViewerLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton { WebViewerLocalDataSource() }
    bind<WebViewerRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton { WebViewerRemoteDataSource() }
}
