/*
 * Shows the school fees owed by the students linked to one phone number, using a cached copy first
 * and fresh data after. `onViewCreated` picks the number, wires the toolbar and touch handlers,
 * then calls `fetchStudents`. `fetchStudents` reads the cache on a background thread and does
 * everything else on the UI thread. It draws any cached rows, then chains three view-model
 * lookups: students, each student's fee list, then each fee's full record. Fresh rows collect in a
 * list and replace the shown rows once every student's fee list has answered. Each full fee is
 * appended to the cache by `storeHistory`, and `handleFee` makes a row open the invoice screen.
 */
package com.obmera.medachat.ui.school

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat.animate
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers.Companion.hideSoftKeyBoard
import com.obmera.medachat.Helpers.Companion.isHovering
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.storage.Cacher
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.discoverypage.schoolKodeinModule
import kotlinx.android.synthetic.main.contents_school.*
import kotlinx.android.synthetic.main.school_paymenthistoryitem.view.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class School : BaseFragment() {
    override val layoutId: Int = R.layout.contents_school
    /**
     * The container is built lazily on top of `parentKodein` plus the two imported modules, so
     * `viewModel` is resolved from these bindings on its first use.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(schoolKodeinModule)
    }
    private val viewModel: SchoolViewModel by instance()
    /**
     * Number whose students are listed. It is set in `onViewCreated`, replaced when
     * `closephonenumber` is tapped, and read at tap time by `handleFee` as "fetcheeNumber".
     */
    var phoneNumber = ""

    @SuppressLint("SetTextI18n")
    private fun fetchStudents(phoneNumber: String, forced: Boolean = false) {
        // Clears the rows of any earlier call, such as a refresh or a number switch, so rows are
        // not stacked twice.
        schoolpaymentlist.removeAllViews()
        // The thread only performs the cache read. All view work and LiveData observing is posted
        // to the UI thread, because views must be touched and LiveData observed on the main
        // thread.
        val thread = Thread(Runnable {
            // The cache is keyed by the phone number. A null result, or a forced call, takes the
            // progress-bar branch below.
            val cache = (if (forced) null else Cacher.retrive(FeesCache::class, phoneNumber))
            // Any exception in the UI block is swallowed. For example, if the fragment has no
            // activity, `activity!!` throws and nothing is drawn.
            runCatching {
                activity!!.runOnUiThread {
                    // readylist collects the fresh rows until every student's callback has arrived.
                    // feesAndStudent collects the pairs written to the cache.
                    val readylist = ArrayList<View>()
                    // Both lists belong to this one call and are captured by every callback below.
                    // Because `feesAndStudent` starts empty, each rewrite of the cache holds only
                    // the fees fetched during this call.
                    val feesAndStudent = ArrayList<Pair<Student, FullFee>>()
                    if (cache != null) {
                        // Show the cached fees while fresh ones are loaded
                        backsync.visibility = View.VISIBLE
                        // `View.getAnimation()` returns null when no `Animation` is set. The calls
                        // are wrapped so that case is ignored rather than thrown.
                        runCatching {
                            backsync.animation.cancel()
                            backsync.animation.reset()
                        }
                        // 1800 degrees is five full turns over six seconds. The spinning
                        // `backsync` marks the rows as cached while the network lookup runs.
                        backsync.animate().rotation(1800F)
                            .setDuration(6000).start()
                        // Each cached pair is a `Student` and its `FullFee`, and each pair becomes
                        // one row.
                        cache.fees.forEach {
                            val inflater = LayoutInflater.from(requireContext())
                            val view = inflater.inflate(
                                R.layout.school_paymenthistoryitem,
                                schoolpaymentlist,
                                false
                            )
                            view.studentname.text = it.first.student_name
                            if (it.second != null) {
                                // The detail is the first component's `fees_category`, followed by
                                // ", " and its `description` when that is non-null. For example,
                                // "Tuition" and "Term 1" give "Tuition, Term 1". With no
                                // components the detail is empty.
                                view.studentdetail.text =
                                    it.second!!.components.firstOrNull()?.let { c ->
                                        "${c.fees_category}${
                                            if (c.description != null) ", ${
                                                c.description
                                            }" else ""
                                        }"
                                    } ?: ""
                                view.historyprogressbar4.visibility = View.GONE
                                view.pricecontainer.visibility = View.VISIBLE
                                // Cached rows are clickable right away, using the cached fee.
                                handleFee(view, it.second, it.first)

                            } else {
                                view.studentdetail.text = "502 - Server Error"
                            }
                            // "%,.2f" groups thousands and keeps two decimals in the default
                            // locale, so 12500.5 shows as "12,500.50".
                            view.bramount.text = "%,.2f".format(it.second!!.grand_total)

                            // Only an outstanding amount exactly equal to 0.0 counts as "Paid" and
                            // green. Any other value shows "Pending" in yellow.
                            if (0.0 == it.second!!.outstanding_amount) {
                                listOf<TextView>(
                                    view.brlogo,
                                    view.bramount,
                                    view.paidentaller
                                ).map {
                                    it.setTextColor(
                                        resources.getColor(
                                            R.color.schoolgreen
                                        )
                                    )
                                }
                                view.paidentaller.text = "Paid"
                            } else {
                                listOf<TextView>(
                                    view.brlogo,
                                    view.bramount,
                                    view.paidentaller
                                ).map {
                                    it.setTextColor(
                                        resources.getColor(
                                            R.color.schoolyellow
                                        )
                                    )
                                }
                                view.paidentaller.text = "Pending"
                            }
                            // Cached rows are attached at once, so they stay visible until the
                            // fresh rows replace them in one step further below.
                            schoolpaymentlist
                                .addView(view)
                        }
                    } else {
                        // Without a cache, the list-level progress bar stands in until the
                        // students response arrives.
                        historyprogressbar3.visibility =
                            View.VISIBLE
                    }
                    viewModel.getStudents(phoneNumber)
                        .observe(viewLifecycleOwner, Observer<StudentsResponse?> { sr ->
                            backsync.visibility = View.GONE
                            runCatching {
                                // A null response or a null student list is treated as a failed
                                // load. With a cache, the cached rows stay and `cachedNoInternet`
                                // is shown. Without one, the list is hidden and
                                // `historyunavailable2` is shown.
                                if (sr?.students == null) {
                                    historyprogressbar3.visibility =
                                        View.GONE
                                    if (cache == null) {
                                        schoolpaymentlist.visibility = View.GONE
                                        historyunavailable2.visibility = View.VISIBLE
                                    }else{
                                        cachedNoInternet.visibility = View.VISIBLE
                                    }
                                } else {
                                    cachedNoInternet.visibility = View.GONE
                                    historyprogressbar3.visibility =
                                        View.GONE
                                    schoolpaymentlist.visibility = View.VISIBLE
                                    historyunavailable2.visibility = View.GONE
                                    // An empty list shows the unavailable message. No fee lookups
                                    // start, so `readylist` stays empty and the list is never
                                    // rebuilt.
                                    if (sr.students.isEmpty()) {
                                        schoolpaymentlist.visibility = View.GONE
                                        historyunavailable2.visibility = View.VISIBLE
                                    }
                                    // Holds the indices of students whose fee callback has run.
                                    // Being a set, a repeated emission for the same student counts
                                    // once. With 3 students and callbacks for 0, 2, 0, 1, the size
                                    // reaches 3 only at the callback for 1.
                                    val arrived = HashSet<Int>()
                                    sr.students.mapIndexed { i, student ->
                                        val inflater =
                                            LayoutInflater.from(requireContext())
                                        // The row is inflated with `attachToRoot` false. It is
                                        // attached later, only through `readylist`.
                                        val view = inflater.inflate(
                                            R.layout.school_paymenthistoryitem,
                                            schoolpaymentlist,
                                            false
                                        )
                                        view.studentname.text = student.student_name
                                        // One fee-list lookup per student, keyed by
                                        // `student.student`. The row's price area stays hidden
                                        // behind its progress bar until a full fee or the no-fees
                                        // case fills it.
                                        viewModel.getStudentFees(student.student)
                                            .observe(viewLifecycleOwner,
                                                Observer<FeeResponse?> { res ->
                                                    runCatching {
                                                        if (res != null && res.fees?.isNotEmpty() == true) {
                                                            // Sorting by outstanding amount in descending order
                                                            // puts the most-owed fee on the student's main row.
                                                            // For outstanding amounts [0, 300, 50], the order
                                                            // becomes [300, 50, 0]. The 300 fee is `current`,
                                                            // and the other two become `discount` rows.
                                                            val sorted =
                                                                res.fees.sortedByDescending { it.outstanding_amount }
                                                            val current = sorted[0]
                                                            // The list has at least one element here, so
                                                            // `subList(1, size)` is in range. A single fee gives
                                                            // `subList(1, 1)`, which is empty, so no extra rows
                                                            // are made.
                                                            val discount = try {
                                                                // Every fee after the first gets a row of its own.
                                                                sorted.subList(1, sorted.size)

                                                            } catch (e: Exception) {
                                                                listOf()
                                                            }
                                                            // The amount and the paid state come from the
                                                            // summary fee right away. The detail text and
                                                            // clickability wait for the full fee from `getFee`.
                                                            view.bramount.text =
                                                                "%,.2f".format(current.grand_total)
                                                            if (0.0 == current.outstanding_amount) {
                                                                listOf<TextView>(
                                                                    view.brlogo,
                                                                    view.bramount,
                                                                    view.paidentaller
                                                                ).map {
                                                                    it.setTextColor(
                                                                        resources.getColor(
                                                                            R.color.schoolgreen
                                                                        )
                                                                    )
                                                                }
                                                                view.paidentaller.text = "Paid"
                                                            } else {
                                                                listOf<TextView>(
                                                                    view.brlogo,
                                                                    view.bramount,
                                                                    view.paidentaller
                                                                ).map {
                                                                    it.setTextColor(
                                                                        resources.getColor(
                                                                            R.color.schoolyellow
                                                                        )
                                                                    )
                                                                }
                                                                view.paidentaller.text = "Pending"
                                                            }
                                                            // The full fee is fetched by `current.name`. When it
                                                            // arrives, it is cached, the detail is filled, the
                                                            // row's progress bar is swapped for the price area,
                                                            // and the row becomes clickable. A null fee leaves
                                                            // the row showing "502 - Server Error".
                                                            viewModel.getFee(current.name)
                                                                .observe(viewLifecycleOwner,
                                                                    Observer<FullFeeResponse?> { res2 ->
                                                                        runCatching {
                                                                            if (res2?.fee != null) {
                                                                                storeHistory(
                                                                                    feesAndStudent,
                                                                                    phoneNumber,
                                                                                    student to res2.fee
                                                                                )

                                                                                // The detail uses the same category-plus-description
                                                                                // format as the cached rows, but reads component 0
                                                                                // directly.
                                                                                view.studentdetail.text =
                                                                                    "${res2.fee.components[0].fees_category}${if (res2.fee.components[0].description != null) ", ${res2.fee.components[0].description}" else ""}"
                                                                                view.historyprogressbar4.visibility =
                                                                                    View.GONE
                                                                                view.pricecontainer.visibility =
                                                                                    View.VISIBLE
                                                                                handleFee(
                                                                                    view,
                                                                                    res2.fee,
                                                                                    student
                                                                                )
                                                                            } else {
                                                                                view.studentdetail.text =
                                                                                    "502 - Server Error"
                                                                            }
                                                                        }
                                                                    })
                                                            // The main row is queued before its extra rows, so
                                                            // each student's fees appear with the highest
                                                            // outstanding amount first. Students, however, are
                                                            // queued in the order their fee callbacks arrive,
                                                            // not in the order of `sr.students`.
                                                            readylist.add(view)
                                                            // Every remaining fee gets its own row with its own
                                                            // `getFee` lookup, built the same way as the main
                                                            // row.
                                                            discount.map {
                                                                val inflater =
                                                                    LayoutInflater.from(
                                                                        requireContext()
                                                                    )
                                                                val view2 = inflater.inflate(
                                                                    R.layout.school_paymenthistoryitem,
                                                                    schoolpaymentlist,
                                                                    false
                                                                )
                                                                view2.studentname.text =
                                                                    student.student_name
                                                                viewModel.getFee(it.name)
                                                                    .observe(viewLifecycleOwner,
                                                                        Observer<FullFeeResponse?> { res2 ->
                                                                            runCatching {
                                                                                if (res2?.fee != null) {
                                                                                    storeHistory(
                                                                                        feesAndStudent,
                                                                                        phoneNumber,
                                                                                        student to res2.fee
                                                                                    )
                                                                                    view2.studentdetail.text =
                                                                                        "${res2.fee.components[0].fees_category}${
                                                                                            (if (res2.fee.components[0].description != null) ", ${
                                                                                                res2.fee.components[0].description
                                                                                            }" else "")
                                                                                        }"
                                                                                    view2.historyprogressbar4.visibility =
                                                                                        View.GONE
                                                                                    view2.pricecontainer.visibility =
                                                                                        View.VISIBLE
                                                                                    handleFee(
                                                                                        view2,
                                                                                        res2.fee,
                                                                                        student
                                                                                    )
                                                                                } else {
                                                                                    view2.studentdetail.text =
                                                                                        "502 - Server Error"
                                                                                }
                                                                            }
                                                                        })
                                                                // Inside the colour `map` below, `it` is the
                                                                // `TextView`. The fee values are read from the outer
                                                                // `it` before that block.
                                                                view2.bramount.text =
                                                                    "%,.2f".format(
                                                                        it.grand_total
                                                                    )

                                                                if (0.0 == it.outstanding_amount) {
                                                                    listOf<TextView>(
                                                                        view2.brlogo,
                                                                        view2.bramount,
                                                                        view2.paidentaller
                                                                    ).map {
                                                                        it.setTextColor(
                                                                            resources.getColor(
                                                                                R.color.schoolgreen
                                                                            )
                                                                        )
                                                                    }
                                                                    view2.paidentaller.text =
                                                                        "Paid"
                                                                } else {
                                                                    listOf<TextView>(
                                                                        view2.brlogo,
                                                                        view2.bramount,
                                                                        view2.paidentaller
                                                                    ).map {
                                                                        it.setTextColor(
                                                                            resources.getColor(
                                                                                R.color.schoolyellow
                                                                            )
                                                                        )
                                                                    }
                                                                    view2.paidentaller.text =
                                                                        "Pending"
                                                                }
                                                                // The extra row is queued at once. Its detail and
                                                                // clickability fill in whenever its own `getFee`
                                                                // answers, which may be after the list is shown.
                                                                readylist.add(
                                                                    view2
                                                                )
                                                            }
                                                        } else {
                                                            // With a null response or no fees, the row gets
                                                            // placeholder text and no touch handling, so tapping
                                                            // it does nothing.
                                                            view.historyprogressbar4.visibility =
                                                                View.GONE
                                                            view.pricecontainer.visibility =
                                                                View.VISIBLE
                                                            listOf<TextView>(
                                                                view.brlogo,
                                                                view.bramount,
                                                                view.paidentaller
                                                            ).map {
                                                                it.setTextColor(
                                                                    resources.getColor(
                                                                        R.color.colorPrimaryReleased
                                                                    )
                                                                )
                                                            }

                                                            view.studentdetail.text =
                                                                "Fees aren't available yet"
                                                            view.bramount.text = "---"
                                                            view.paidentaller.text = "---"
                                                        }

                                                    }
                                                    // Once every student's fees arrive, show all collected items
                                                    arrived.add(i)
                                                    // This check sits outside `runCatching`, so a
                                                    // student whose callback failed still counts as
                                                    // arrived. On completion, the cached or earlier rows
                                                    // are cleared and the queued rows are added. Called
                                                    // from the UI thread, `runOnUiThread` runs each add
                                                    // immediately. A later emission for any student
                                                    // repeats this rebuild, because the size still
                                                    // equals the count.
                                                    if (arrived.size == sr.students.size) {
                                                        schoolpaymentlist.removeAllViews()
                                                        readylist.map {
                                                            activity!!.runOnUiThread {
                                                                schoolpaymentlist.addView(
                                                                    it
                                                                )
                                                            }
                                                        }
                                                    }
                                                })
                                    }
                                }

                            }
                        })
                }
            }
        })
        // `fetchStudents` returns immediately, and the rows appear later through the posted UI
        // work and the observers.
        thread.start()
    }

    /**
     * Appends the pair and rewrites the whole cache for `phoneNumber`. After two of three full
     * fees arrive, the cache holds two pairs. A fee emitted twice is appended twice.
     */
    private fun storeHistory(
        feesAndStudent: ArrayList<Pair<Student, FullFee>>,
        phoneNumber: String,
        pair: Pair<Student, FullFee>
    ) {
        feesAndStudent.add(pair)
        Cacher.store(FeesCache(feesAndStudent), phoneNumber)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun handleFee(view: View, fee: FullFee?, student: Student) {
        view.setOnTouchListener { view, event ->
            when (isHovering(event)) {
                TouchResult.DOWN ->
                    animate(view)
                        .setDuration(400)
                        .alpha(0.5F)
                        .start()
                TouchResult.UP ->
                    animate(view)
                        .setDuration(400)
                        .alpha(1F)
                        .start()
                TouchResult.CLICKED -> {
                    animate(view)
                        .setDuration(400)
                        .alpha(1F)
                        .start()
                    // The nav controller is looked up from the activity's `discoveryNavHost`, not
                    // from this fragment.
                    Navigation.findNavController(activity!!, R.id.discoveryNavHost)
                        .navigate(
                            R.id.action_school_to_invoice,
                            bundleOf(
                                "fullfee" to fee,
                                "student" to student,
                                "fetcheeNumber" to phoneNumber
                            )
                        )
                }
                else -> {}
            }
            // Returning true for every event, including unrecognised ones, consumes the whole
            // gesture on the row.
            return@setOnTouchListener true

        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The navigation icon pops this screen off the back stack.
        schooltoolbar.setNavigationOnClickListener {
            this.findNavController().popBackStack()
        }
        // The refresh item forces a fetch that skips the cache. Other menu items return false and
        // are left unhandled here.
        schooltoolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.birr_refresh) {
                fetchStudents(phoneNumber, true)
                return@setOnMenuItemClickListener true
            } else {
                return@setOnMenuItemClickListener false
            }

        }

        hideSoftKeyBoard(requireContext(), view)
        val medaphonenumber = viewModel.getUserInfo().preferredUsername.toString()
        // A number held by the view model takes precedence. Otherwise the signed-in user's
        // `preferredUsername` is used. If the view model holds a number other than the user's own,
        // the clear control below is shown.
        this.phoneNumber = viewModel.phoneNumber ?: medaphonenumber
        if (!(medaphonenumber == this.phoneNumber)) {
            closephonenumber.visibility = View.VISIBLE
            // Tapping clear hides it, switches the screen back to the user's own number, and
            // refetches with the cache allowed. Exceptions thrown synchronously by that call are
            // ignored.
            closephonenumber.setOnClickListener {
                closephonenumber.visibility = View.GONE
                phonenumberindicator.text = medaphonenumber
                this.phoneNumber = medaphonenumber
                try {
                    fetchStudents(phoneNumber)
                } catch (e: Exception) {

                }
            }
        }

        phonenumberindicator.text = phoneNumber
        // The first load may show cached rows before fresh data arrives.
        fetchStudents(phoneNumber)
        // Both the number indicator and the search button use the same press animation and open
        // the school search screen on click. Each consumes every touch event.
        phonenumberindicator.setOnTouchListener { view, event ->
            when (isHovering(event)) {
                TouchResult.DOWN -> animate(view)
                    .setDuration(400)
                    .alpha(0.5F)
                    .start()
                TouchResult.UP -> animate(view)
                    .setDuration(400)
                    .alpha(1F)
                    .start()
                TouchResult.CLICKED -> {
                    animate(view)
                        .setDuration(400)
                        .alpha(1F)
                        .start()
                    Navigation.findNavController(activity!!, R.id.discoveryNavHost)
                        .navigate(R.id.action_school_to_searchSchool)
                }

                else -> {}
            }
            return@setOnTouchListener true

        }

        // Identical to the indicator's handler, so a tap on either control leads to the same
        // search screen.
        searchschoolbutton.setOnTouchListener { view, event ->
            when (isHovering(event)) {
                TouchResult.DOWN -> animate(view)
                    .setDuration(400)
                    .alpha(0.5F)
                    .start()
                TouchResult.UP -> animate(view)
                    .setDuration(400)
                    .alpha(1F)
                    .start()
                TouchResult.CLICKED -> {
                    animate(view)
                        .setDuration(400)
                        .alpha(1F)
                        .start()
                    Navigation.findNavController(activity!!, R.id.discoveryNavHost)
                        .navigate(R.id.action_school_to_searchSchool)
                }

                else -> {}
            }
            return@setOnTouchListener true

        }
    }

}
