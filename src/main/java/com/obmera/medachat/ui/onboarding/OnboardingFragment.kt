/*
 * Shows a four-page onboarding pager, with a looping Lottie animation for each page, and then
 * hands off to the auth screen. onViewCreated calls binds(), which wires the adapter, the dots
 * indicator and both buttons. While the pager scrolls, onPageScrolled swaps the animation and
 * restyles the buttons. Next on the last page and Skip both go through startAuth, which marks the
 * intro as passed on the AuthViewModel before navigating. The action bar is hidden while the
 * fragment is resumed and shown again on pause.
 */
package com.obmera.medachat.ui.onboarding

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.ui.auth.authKodeinModule
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import kotlinx.android.synthetic.main.fragment_onboarding.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class OnboardingFragment : BaseFragment() {

    /**
     * Extends the parent graph and imports authKodeinModule so that the AuthViewModel instance
     * below can be resolved in this fragment.
     */
    override val kodein: Kodein by Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }

    override val layoutId: Int
        get() = R.layout.fragment_onboarding

    private val mAuthViewModel: AuthViewModel by instance()

    private fun binds() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val adapter = OnboardingAdapter()
        val data = createPageList()
        adapter.setData(data)
        pager.adapter = adapter
        // With the limit equal to the page count, every page stays attached, so no page view is
        // rebuilt while swiping.
        pager.offscreenPageLimit = adapter.count
        dotsIndicator.setViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // ViewPager reports the page left of the current offset here, and it calls this
                // repeatedly during a drag, so each call starts another animation load.
                updateIconView(position)

                // The fourth page is the last one
                if (position == 3) {
                    skip.visibility = View.INVISIBLE
                    next.setText(R.string.onboardingStart)
                    ViewCompat.setBackgroundTintList(next, ContextCompat.getColorStateList(context!!, R.color.colorAccent))
                } else {
                    skip.visibility = View.VISIBLE
                    next.setText(R.string.onboardingNext)
                    ViewCompat.setBackgroundTintList(next, ContextCompat.getColorStateList(context!!, R.color.colorPrimary))
                }
            }

            override fun onPageSelected(position: Int) {}
        })

        // The index 3 matches the four pages from createPageList, the check above and getRaw.
        // Adding a page means changing all of them.
        next.setOnClickListener { view ->
            if (pager.currentItem < 3) {
                pager.currentItem = pager.currentItem + 1
            } else {
                startAuth()
            }
        }

        skip.setOnClickListener { view ->
            startAuth()
        }
    }

    private fun createPageList(): ArrayList<View>{
        val pages = ArrayList<View>()
        pages.add(createPageView(R.string.onboardingPageOneTitle, R.string.onboardingPageOneSubtitle))
        pages.add(createPageView(R.string.onboardingPageTwoTitle, R.string.onboardingPageTwoSubtitle))
        pages.add(createPageView(R.string.onboardingPageThreeTitle, R.string.onboardingPageThreeSubtitle))
        pages.add(createPageView(R.string.onboardingPageFourTitle, R.string.onboardingPageFourSubtitle))
        return pages
    }

    private fun createPageView(title: Int, description: Int): View{
        // With a null parent, the root layout params of item_onboarding are not applied. The
        // pager's container supplies them when the adapter adds the view.
        val itemView = layoutInflater.inflate(R.layout.item_onboarding, null)
        val titleTV: TextView = itemView.findViewById(R.id.title)
        val descriptionTV: TextView = itemView.findViewById(R.id.description)

        titleTV.setText(title)
        descriptionTV.setText(description)

        return itemView
    }

    private fun startAuth() {
        // The intro is marked as passed before the navigation leaves this fragment.
        mAuthViewModel.passIntro()
        findNavController().navigate(R.id.action_onboarding_to_auth)
    }

    override fun onResume() {
        super.onResume()
        // Hidden only while resumed, and onPause shows it again.
        supportActionBar?.hide()
        val clazzName = OnboardingFragment::class.java.simpleName
        setCurrentScreen(clazzName)
    }

    override fun onPause() {
        super.onPause()
        supportActionBar?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
    }

    internal fun updateIconView(position: Int) {
        // Loads the composition asynchronously. On success it replaces the current one and loops
        // forever, and on failure the previous animation keeps playing.
        LottieCompositionFactory.fromRawRes(context!!, getRaw(position))
            .addListener { result ->
                iconSwitch.clearAnimation()
                iconSwitch.setComposition(result)
                iconSwitch.repeatCount = LottieDrawable.INFINITE
                iconSwitch.playAnimation()
            }
            .addFailureListener { }
    }

    /**
     * Maps a page index to its animation. For example, page 2 gives lottie_onboarding_3, and any
     * index outside 0 to 3 falls back to the first animation.
     */
    private fun getRaw(page: Int): Int {
        return when (page) {
            0 -> R.raw.lottie_onboarding_1
            1 -> R.raw.lottie_onboarding_2
            2 -> R.raw.lottie_onboarding_3
            3 -> R.raw.lottie_onboarding_4
            else -> R.raw.lottie_onboarding_1
        }
    }
}
