/*
 * Turns a parsed VIN into labelled text fields and hands them to TextHandler under the title
 * "VIN", so vehicle codes are shown as plain text rather than getting their own actions.
 */
package com.obmera.medachat.ui.qr.handler

import com.obmera.medachat.ui.qr.QrAction
import com.google.zxing.client.result.VINParsedResult
import java.util.HashMap

/**
 * Encompassing VIN as just text
 */
object VinHandler {
    fun handle(action: QrAction, vinParsedResult: VINParsedResult) {
        val countryCode = vinParsedResult.countryCode
        val worldManufacturerID = vinParsedResult.worldManufacturerID
        val modelYear = vinParsedResult.modelYear
        val plantCode = vinParsedResult.plantCode
        val sequentialNumber = vinParsedResult.sequentialNumber
        val vehicleAttributes = vinParsedResult.vehicleAttributes
        val vehicleDescriptorSection = vinParsedResult.vehicleDescriptorSection

        // Keys are display labels; HashMap keeps no insertion order, so the fields may appear in
        // any order.
        val vinDetails = HashMap<String, String>()
        vinDetails["Country code"] = countryCode
        vinDetails["World manufacturer ID"] = worldManufacturerID
        // The numeric parts are converted with toString so that every value fits the String map.
        vinDetails["Model year"] = modelYear.toString()
        vinDetails["Plant code"] = plantCode.toString()
        vinDetails["Sequential number"] = sequentialNumber
        vinDetails["Vehicle attributes"] = vehicleAttributes
        vinDetails["Vehicle descriptor section"] = vehicleDescriptorSection

        return TextHandler.handle(action, vinDetails, "VIN")
    }
}
