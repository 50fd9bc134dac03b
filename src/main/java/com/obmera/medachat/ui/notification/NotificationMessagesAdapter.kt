/*
 * Shows paged Firestore notification messages in a RecyclerView and reports paging progress to the
 * fragment's StateListener. FirestorePagingAdapter loads pages as the options describe and reports
 * each change through onLoadingStateChanged. Every state is mapped onto a listener callback. Rows
 * are inflated from item_notification_message, and the holder binds each message along with the
 * same listener.
 */
package com.obmera.medachat.ui.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.model.NotificationMessage
import com.firebase.ui.firestore.paging.FirestorePagingAdapter
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.firebase.ui.firestore.paging.LoadingState

class NotificationMessagesAdapter(
    private val context: Context,
    private val firestorePagingOptions: FirestorePagingOptions<NotificationMessage>,
    private val listener: NotificationMessageFragment.StateListener
): FirestorePagingAdapter<NotificationMessage, NotificationMessageHolder>(firestorePagingOptions) {
    override fun onError(e: Exception) {
        super.onError(e)
        // The base handling runs first, then the raw exception text is shown in a long toast that
        // uses the application instance as its context.
        Toast.makeText(MedaApplication.INSTANCE, e.toString(), Toast.LENGTH_LONG).show()
    }

    override fun onLoadingStateChanged(state: LoadingState) {
        // Both the first load and later page loads report onLoading. LOADED follows each page, and
        // FINISHED comes once no further pages remain.
        when (state) {
            LoadingState.LOADING_INITIAL -> {
                listener.onLoading()
            }
            LoadingState.LOADING_MORE -> {
                listener.onLoading()
            }
            LoadingState.LOADED -> {
                listener.onLoaded()
            }
            LoadingState.ERROR -> {
                listener.onError()
            }
            LoadingState.FINISHED -> {
                listener.onFinished()
            }
        }
    }

    override fun onBindViewHolder(
        holder: NotificationMessageHolder,
        position: Int,
        notificationMessage: NotificationMessage
    ) {
        holder.bind(notificationMessage, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationMessageHolder {
        // The parent is passed so the XML layout params apply, but the view is not attached to it;
        // RecyclerView adds the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_notification_message, parent, false)
        return NotificationMessageHolder(view)
    }

}
