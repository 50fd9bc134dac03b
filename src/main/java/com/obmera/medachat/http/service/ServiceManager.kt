/*
 * Bundles the app's Retrofit service interfaces into one value that callers can pass around
 * together.
 */
package com.obmera.medachat.http.service

/**
 * Three fields share the RegistrationService type, and data-class equality compares all nine
 * services.
 */
data class ServiceManager(
        val phoneAuth: PhoneAuthService,
        val registrationService: RegistrationService,
        val registrationServiceScalar: RegistrationService,
        val editUserService: RegistrationService,

        val contactSyncService: ContactSyncService,
        val downloadService: DownloadService,
        val settingService: SettingService,
        val shiService: ShiService,
        val xmppService: XMPPService
)
