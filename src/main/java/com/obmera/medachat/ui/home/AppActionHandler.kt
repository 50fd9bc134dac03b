/*
 * Dispatches a tapped app action by its numeric type: type 0 tries to open the mini app named in
 * the action's meta, type 1 goes to home, and any other type shows a fallback toast. When opening
 * fails, the owning screen decides the fallback: from home or settings it navigates to discover
 * with the package id as an argument, and on discover it asks that fragment to show the package
 * itself.
 */
package com.obmera.medachat.ui.home

import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.model.AppAction
import com.obmera.medachat.ui.discover.DiscoverFragment
import com.obmera.medachat.ui.home.AppActionsAdapter.AppActionOwner
import com.obmera.medachat.utils.MiniApp
import com.calravan.core.MegaPlayerActivity

class AppActionHandler {


    companion object {


        /**
         * The fragment in the params must be attached, since every branch reads its activity or
         * context with a non-null assertion.
         */
        fun handle(
            appAction: AppAction,
            appActionOwner: AppActionOwner,
            handlerParams: AppActionHandlerParams
        ) {

            when (appAction.actionType) {

                0 -> { //Open app

                    // For type 0 the meta field holds the package id, which is used both to open
                    // the app and as the fallback navigation argument.
                    val packageId = appAction.actionMeta

                    MiniApp.open(
                        handlerParams.fragment.activity!!, packageId,
                        handlerParams.userInfo,
                        "app_action", result = object : MegaPlayerActivity.IPlayerResult {
                            override fun onSuccess() {

                            }

                            override fun onError(error: Throwable?) {

                                // Only reached on failure, e.g. a failed open from home navigates
                                // to discover with packageId in the bundle.
                                when (appActionOwner) {

                                    AppActionOwner.HOME_FRAGMENT -> {

                                        val args = bundleOf("packageId" to packageId)

                                        // Home and settings both live in the main host. Only the
                                        // action id differs.
                                        Navigation.findNavController(
                                            handlerParams.fragment.activity!!,
                                            R.id.mainNavHost
                                        )
                                            .navigate(R.id.action_homeFragment_to_discover, args)
                                    }

                                    AppActionOwner.SETTING_FRAGMENT -> {

                                        val args = bundleOf("packageId" to packageId)

                                        Navigation.findNavController(
                                            handlerParams.fragment.activity!!,
                                            R.id.mainNavHost
                                        )
                                            .navigate(R.id.action_setting_to_discover, args)
                                    }

                                    AppActionOwner.DISCOVER_FRAGMENT -> {

                                        // The cast relies on the owner flag matching the fragment
                                        // in params; if they don't match, the exception is caught
                                        // and nothing is shown.
                                        try {
                                            (handlerParams.fragment as DiscoverFragment).showMiniapp(
                                                packageId
                                            )
                                        } catch (ex: Exception) {

                                        }
                                    }

                                }

                            }
                        })
                }

                1 -> { //Go to home

                    // Home is reached through the app-level host, not the main host used by the
                    // error fallbacks above.
                    val navController =
                        Navigation.findNavController(
                            handlerParams.fragment.activity!!,
                            R.id.appNavHostFragment
                        )

                    navController.navigate(R.id.action_main_nav_to_home)
                }

                else -> {

                    // Any type other than 0 or 1 lands here, e.g. type 2 shows the localized
                    // fallback message for a long duration.
                    Toast.makeText(
                        MedaApplication.INSTANCE,
                        handlerParams.fragment.context!!.getString(R.string.appActionsFallbackMessage),
                        Toast.LENGTH_LONG
                    ).show()

                }


            }
        }
    }

}
