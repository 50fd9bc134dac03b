/*
 * Bundles the three Retrofit services so callers pass them as one value.
 */
package com.obmera.medapay.http.service

data class ServiceManager constructor(
    val paymentHistory: PaymentHistoryService,
    val paymentStatusService: PaymentStatusService,
    val deviceTokenService: DeviceTokenService
)
