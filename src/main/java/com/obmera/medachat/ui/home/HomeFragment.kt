/*
 * Hosts the home screen and shows or hides the bottom navigation bar as its nested navigation
 * moves between destinations. The destination listener is added to that host's controller on
 * resume and removed on pause, so only the visible fragment reacts to destination changes.
 */
package com.obmera.medachat.ui.home

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class HomeFragment : BaseFragment() {


    override val layoutId: Int = R.layout.fragment_home

    /**
     * Extends the parent container and adds the auth and home modules, so the view model below can
     * be injected.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)

        import(authKodeinModule)
        import(homeKodeinModule)
    }

    private val mViewModel: HomeViewModel by instance()

    var listener = object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(
            controller: NavController,
            destination: NavDestination,
            arguments: Bundle?
        ) {
            // The bar shows only on the home destination; any other screen in this host hides it.
            if (destination.id == R.id.home) {
                activity!!.findViewById<BottomNavigationView>(R.id.mainBottomNav).visibility = View.VISIBLE
            } else {
                activity!!.findViewById<BottomNavigationView>(R.id.mainBottomNav).visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()

        Navigation.findNavController(activity!!, R.id.birrNavHost)
            .removeOnDestinationChangedListener(listener)

    }

    override fun onResume() {
        super.onResume()

        Navigation.findNavController(activity!!, R.id.birrNavHost)
            .addOnDestinationChangedListener(listener)
    }

}
