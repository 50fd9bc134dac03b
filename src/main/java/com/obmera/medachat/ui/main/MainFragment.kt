/*
 * Hosts the main screen with a bottom navigation bar. On the first resume after its view is
 * created, it wires that bar to the activity's navigation controller and inflates the main graph,
 * turning each argument of this fragment into a graph-level default. If the arguments hold a
 * "linkOpen" string, that link is opened first, either in a custom tab or in an external viewer
 * depending on "openInApp". A destination listener restyles the bar for each screen. The settings
 * item shows a round initials avatar until the user's picture arrives through Glide.
 */
package com.obmera.medachat.ui.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.utils.ColorGenerator
import com.obmera.medachat.utils.avatarText
import com.obmera.medachat.view.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import saschpe.android.customtabs.CustomTabsHelper
import saschpe.android.customtabs.WebViewFallback

class MainFragment : BaseFragment() {

    companion object {
        /**
         * Returns a fragment with no arguments, so binds() opens no link and adds no graph
         * defaults unless arguments are set on it afterwards.
         */
        fun instance(): MainFragment {
            return MainFragment()
        }
    }

    /**
     * Lazily extends the parent container with authKodeinModule, which is where mViewModel is
     * resolved from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }
    override val layoutId = R.layout.holder_main

    /**
     * Resolved from kodein on first access; binds() reads the user's names and medaId from it.
     */
    private val mViewModel: AuthViewModel by instance()

    /**
     * Runs on every destination change and first makes the bar visible again. home and shi get a
     * flat bar (elevation 0) tinted with a screen color, while discover and every other
     * destination get elevation 8 on a white background. Elevation is only set from API 21 up,
     * where View.setElevation exists.
     */
    private fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?) {
        view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.visibility = View.VISIBLE
        when (destination.id) {
            R.id.home -> {
                view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= 21)
                    view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.elevation = 0F
                view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.background = resources.getDrawable(R.color.primary)
            }
            R.id.shi -> {
                view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= 21)
                    view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.elevation = 0F
                view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.background = resources.getDrawable(R.color.shi_day_screen_gradient_end)
            }
            R.id.discover -> {
                if (Build.VERSION.SDK_INT >= 21)
                    view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.elevation = 8F
                view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.background = resources.getDrawable(R.color.white)
            }
            else -> {
                view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= 21)
                    view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.elevation = 8F
                view?.findViewById<BottomNavigationView>(R.id.mainBottomNav)?.background = resources.getDrawable(R.color.white)
            }
        }
    }

    /**
     * Order matters: the listener is registered before the graph is assigned, so the start
     * destination reached by that assignment is styled too.
     */
    fun binds() {
        // Keeps the bar drawn above any nav host content that overlaps it.
        view!!.findViewById<BottomNavigationView>(R.id.mainBottomNav).bringToFront()
        val navHostFragment = requireActivity().findNavController(R.id.mainNavHost)
        navHostFragment.addOnDestinationChangedListener { controller: NavController, destination: NavDestination, bundle: Bundle? ->
            onDestinationChanged(controller, destination, bundle)
        }
        /**
         * Start destination change START
         */
        val inflater = navHostFragment.navInflater
        val graph = inflater.inflate(R.navigation.main_navigation)
        // Defaults to true, so a link without "openInApp" opens in a custom tab. String.toBoolean
        // is true only for "true" in any case, so a value such as "yes" sends the link to
        // ACTION_VIEW instead.
        var linkOpenFlag = true
        if (arguments != null) {
            if (arguments?.getString("linkOpen") != null) {
                val link = arguments?.getString("linkOpen")
                if (arguments?.getString("openInApp") != null) {
                    linkOpenFlag = try {
                        arguments!!.getString("openInApp")!!.toBoolean()
                    } catch (ex: Exception) {
                        true
                    }
                }
                if (linkOpenFlag) {
                    // Builds a tab with a share item, the primary toolbar color and the page
                    // title. It adds the keep-alive extra and hands over a WebViewFallback for
                    // devices where a custom tab can't be shown.
                    val customTabsIntent = CustomTabsIntent.Builder()
                            .addDefaultShareMenuItem()
                            .setToolbarColor(resources.getColor(R.color.colorPrimary))
                            .setShowTitle(true)
                            .build()
                    CustomTabsHelper.addKeepAliveExtra(context!!, customTabsIntent.intent)
                    val fallback = WebViewFallback()
                    CustomTabsHelper.openCustomTab(
                            context!!,
                            customTabsIntent,
                            Uri.parse(link),
                            fallback
                    )
                } else {
                    // With "openInApp" false, the system picks an app able to view the URI.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            }
            // Every non-null argument, including linkOpen and openInApp themselves, becomes a
            // default argument of the whole graph. For example, arguments {linkOpen, chatId=5}
            // give every destination both values.
            for (key in arguments!!.keySet()) {
                val value = arguments?.get(key)
                if (value != null) {
                    graph.addArgument(key, NavArgument.Builder().setDefaultValue(value).build())
                }
            }
        }
        // Assigning the graph navigates to its start destination and fires the listener added
        // above.
        navHostFragment.graph = graph
        /**
         * Start destination changes END
         */
        val appBarConfiguration = AppBarConfiguration(
                setOf(
                        R.id.discover,
                        R.id.shi,
                        R.id.setting
                )
        )
        // Matches bar item ids to destination ids, so tapping an item navigates to the destination
        // with the same id.
        NavigationUI.setupWithNavController(view!!.findViewById<BottomNavigationView>(R.id.mainBottomNav), navHostFragment)
        val menuNav = view!!.findViewById<BottomNavigationView>(R.id.mainBottomNav).menu
        val profileItem = menuNav.findItem(R.id.setting)
        val userInfo = mViewModel.getUserInfo()
        // The initials come from "firstName familyName", and ColorGenerator.MATERIAL picks the
        // color from that same string. Both names are asserted non-null, so a user missing either
        // one throws here.
        val myDrawable = TextDrawable.builder().buildRound("${userInfo.firstName!!} ${userInfo.familyName!!}".avatarText(), ColorGenerator.MATERIAL.getColor("${userInfo.firstName!!} ${userInfo.familyName!!}"))
        profileItem?.icon = BitmapDrawable(resources, myDrawable.toBitmap())
        // Loads the user's picture by medaId as a bitmap and swaps it in for the initials avatar.
        // The isAdded check stops a late result from touching resources after the fragment is
        // detached.
        Glide.with(requireActivity())
                .asBitmap()
                .load("https://api.chatapp.example/users/upic/${userInfo.medaId}")
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (!isAdded) return
                        profileItem?.icon = BitmapDrawable(resources, resource)
                    }

                    // Nothing is undone here, so the icon keeps whichever image it last received.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        // Clearing the tint list lets the avatar show its own colors instead of the bar's tint.
        view!!.findViewById<BottomNavigationView>(R.id.mainBottomNav).itemIconTintList = null
    }

    /**
     * Returns the first child of the nav host's fragment manager, which is the fragment shown for
     * the current destination. It throws if the host is missing or holds no child.
     */
    fun getForegroundFragment(): Fragment {
        return requireActivity().supportFragmentManager.findFragmentById(R.id.mainNavHost)?.childFragmentManager?.fragments!![0]!!
    }

    override fun onResume() {
        super.onResume()
        // binds() runs on the first resume after the view is created, so the graph is inflated
        // and a destination listener is added once per view.
        if (!alreadyInitiated) {
            binds()
            alreadyInitiated = true
        }
        // Resyncs the bar when the controller is on discover but another item is selected. The
        // comparison avoids reassigning selectedItemId, which would trigger item selection again.
        val navController = Navigation.findNavController(activity!!, R.id.mainNavHost)
        when (navController.currentDestination?.id) {
            R.id.discover -> {
                if (view!!.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId != R.id.discover) {
                    view!!.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.discover
                }
            }
        }
    }

    var alreadyInitiated = false


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset so that a recreated view, whose bar has no listeners or icons yet, runs binds() on
        // its next resume.
        alreadyInitiated = false
    }
}
