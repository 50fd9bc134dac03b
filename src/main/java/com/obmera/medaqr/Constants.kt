/*
 * Gathers string constants in one companion object, so each is read as Constants.NAME without
 * creating an instance; all are const values that the compiler inlines wherever they are used.
 */
package com.obmera.medaqr

class Constants {
    companion object {
        const val VERIFICATION_CODE = "verificationCode"

        const val PRODUCT_ID = "productId"
        const val NORMALIZED_PRODUCT_ID = "normalizedProductId"
        const val QR_RESULT_TYPE = "qrResultType"

        // Amole Merchant Payment
        const val PAYMENT_CODE = "PaymentCode"
        /**
         * The value is MerchantId, not purchaseId, so any text keyed by this constant uses that
         * spelling.
         */
        const val PURCHASE_ID = "MerchantId"

        // Meda Invitation
        const val MEDA_INVITATION_ID = "invitationId"

        // Meda User ID
        const val USER_ID = "userId"
        const val PHONE_NUMBER = "phoneNumber"

        const val TEL = "tel"

        const val TEL_ET = "tel_et"

        // Meda Hunting
        const val HUNT_ID = "huntId"
        const val HUNT_INFO = "huntInfo"

        const val ISBN = "isbn"
        const val TEXT = "text"
        const val URI = "uri"

        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"

        const val WIFI_PASSWORD = "password"
        const val WIFI_SSID = "ssid"

        const val USSD_CODE = "ussdCode"
        const val AIR_TIME_VOUCHER_NUMBER = "airTimeVoucherNumber"
    }
}
