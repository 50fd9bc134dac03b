/*
 * Maps each showcase id constant to a Showcase holding its overlay layout. The map fills itself on
 * construction, so every new instance holds the same five entries. ShowcaseHelper builds one per
 * lookup and treats a missing key as no showcase.
 */
package com.obmera.medachat.showcase

import com.obmera.medachat.R

class ShowcaseMap: HashMap<Int, Showcase>() {
    companion object {
        /**
         * Each value is both a map key and the id stored in its Showcase, so they must stay
         * distinct.
         */
        const val PAY_BALANCE = 1
        const val PAY_TAP_TO_SEND= 2
        const val PAY_SEND = 3
        const val PAY_SEARCH_CONTACT = 4
        const val PAY_QR_CODE = 5
    }

    init {
        put(
            PAY_BALANCE, Showcase(
                PAY_BALANCE,
                R.layout.view_showcase_pay_balance
            )
        )
        put(
            PAY_TAP_TO_SEND, Showcase(
                PAY_TAP_TO_SEND,
                R.layout.view_showcase_pay_tap_to_send
            )
        )
        put(
            PAY_SEND, Showcase(
                PAY_SEND,
                R.layout.view_showcase_pay_send
            )
        )
        put(
            PAY_SEARCH_CONTACT, Showcase(
                PAY_SEARCH_CONTACT,
                R.layout.view_showcase_pay_selector_search
            )
        )
        put(
            PAY_QR_CODE, Showcase(
                PAY_QR_CODE,
                R.layout.view_showcase_pay_selector_qr
            )
        )
    }
}
