/*
 * Kodein module that hands every requester the one process-wide default EventBus instance.
 */
package com.obmera.medachat.dimodules.eventbus

import org.greenrobot.eventbus.EventBus
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

private const val EVENT_BUS_MODULE_TAG = "eventBusModule"

val eventBusModule = Kodein.Module(EVENT_BUS_MODULE_TAG) {

    // Bound as a singleton, so the bus is fetched once and then reused.
    bind() from singleton {
        EventBus.getDefault()
    }

}
