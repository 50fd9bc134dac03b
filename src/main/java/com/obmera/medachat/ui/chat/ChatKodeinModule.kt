/*
 * Registers the chat screen's view model, repository and local and remote data sources in a Kodein
 * module. Each is built once per Fragment and kept for that Fragment's lifecycle.
 */
package com.obmera.medachat.ui.chat

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val CHAT_MODULE_TAG = "CHAT_MODULE_TAG"
/**
 * Passing false as the second argument makes Kodein reject a second binding for the same type
 * unless it is declared as an override.
 */
val chatKodeinModule = Kodein.Module(
        CHAT_MODULE_TAG,
        false
) {

    // Inside a Fragment-scoped binding, context is that Fragment; each instance() argument is
    // resolved by type from the container.
    bind<ChatViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        ChatViewModel.instance(
                context,
                instance(),
                instance()
        )
    }
    bind<ChatDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        ChatDataSourceRepository(
                instance(),
                instance()
        )
    }
    bind<ChatLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        ChatLocalDataSource()
    }
    bind<ChatRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        ChatRemoteDataSource()
    }
}
