/*
 * Kodein module that teaches the container to build Modules as one shared instance, created on
 * first request.
 */
package com.obmera.medachat.dimodules.module

import com.obmera.medachat.modules.Modules
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

private const val MODULES_MODULE_TAG = "modulesDIModule"

val modulesDIModule = Kodein.Module(MODULES_MODULE_TAG) {
    // Both constructor arguments are resolved by type from other Kodein bindings.
    bind<Modules>() with singleton {
        Modules(
            instance(),
            instance()
        )
    }
}
