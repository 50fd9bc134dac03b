package com.obmera.medaqr

/**
 * The format of QR expectation
 * @param id Unique id
 * @param expectationName Name of expectation
 */
enum class QrExpectation(val id: Int,
                         val expectationName: String) {
    /**
     * Matching in QrResultHandler compares these constant names with parser type names, so
     * renaming a constant changes what it matches.
     */
    MEDA_USER(1200, "Meda User"),
    MEDA_EVENT(1201, "Meda Event"),
    PURCHASE(1202, "Amole Merchant"),
    MEDA_INVITATION(1203, "Meda Invitation"),
    MEDA_HUNT(1204, "Meda Hunt"),
    MEDA_PRODUCT(1205, "Meda Hunt"),
    MEDA_REDEEMER(1299, "Meda Redeemer"),
    TEL(1500, "Telephone"),
    NONE(0, "None")

}
