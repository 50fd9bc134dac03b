/*
 * Builds Android notifications from a map of string parameters. composeContent picks a content
 * class from "contentType" and returns its builder, or null when the type is missing or an
 * exception occurs. composeActionButtons and composeTapAction then take that builder. They add
 * buttons parsed from the "actionButtons" JSON array and a tap action from "tapActionType" and
 * "tapActionData". Every stage catches any exception, so a malformed parameter leaves the builder
 * as it was, or, for buttons, with only the entries processed before the bad one.
 */
package com.obmera.medachat.service.notification

import android.content.Context
import androidx.core.app.NotificationCompat
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.notification.NotificationActionButtonType
import com.obmera.medachat.notification.NotificationContentType
import com.obmera.medachat.notification.NotificationTapActionType
import com.obmera.medachat.notification.action.EmptyActionButton
import com.obmera.medachat.notification.action.LinkActionButton
import com.obmera.medachat.notification.action.MiniAppActionButton
import com.obmera.medachat.notification.action.PayActionButton
import com.obmera.medachat.notification.content.ExpandableImageNotification
import com.obmera.medachat.notification.content.ImageOnlyNotification
import com.obmera.medachat.notification.content.SimpleTextNotification
import com.obmera.medachat.notification.tap.DefaultTapAction
import com.obmera.medachat.notification.tap.LinkTapAction
import com.obmera.medachat.notification.tap.MiniAppTapAction
import com.obmera.medachat.notification.tap.PayTapAction
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject

class NotificationComposer {

    companion object {
        suspend fun composeContent(context: Context, params: Map<String, String>): NotificationCompat.Builder? {
            try {
                if (!params.containsKey("contentType")) {
                    return null
                }

                val notificationContentType = params["contentType"]!!

                // Falls back to the default channel id string resource when no "channelId" is
                // given.
                val channelId = params["channelId"]
                        ?: context.getString(R.string.notificationDefaultChannelId)


                val builder = NotificationCompat.Builder(MedaApplication.INSTANCE, channelId)
                // Auto-cancel removes the notification once the user taps it.
                builder.setAutoCancel(true)

                val notificationType = NotificationContentType.fromString(notificationContentType)

                // Any content type other than EXPANDABLE_IMAGE or IMAGE_ONLY is shown as simple
                // text.
                val notification = when(notificationType){
                    NotificationContentType.EXPANDABLE_IMAGE -> ExpandableImageNotification(params)
                    NotificationContentType.IMAGE_ONLY -> ImageOnlyNotification(params)
                    else -> SimpleTextNotification(params)
                }

                // buildNotification runs in a GlobalScope coroutine and this call suspends until
                // it finishes, so an exception thrown there surfaces at await and becomes a null
                // result.
                return GlobalScope.async {
                    notification.buildNotification(builder)
                }.await()
            } catch (e: Exception) {
                return null
            }

        }


        fun composeActionButtons(notificationId: Int, params: Map<String, String>, builder: NotificationCompat.Builder): NotificationCompat.Builder {

            try {
                if (params.containsKey("actionButtons")) {
                    // Each entry is expected to be an object with a "type" string and optional
                    // "data" and "title" objects; a missing "type" throws and abandons the
                    // remaining entries.
                    val jsonArray = JSONArray(params["actionButtons"])

                    val count = jsonArray.length()
                    if (count > 0) {
                        for (i in 0 until count) {
                            val jl = jsonArray.getJSONObject(i)

                            val actionButtonType = jl.getString("type")
                            val data = if (jl.has("data")) jl.getJSONObject("data") else null
                            val title = if (jl.has("title")) jl.getJSONObject("title") else null

                            val buttonType = NotificationActionButtonType.fromString(actionButtonType)

                            val actionButton = when (buttonType) {
                                NotificationActionButtonType.MINI_APP -> MiniAppActionButton(notificationId)
                                NotificationActionButtonType.PAY -> PayActionButton(notificationId)
                                NotificationActionButtonType.LINK -> LinkActionButton(notificationId)
                                else -> EmptyActionButton(notificationId)
                            }

                            // Unrecognised types map to EmptyActionButton, which is skipped, so
                            // they add no button.
                            if (actionButton !is EmptyActionButton) {
                                actionButton.addActionButton(builder,data , title)
                            }
                        }
                    }


                }
            } catch (e: Exception) {
            }

            return builder
        }

        fun composeTapAction(params: Map<String, String>, builder: NotificationCompat.Builder): NotificationCompat.Builder {
            try{
                if(params.containsKey("tapActionType")){
                    val tapActionType = params["tapActionType"]!!
                    // tapActionData is parsed only when present; invalid JSON throws, and the
                    // builder is returned unchanged.
                    val tapActionData =  if(params["tapActionData"] != null)
                        JSONObject(params["tapActionData"]!!) else
                        null

                    val notificationTapActionType = NotificationTapActionType.fromString(tapActionType)

                    // Any unrecognised tap type falls back to DefaultTapAction.
                    val tapAction = when(notificationTapActionType){
                        NotificationTapActionType.MINI_APP -> {
                            MiniAppTapAction()
                        }
                        NotificationTapActionType.PAY ->{
                            PayTapAction()
                        }
                        NotificationTapActionType.LINK ->{
                            LinkTapAction()
                        }
                        else ->{
                            DefaultTapAction()
                        }
                    }

                    return tapAction.addTapAction(builder, tapActionData)
                }
            }catch (e:Exception){

            }
            // Reached when there is no "tapActionType" or when parsing or adding the tap action
            // failed.
            return builder
        }
    }
}
