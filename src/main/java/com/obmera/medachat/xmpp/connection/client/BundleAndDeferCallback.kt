package com.obmera.medachat.xmpp.connection.client

/**
 * Implementations may keep the passed BundleAndDefer to end bundling before the returned time.
 */
interface BundleAndDeferCallback {

    /**
     * Get the number of milliseconds to continue bundling incoming messages for.
     *
     * @param bundleAndDefer an object to stop the current bundle.
     * @return the milliseconds to continue bundling for.
     */
    fun getBundleAndDeferMillis(bundleAndDefer: BundleAndDefer?): Int
}
