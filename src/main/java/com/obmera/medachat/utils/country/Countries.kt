package com.obmera.medachat.utils.country

/**
 * The countries the phone sign-in offers; one shared instance.
 */
class Countries private constructor() {
    companion object {
        private val shared by lazy { Countries() }

        fun getInstance(): Countries = shared
    }
}
