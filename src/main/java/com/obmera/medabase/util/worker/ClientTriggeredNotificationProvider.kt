package com.obmera.medabase.util.worker

/**
 * Called by the payment gate when a client-side event should raise a notification.
 */
interface ClientTriggeredNotificationProvider {
    fun onBalanceInsufficient(context: android.content.Context)
    fun onCartAbandoned(context: android.content.Context, payload: String)
}
