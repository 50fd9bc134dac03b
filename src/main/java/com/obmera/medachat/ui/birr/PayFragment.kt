/*
 * Shows the user's payment history in two stacked lists: a full list, and a second list filtered
 * by payment kind through a tab bar. The history comes first from the local cache and then from a
 * network refresh. binds wires everything once the view exists: it restores the cached history,
 * observes the view model's per-type fetch state, and starts a refresh that replaces the full
 * list. The local variables latestDataset, currentFilter and successRequirement in binds are
 * shared by the tab listener, the fetch-state observer and the refresh callback. The first bind,
 * swipe-to-refresh and the retry button all restart the same refresh.
 */
package com.obmera.medachat.ui.birr

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.selfrecycler.LoadType
import com.obmera.medachat.selfrecycler.Status
import com.obmera.medachat.storage.Cacher
import com.obmera.medachat.ui.airtime.PurchaseHistoryModel
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.school.FullFee
import com.obmera.medachat.ui.school.Student
import com.google.android.material.tabs.TabLayout
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class PayFragment : BaseFragment() {
    /**
     * Built lazily on first access. It extends the parent container with the pay and auth modules,
     * so authViewModel and the pay view model resolve from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(payKodeinModule)
        import(authKodeinModule)
    }
    private val authViewModel: AuthViewModel by instance()

    override val layoutId: Int = R.layout.fragment_pay
    var initialPayValue = 0.0
    var isCentShown = false


    @SuppressLint("ClickableViewAccessibility")
    private fun binds() {
        // The pay view model is looked up per user, keyed by the compatId from the auth view
        // model. The delegate resolves it on first use, which is the fetchingState observer below.
        val payViewModel: PayViewModel by instance(arg = authViewModel.getUserInfo().compatId)

        AnimationUtils.loadAnimation(requireContext(), R.anim.fadeinout)

        // Tab positions 1 to 3 map to a filter. Position 0 has no entry and stands for the
        // unfiltered list.
        val tabMap = mapOf(1 to LoadType.TRANSFER, 2 to LoadType.TOPUP, 3 to LoadType.SCHOOL)
        var latestDataset = emptyList<PaymentHistory>()
        // Starts as TOPUP, so before any tab is picked the hidden filtered list holds only
        // top-ups.
        var currentFilter: LoadType? = LoadType.TOPUP
        // Collects the type of each fetch that finished, whether it succeeded or failed. It is a
        // list, so a type that reports twice counts twice toward the total.
        val successRequirement = mutableListOf<LoadType>()



        val adapter = PayAdapter()
        val filteredAdapter = PayAdapter()

        // One listener serves both adapters, so tapping a row opens the same invoice or airtime
        // ticket screen from either list.
        val payAdapterClickListerner = object : PayAdapter.ClickListener {
            override fun openSchoolInvoice(fullFee: FullFee, student: Student) {
                Navigation.findNavController(requireActivity(), R.id.birrNavHost).navigate(R.id.action_pay_nav_to_invoice2, bundleOf("fullfee" to fullFee, "student" to student, "fetcheeNumber" to authViewModel.getUserInfo().preferredUsername.toString()))
            }

            override fun openTopupTicket(purchaseHistoryModel: PurchaseHistoryModel) {
                Navigation.findNavController(requireActivity(), R.id.birrNavHost).navigate(R.id.action_pay_nav_to_airtimeTicket2, bundleOf("ticket" to purchaseHistoryModel, "isnew" to false))
            }


        }
        adapter.setOnItemClickListener(payAdapterClickListerner)
        filteredAdapter.setOnItemClickListener(payAdapterClickListerner)


        requireView().findViewById<RecyclerView>(R.id.paymentHistory).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.paymentHistory).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.paymentHistoryFiltered).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.paymentHistoryFiltered).adapter = filteredAdapter


        requireView().findViewById<TabLayout>(R.id.paymenttabselector)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // For positions above 0 the filtered list is shown on top and rebuilt from
                        // latestDataset. Position 0 only hides it, so the full list shows through.
                        // Example: selecting position 2 sets currentFilter to TOPUP and keeps only
                        // entries whose content is a TopupPaymentType.
                        if (requireView().findViewById<TabLayout>(R.id.paymenttabselector).selectedTabPosition > 0) {
                            requireView().findViewById<RecyclerView>(R.id.paymentHistoryFiltered).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.paymentHistoryFiltered).bringToFront()

                            currentFilter = tabMap[requireView().findViewById<TabLayout>(R.id.paymenttabselector).selectedTabPosition]!!

                            fun matchesFilter(history: PaymentHistory): Boolean {
                                // Any LoadType other than the three mapped ones matches every
                                // entry.
                                return when (currentFilter!!) {
                                    LoadType.TRANSFER -> {
                                        history.content is TransferPaymentType
                                    }
                                    LoadType.TOPUP -> {
                                        history.content is TopupPaymentType
                                    }
                                    LoadType.SCHOOL -> {
                                        history.content is SchoolPaymentType
                                    }
                                    else -> true
                                }

                            }

                            val filtered = latestDataset.filter { a -> matchesFilter(a) }
                            filteredAdapter.dataSet = filtered
                            filteredAdapter.notifyDataSetChanged()
                        } else
                            requireView().findViewById<RecyclerView>(R.id.paymentHistoryFiltered).visibility = View.GONE

                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {


                    }
                })




        // Each fetch type reports its own state, so the spinner and banners are driven by how many
        // types have reported rather than by any single result.
        payViewModel.fetchingState.observe(viewLifecycleOwner, { state ->

            when (state.status) {
                Status.RUNNING -> {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = true
                }
                Status.SUCCESS -> {
                    // Rebuilds the filtered list from latestDataset with the current tab filter.
                    // Any exception here is swallowed, so the type is still counted below.
                    try {
                        fun matchesFilter(history: PaymentHistory): Boolean {
                            return when (currentFilter) {
                                LoadType.TRANSFER -> {
                                    history.content is TransferPaymentType
                                }
                                LoadType.TOPUP -> {
                                    history.content is TopupPaymentType
                                }
                                LoadType.SCHOOL -> {
                                    history.content is SchoolPaymentType
                                }
                                else -> true
                            }

                        }

                        filteredAdapter.dataSet = latestDataset.filter { a -> matchesFilter(a) }

                        filteredAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {

                    }
                    // A SUCCESS state must carry a non-null type. Failures add to the same list,
                    // so the success that fills it can end a round in which other types failed.
                    // Ending the round stops the spinner, writes latestDataset to the cache,
                    // resets the count and hides both error banners.
                    successRequirement.add(state.type!!)
                    // every load type has reported back once the list is full
                    if (successRequirement.size >= LoadType.values().size) {

                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.let {
                            it.isRefreshing = false
                        }

                        Cacher.store(PayViewModel.paymentCache(latestDataset))

                        successRequirement.clear()
                        view?.findViewById<ConstraintLayout>(R.id.errorContainer)?.let {
                            it.visibility = View.GONE
                        }
                        requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.GONE
                    }

                }

                Status.FAILED_INITIAL -> {
                    successRequirement.add(state.type!!)

                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.let {
                        it.isRefreshing = false
                    }

                    // A missing cache entry or any read error counts as an empty history.
                    val cachedHistory = try {
                        Cacher.retrive(PayViewModel.paymentCache::class)!!.history
                    } catch (e: Exception) {
                        emptyList()
                    }

                    // With cached data the user sees a no-internet notice over the older list.
                    // With none, the full error screen appears instead. This branch does not clear
                    // successRequirement.
                    if (cachedHistory.size > 0) {
                        requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.VISIBLE

                    } else {
                        view?.findViewById<ConstraintLayout>(R.id.errorContainer)?.let {
                            it.visibility = View.VISIBLE
                        }
                    }
                }
                Status.FAILED_OTHER -> {
                    // Other failures only stop the spinner and count the type, leaving whatever is
                    // already on screen.
                    successRequirement.add(state.type!!)

                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.let {
                        it.isRefreshing = false
                    }
                }
                else -> {

                }
            }

        })

        // The cached history is shown before any network result, so the screen has content as soon
        // as it opens.
        latestDataset = try {
            Cacher.retrive(PayViewModel.paymentCache::class)!!.history
        } catch (e: Exception) {
            emptyList()
        }



        adapter.dataSet = latestDataset
        // Filtered with the initial TOPUP filter, since no tab has been picked yet at this point.
        filteredAdapter.dataSet = latestDataset.filter { a ->

            fun matchesFilter(history: PaymentHistory): Boolean {
                return when (currentFilter!!) {
                    LoadType.TRANSFER -> {
                        history.content is TransferPaymentType
                    }
                    LoadType.TOPUP -> {
                        history.content is TopupPaymentType
                    }
                    LoadType.SCHOOL -> {
                        history.content is SchoolPaymentType
                    }
                    else -> true
                }

            }

            matchesFilter(a)
        }

        adapter.notifyDataSetChanged()
        filteredAdapter.notifyDataSetChanged()


        // Resets the UI to tab 0 with the filtered list hidden, then asks the view model for fresh
        // history. Each emitted list replaces the full list and becomes latestDataset, which the
        // SUCCESS branch later filters and caches.
        val startHistory: () -> Unit = {

            requireView().findViewById<RecyclerView>(R.id.paymentHistoryFiltered).visibility = View.GONE
            requireView().findViewById<TabLayout>(R.id.paymenttabselector).getTabAt(0)?.select()


            payViewModel.refreshPaymentHistory().observe(viewLifecycleOwner, {
                adapter.dataSet = it
                adapter.notifyDataSetChanged()
                latestDataset = it
            })
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {

            startHistory()

        }


        // The spinner is switched on by hand for the first load. A swipe gesture turns it on by
        // itself.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true


        startHistory()


        // Dims the retry area to half opacity on press and restores it on release, each over 400
        // ms. A click also restarts the refresh with the spinner on. Returning true consumes every
        // touch event on this view.
        requireView().findViewById<LinearLayout>(R.id.retry_container).setOnTouchListener { touchedView, rawMotionEvent ->
            when (Helpers.isHovering(rawMotionEvent)) {
                TouchResult.DOWN -> {

                    ViewCompat.animate(touchedView).setDuration(400)
                            .alpha(0.5f).start()
                }
                TouchResult.UP -> {

                    ViewCompat.animate(touchedView).setDuration(400)
                            .alpha(1f).start()
                }
                TouchResult.CLICKED -> {

                    ViewCompat.animate(touchedView).setDuration(400)
                            .alpha(1f).start()

                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true

                    startHistory()

                }
                else -> {
                }

            }
            true
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tells the host that this fragment contributes options menu entries.
        setHasOptionsMenu(true)

    }

    override fun onResume() {
        super.onResume()
        // The toolbar is set up again on every resume. Its navigation icon pops this fragment off
        // the back stack.
        requireView().findViewById<Toolbar>(R.id.toolbar3).setTitle(R.string.payHistory)

        requireView().findViewById<Toolbar>(R.id.toolbar3).setNavigationOnClickListener {
            this@PayFragment.findNavController().popBackStack()
        }
        setHomeAsUp()
        setCurrentScreen(this::class.java.simpleName)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // binds reaches the inflated view through requireView, so it has to run here rather than
        // in onCreate.
        binds()
    }


}
