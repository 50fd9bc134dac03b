package com.obmera.medachat.crypto

import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

object PGP {
    class PRNGFixException(cause: Throwable) : Exception(cause)

    /**
     * Checks that the platform gives a strong random source, which the crypto provider needs.
     */
    @Throws(PRNGFixException::class)
    fun registerProvider() {
        try {
            SecureRandom.getInstanceStrong()
        } catch (e: NoSuchAlgorithmException) {
            throw PRNGFixException(e)
        }
    }
}
