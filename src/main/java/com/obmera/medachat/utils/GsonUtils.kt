/*
 * Resolves the Gson instance bound in the application's Kodein container and exposes it as one
 * shared object.
 */
package com.obmera.medachat.utils

import com.obmera.medachat.MedaApplication
import com.google.gson.Gson
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

object GsonUtils : KodeinAware{
    val INSTANCE by instance<Gson>()
    override val kodein: Kodein
        get() = MedaApplication.INSTANCE.kodein
}
