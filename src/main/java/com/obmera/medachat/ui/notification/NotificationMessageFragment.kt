/*
 * Shows notification messages in a RecyclerView wrapped in a swipe-to-refresh layout.
 * onViewCreated runs binds first, which gets list options from the view model and hands them to
 * NotificationMessagesAdapter together with a StateListener. The adapter reports loading state and
 * item clicks through that listener. The fragment turns them into the refresh spinner or into
 * navigation to a webview. updateTime on the view model is called only after the list is wired up.
 */
package com.obmera.medachat.ui.notification

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.ext.getLocalizedValue
import com.obmera.medachat.R
import com.obmera.medachat.model.NotificationMessage
import com.obmera.medachat.ui.setting.settingKodeinModule
import kotlinx.android.synthetic.main.fragment_notification_message.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class NotificationMessageFragment : BaseFragment() {

    /**
     * Built lazily on top of the parent graph. mViewModel is resolved from here, so one of the
     * imported modules must bind NotificationMessageViewModel.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingKodeinModule)
        import(notificationKodeinModule)
    }

    private val mViewModel by instance<NotificationMessageViewModel>()

    override val layoutId: Int = R.layout.fragment_notification_message

    private fun binds() {

        // The view lifecycle owner is passed, not the fragment, so whatever the options observe is
        // tied to the view.
        val options = mViewModel.setupNotificationMessages(viewLifecycleOwner)

        // Throws if the fragment is detached; binds is only called from onViewCreated.
        val context = context!!
        val stateListener = object : StateListener {
            override fun onNotificationClicked(notificationMessage: NotificationMessage) {

                // The title and url are localized here, so the destination gets plain strings
                // under these keys.
                val bundle = bundleOf(
                    "title" to notificationMessage.notificationTitle.getLocalizedValue(),
                    "url" to notificationMessage.notificationContentUrl.getLocalizedValue()
                )

                Navigation.findNavController(activity!!, R.id.appNavHostFragment).navigate(
                    R.id.action_notification_message_to_webview, bundle
                )
            }

            // Only the loading callback shows the spinner; error, loaded and finished all hide it,
            // so a failed load does not leave it spinning.
            override fun onLoading() {
                swipe.isRefreshing = true
            }

            override fun onError() {
                swipe.isRefreshing = false
            }

            override fun onLoaded() {
                swipe.isRefreshing = false
            }

            override fun onFinished() {
                swipe.isRefreshing = false
            }
        }

        val adapter = NotificationMessagesAdapter(context, options, stateListener)

        val manager = LinearLayoutManager(getContext())

        notificationMessages.layoutManager = manager
        notificationMessages.adapter = adapter
        // A pull reloads through the adapter itself rather than the view model.
        swipe.setOnRefreshListener { adapter.refresh() }
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.notificationMessagesFragmentTitle)
        setHomeAsUp()
        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
        mViewModel.updateTime()
    }

    /**
     * Callbacks from the adapter and its holders back to the fragment; NotificationMessageHolder
     * calls onNotificationClicked.
     */
    interface StateListener {
        fun onNotificationClicked(notificationMessage: NotificationMessage)
        fun onLoading()
        fun onError()
        fun onLoaded()
        fun onFinished()
    }

    companion object {
        fun instance(): NotificationMessageFragment = NotificationMessageFragment()
    }
}
