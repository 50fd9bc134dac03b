/*
 * Registers QrViewModel with Kodein so each Fragment that asks for it gets one instance per
 * lifecycle scope, built from that fragment and the injected AuthDataSourceRepository.
 */
package com.obmera.medachat.ui.qr

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val QR_MODULE_TAG = "QR_MODULE_TAG"

val qrKodeinModule = Kodein.Module(QR_MODULE_TAG) {
    // Here context is the fragment that owns the scope.
    bind<QrViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        QrViewModel.instance(
            fragment = context,
            authRepo = instance()
        )
    }
}
