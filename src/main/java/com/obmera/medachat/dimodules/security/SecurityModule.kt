/*
 * Binds Keys with a provider, so every Kodein lookup constructs a fresh Keys rather than sharing
 * one instance.
 */
package com.obmera.medachat.dimodules.security

import com.obmera.medachat.security.Keys
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.provider

private const val GLOBAL_SECURITY_MODULE_TAG = "SecurityModule"

val securityModule = Kodein.Module(GLOBAL_SECURITY_MODULE_TAG) {
    bind<Keys>() with provider {
        Keys()
    }
}
