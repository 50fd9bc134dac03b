/*
 * Backs the notification settings screen: a switch toggles the device's Firebase Cloud Messaging
 * subscription to one topic and then records the new value through the view model. The layout
 * comes from the XML preference resource, and the view model comes from this fragment's own
 * dependency graph. The change listener is attached in onViewCreated, so toggles are handled only
 * once the view exists.
 */
package com.obmera.medachat.ui.setting

import android.os.Bundle
import android.view.View
import androidx.preference.SwitchPreferenceCompat
import com.obmera.medabase.base.view.fragment.preference.BasePreferenceFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.google.firebase.messaging.FirebaseMessaging
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import timber.log.Timber

class NotificationSettingFragment : BasePreferenceFragment() {
    override val preferenceId: Int = R.xml.notification_preference

    /**
     * Built lazily on first lookup by extending the parent container with the setting and auth
     * modules; mViewModel is resolved from this graph.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingKodeinModule)
        import(authKodeinModule)
    }

    private val mViewModel by instance<SettingViewModel>()

    override fun onResume() {
        super.onResume()
        setTitle(R.string.notificationSettingFragmentTitle)
        setHomeAsUp()
        setCurrentScreen(NotificationSettingFragment::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
    }

    fun binds() {
        // The key must match the one in the preference XML. If no switch has that key, the safe
        // call binds nothing, and toggles reach neither Firebase nor the view model.
        findPreference<SwitchPreferenceCompat>("app.preference.notification.shi")?.setOnPreferenceChangeListener { pref, newValue ->
            val sub = newValue as Boolean

            // The topic calls run asynchronously and only success is logged; the listener returns
            // before either task finishes.
            if (sub) {
                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.notificationTopicMedaShi))
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Timber.d("Successfully subscribed")
                        }
                    }
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.notificationTopicMedaShi))
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Timber.d("Successfully unsubscribed")
                        }
                    }
            }

            // The value is stored through the view model whatever the outcome of the topic call.
            val key = pref.key
            mViewModel.setPreference(key, newValue)
            // Returning true lets the switch keep its new state.
            true
        }
    }
}
