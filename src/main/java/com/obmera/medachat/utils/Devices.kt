package com.obmera.medachat.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.obmera.medachat.MedaApplication

/**
 * The device's country code.
 *
 * Order of preference
 * 1. Telephony
 * 2. Network
 * 3. Locale configuration
 *
 * @param androidContext This is a Android's [Context]
 */
fun getDeviceCountry(androidContext: Context): String {
    val telephonyManager =
        androidContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // SIM and network codes are lowercase ISO codes, while the locale country is usually
    // uppercase, so the case of the result depends on the source.
    var dCountryCode = telephonyManager.simCountryIso
    // Could happen when there's no sim
    if (TextUtils.isEmpty(dCountryCode))
        dCountryCode = telephonyManager.networkCountryIso
    // If there's still no code use locale configuration
    if (TextUtils.isEmpty(dCountryCode))
        dCountryCode = androidContext.resources.configuration.locale.country

    // This can still be empty if the locale has no country.
    return dCountryCode
}

fun getDeviceMetaData(): DeviceMetadata {
    MedaApplication.INSTANCE.applicationContext
    // This local version shadows the top-level one and compares case-insensitively: "google" with
    // "Google Pixel" gives "Google Pixel", and "Google" with "Pixel 5" gives "Google Pixel 5".
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            model.capitalize()
        else
            "${manufacturer.capitalize()} $model"
    }
    return DeviceMetadata(
        manufacturer = Build.MANUFACTURER,
        model = getDeviceName(),
        brand = Build.BRAND,
        os = Build.VERSION.SDK_INT,
        board = Build.BOARD
    )
}

/**
 * Case-sensitive: "samsung" with "Samsung X" gives "Samsung Samsung X".
 */
fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    return if (model.startsWith(manufacturer))
        model.capitalize()
    else
        "${manufacturer.capitalize()} $model"
}
