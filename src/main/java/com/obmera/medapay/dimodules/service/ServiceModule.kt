/*
 * Registers the payment HTTP service interfaces in a Kodein module, each built from one Retrofit
 * instance, plus a ServiceManager that gets its arguments from the same container.
 */
package com.obmera.medapay.dimodules.service

import com.obmera.medapay.http.service.DeviceTokenService
import com.obmera.medapay.http.service.PaymentHistoryService
import com.obmera.medapay.http.service.PaymentStatusService
import com.obmera.medapay.http.service.ServiceManager
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

val medaPayServiceModule = Kodein.Module("medaPayServiceModule") {
    // A singleton block runs only on first lookup, so each Retrofit proxy is created once and then
    // shared; the tag must match the Retrofit binding's tag exactly.
    bind<PaymentHistoryService>() with singleton {
        instance<Retrofit>(tag = "medaPayRetrofit")
            .create(PaymentHistoryService::class.java)
    }
    bind<PaymentStatusService>() with singleton {
        instance<Retrofit>(tag = "medaPayRetrofit")
            .create(PaymentStatusService::class.java)
    }
    bind<DeviceTokenService>() with singleton {
        instance<Retrofit>(tag = "medaPayRetrofit")
            .create(DeviceTokenService::class.java)
    }
    bind<ServiceManager>() with singleton {
        // Each instance() call is resolved from the container by the type of the matching
        // constructor parameter.
        ServiceManager(instance(), instance(), instance())
    }
}
