/*
 * Registers Retrofit-generated HTTP service interfaces as Kodein singletons and combines them into
 * one ServiceManager. Each service comes from a Retrofit instance chosen by tag, so the same
 * interface can target different Retrofit setups. Each object is created on first retrieval and
 * then reused.
 */
package com.obmera.medachat.dimodules.service

import com.obmera.medachat.http.service.ContactSyncService
import com.obmera.medachat.http.service.DownloadService
import com.obmera.medachat.http.service.PhoneAuthService
import com.obmera.medachat.http.service.RegistrationService
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.http.service.SettingService
import com.obmera.medachat.http.service.ShiService
import com.obmera.medachat.http.service.XMPPService
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

/**
 * Kodein keys a binding by type plus tag, so these three tags keep the RegistrationService
 * bindings apart, and ServiceManager resolves them by the same constants.
 */
const val REGISTRATION_TEMPORARY = "registration_temporary"
const val REGISTRATION_SCALAR = "registration_scalar"
const val REGISTRATION_PERMANENT = "registration_permanent"
private const val SERVICE_MODULE_TAG = "serviceModule"

val serviceModule = Kodein.Module(SERVICE_MODULE_TAG) {

    bind<PhoneAuthService>() with singleton {
        instance<Retrofit>(tag = "retrofit_temporary").create(PhoneAuthService::class.java)
    }

    // Same interface as the next two bindings; only the tag and the Retrofit it is built from
    // differ.
    bind<RegistrationService>(tag = REGISTRATION_TEMPORARY) with singleton {
        instance<Retrofit>(tag = "retrofit_temporary").create(RegistrationService::class.java)
    }

    bind<RegistrationService>(tag = REGISTRATION_SCALAR) with singleton {
        instance<Retrofit>(tag = "retrofit_scalar").create(RegistrationService::class.java)
    }

    bind<RegistrationService>(tag = REGISTRATION_PERMANENT) with singleton {
        // No tag, so this uses the untagged Retrofit binding, like the other services without a
        // tag.
        instance<Retrofit>().create(RegistrationService::class.java)
    }

    bind<ContactSyncService>() with singleton {
        instance<Retrofit>().create(ContactSyncService::class.java)
    }

    bind<DownloadService>() with singleton {
        instance<Retrofit>().create(DownloadService::class.java)
    }

    bind<SettingService>() with singleton {
        instance<Retrofit>().create(SettingService::class.java)
    }

    bind<ShiService>() with singleton {
        // Only ShiService is built from the "retrofit_shi" Retrofit.
        instance<Retrofit>(tag = "retrofit_shi").create(ShiService::class.java)
    }

    bind<XMPPService>() with singleton {
        instance<Retrofit>().create(XMPPService::class.java)
    }

    bind<ServiceManager>() with singleton {
        // Untagged instance() calls infer their type from each parameter; the RegistrationService
        // arguments need explicit tags because this module binds RegistrationService only under
        // tags.
        ServiceManager(
            phoneAuth = instance<PhoneAuthService>(),
            registrationService = instance<RegistrationService>(REGISTRATION_TEMPORARY),
            registrationServiceScalar = instance<RegistrationService>(REGISTRATION_SCALAR),
            editUserService = instance<RegistrationService>(REGISTRATION_PERMANENT),
            contactSyncService = instance(),
            downloadService = instance(),
            settingService = instance(),
            shiService = instance(),
            xmppService = instance()
        )
    }
}
