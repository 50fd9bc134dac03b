/*
 * Registers Kodein bindings for the notification message screen. Each Fragment gets its own single
 * view model, repository, and local and remote data sources, kept for that Fragment's lifecycle.
 * Each instance() argument is resolved by type from the container when the binding is first
 * requested.
 */
package com.obmera.medachat.ui.notification

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val NOTIFICATION_MESSAGE_MODULE_TAG = "NOTIFICATION_MESSAGE_MODULE_TAG"

val notificationKodeinModule = Kodein.Module(NOTIFICATION_MESSAGE_MODULE_TAG) {
    bind<NotificationMessageViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // In a Fragment-scoped binding, context is the Fragment that owns the scope.
        NotificationMessageViewModel.instance(context, instance(), instance())
    }
    bind<NotificationMessageDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        NotificationMessageDataSourceRepository(instance(), instance())
    }
    bind<NotificationMessageLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        NotificationMessageLocalDataSource()

    }
    bind<NotificationMessageRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        NotificationMessageRemoteDataSource()
    }
}
