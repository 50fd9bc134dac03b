/*
 * Sends this device's Firebase messaging token to a backend and turns incoming message parameter
 * maps into shown notifications. registerFcmTokenListener fetches the instance ID on a coroutine
 * and, when the task succeeds, hands the token to publishFcmToken, which sends it with the user's
 * two ids as an Rx Single on the io scheduler and only logs the outcome. publishNotification takes
 * the channel values from the map or from string resources, then passes a builder through
 * NotificationComposer's content, tap action and action button steps before handing it to
 * Notifier.
 */
package com.obmera.medachat.notification

import android.content.Context

import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.R
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.service.notification.NotificationComposer
import com.obmera.medachat.service.notification.Notifier
import com.obmera.medapay.http.service.ServiceManager
import com.obmera.medapay.http.service.bean.DeviceTokenRequest
import com.obmera.medapay.http.service.bean.DeviceTokenResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import timber.log.Timber

class NotificationPublisher {
    companion object {
        private fun publishFcmToken(
            serviceManager: ServiceManager,
            userInfo: UserInfo, token: String
        ) {
            // only publish when both user ids are set
            if (userInfo.compatId != 0 && userInfo.preferredUsername != 0L) {
                // The two ids are turned into strings by template, so the request carries their
                // decimal text.
                serviceManager.deviceTokenService
                    .publishFcmToken(
                        DeviceTokenRequest(
                            "${userInfo.compatId}",
                            "${userInfo.preferredUsername}",
                            token
                        )
                    )
                    .subscribeOn(RxSchedulers.io)
                    .subscribe(
                        object : SingleObserver<DeviceTokenResponse> {
                            // The Disposable is not kept, so the request is never cancelled from
                            // this class.
                            override fun onSubscribe(d: Disposable) {}
                            override fun onSuccess(response: DeviceTokenResponse) {
                                Timber.d(response.message)
                            }

                            override fun onError(e: Throwable) {
                                Timber.e(e)
                            }
                        }
                    )
            }
        }

        /**
         * A failed task or a null token ends without publishing and without logging anything.
         */
        fun registerFcmTokenListener(userInfo: UserInfo, serviceManager: ServiceManager) {
            GlobalScope.launch {
                FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            return@OnCompleteListener
                        }
                        // Get new Instance ID token
                        val token = task.result?.token
                        token?.let { publishFcmToken(serviceManager, userInfo, it) }
                    })
            }
        }

        fun publishNotification(context: Context, params: Map<String, String>) {
            val channelId =
                params["channelId"] ?: context.getString(R.string.notificationDefaultChannelId)
            val channel =
                params["channel"] ?: context.getString(R.string.notificationDefaultChannelName)
            // Converting the millisecond time to Int keeps only its low 32 bits, so the id can be
            // negative; the same id goes to the action buttons and to Notifier so both refer to
            // one notification.
            val notificationId: Int = System.currentTimeMillis().toInt()

            // The outer Deferred is never awaited, so the caller gets no result and does not see
            // exceptions thrown inside.
            GlobalScope.async {
                // composeContent is awaited before anything else, and a null builder means no
                // notification is shown.
                val builder = GlobalScope.async {
                    NotificationComposer.composeContent(
                        context,
                        params
                    )
                }.await()
                if (builder != null) {
                    val tapActionBuilder =
                        NotificationComposer.composeTapAction(
                            params,
                            builder
                        )
                    // Each step takes the builder returned by the previous one, so the tap action
                    // is added before the action buttons.
                    val actionsBuilder =
                        NotificationComposer.composeActionButtons(
                            notificationId,
                            params,
                            tapActionBuilder
                        )
                    Notifier.publishNotification(
                        actionsBuilder,
                        channelId,
                        channel,
                        notificationId
                    )
                }
            }
        }
    }
}
