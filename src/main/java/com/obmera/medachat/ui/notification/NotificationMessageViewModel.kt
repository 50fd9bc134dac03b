/*
 * Builds paged Firestore options for notification messages, newest first, and records an estimated
 * server time as the last time notifications were checked. Instances come from instance(), which
 * goes through NotificationMessageViewModelFactory so ViewModelProviders keeps one view model per
 * fragment. setupNotificationMessages returns options tied to a lifecycle owner, so paging follows
 * that owner's lifecycle. updateTime listens to the Realtime Database server time offset and
 * stores local time plus offset under one preference key, through SettingUtil and through the
 * settings repository.
 */
package com.obmera.medachat.ui.notification

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList

import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.model.NotificationMessage
import com.obmera.medachat.ui.setting.SettingDataSourceRepository
import com.obmera.medachat.ui.setting.SettingUtil
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

import timber.log.Timber

class NotificationMessageViewModel(private val repo: NotificationMessageDataSourceRepository, private val settingsRepo: SettingDataSourceRepository): BaseViewModel() {


    companion object {
        fun instance(
            fragment: Fragment,
            repo: NotificationMessageDataSourceRepository,
            settingsRepo: SettingDataSourceRepository
        ): NotificationMessageViewModel {
            // ViewModelProviders hands back the instance already stored for this fragment, so the
            // repositories passed here only matter when the first instance is created.
            return ViewModelProviders.of(
                fragment,
                NotificationMessageViewModelFactory(
                    repo,
                    settingsRepo
                )
            )
                .get(NotificationMessageViewModel::class.java)
        }
    }


    fun setPreference(key: String, value: Any) {
        settingsRepo.setPreference(key, value)
    }

    fun setupNotificationMessages(lifecycleOwner: LifecycleOwner): FirestorePagingOptions<NotificationMessage> {

        // With placeholders off, the list holds only loaded items. Each page is 10 items, and the
        // next page is requested once the user scrolls within 2 items of the last loaded one, for
        // example at item 8 of the first 10.
        val config = PagedList.Config.Builder().apply {
            setEnablePlaceholders(false)
            setPrefetchDistance(2)
            setPageSize(10)
        }.build()
        // Sorting by "date" descending puts the newest message first, and paging continues in that
        // order.
        val query = FirebaseFirestore.getInstance()
            .collection("notification-messages")
            .orderBy("date", Query.Direction.DESCENDING)

        return FirestorePagingOptions.Builder<NotificationMessage>()
            .setLifecycleOwner(lifecycleOwner)
            .setQuery(query, config, NotificationMessage::class.java)
            .build()
    }

    fun updateTime() {
        // This Firebase location gives the estimated difference, in milliseconds, between the
        // server clock and the device clock.
        val offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset")
        // A value listener fires on every change, so the preference is rewritten each time the
        // offset updates, not just once.
        offsetRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing value counts as 0, so the estimate falls back to the device clock. For
                // example, a device time of 1,000,000 with an offset of -250 stores 999,750.
                val offset = snapshot.getValue(Long::class.java)?: 0
                val estimatedServerTimeMs = System.currentTimeMillis() + offset
                Timber.d(estimatedServerTimeMs.toString())
                SettingUtil.setPreference("app.preference.notification.lastTimeNotificationChecked", estimatedServerTimeMs)
                setPreference("app.preference.notification.lastTimeNotificationChecked", estimatedServerTimeMs)
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }
}
