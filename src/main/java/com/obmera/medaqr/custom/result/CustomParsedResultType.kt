/*
 * Kinds of custom result; each parsed result reports one as its type.
 */
package com.obmera.medaqr.custom.result

enum class CustomParsedResultType {
    MEDA_USER, MEDA_EVENT, PURCHASE, MEDA_INVITATION, MEDA_HUNT, AIR_TIME, USSD, MEDA_UNKNOWN, MEDA_REDEEMER
}
