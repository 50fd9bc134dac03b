/*
 * Binds one notification message row. The image, title and subtitle views are looked up once when
 * the holder is created. bind then fills them from the message: the image through Glide, the title
 * and subtitle as localized text. It also wires a push-down animated click that passes the message
 * to the fragment's StateListener.
 */
package com.obmera.medachat.ui.notification

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obmera.medabase.adapter.AutoDisposeViewHolder
import com.obmera.medabase.ext.getLocalizedValue
import com.obmera.medabase.image.GlideApp
import com.obmera.medachat.R
import com.obmera.medachat.model.NotificationMessage
import com.obmera.medachat.utils.view.pushdown.PushDownAnim

class NotificationMessageHolder(itemView: View) : AutoDisposeViewHolder(itemView) {

    private var notificationMessageImage: ImageView =
        itemView.findViewById(R.id.notificationMessageImage)
    private var notificationMessageTitle: TextView =
        itemView.findViewById(R.id.notificationMessageTitle)
    private var notificationMessageSubtitle: TextView =
        itemView.findViewById(R.id.notificationMessageSubtitle)

    fun bind(
        notificationMessage: NotificationMessage,
        stateListener: NotificationMessageFragment.StateListener
    ) {

        // The request is scoped to the image view and loads notificationImage straight into it.
        GlideApp.with(notificationMessageImage)
            .load(notificationMessage.notificationImage)
            .into(notificationMessageImage)

        notificationMessageTitle.text = notificationMessage.notificationTitle.getLocalizedValue()
        notificationMessageSubtitle.text =
            notificationMessage.notificationSubtitle.getLocalizedValue()

        // The click listener is set again on every bind, so a recycled holder reports the message
        // it currently shows, not an earlier one.
        PushDownAnim.setPushDownAnimTo(itemView).setOnClickListener {
            stateListener.onNotificationClicked(notificationMessage)
        }
    }
}
