/*
 * Exposes the user's balance as a stream of view states and merges payment history from three
 * sources into one list, newest first. getBalance maps each repository result to a Result and
 * folds it into a copy of the last BalanceViewState kept in a BehaviorSubject, which
 * observeBalanceViewState replays to subscribers. refreshPaymentHistory starts the school, airtime
 * and transfer loads in parallel. Each load inserts into a shared list under a lock, posts a
 * snapshot to the returned LiveData and reports its own partial load or error through
 * fetchingState.
 */
package com.obmera.medachat.ui.birr

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.paging.DataSource
import arrow.core.Either
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.http.globalHandleError
import com.obmera.medachat.model.PhoneBookContact
import com.obmera.medachat.selfrecycler.FetchingState
import com.obmera.medachat.selfrecycler.LoadType
import com.obmera.medachat.ui.airtime.AirtimeDataSource
import com.obmera.medachat.ui.airtime.convertToPaymentItem
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.school.SchoolDataSource
import com.obmera.medachat.utils.Result
import com.obmera.medapay.http.service.bean.BalanceResponse
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class PayViewModel(
        private val repo: PayDataSourceRepository,
        private val authRepo: AuthDataSourceRepository,
        private val airtimeDataSource: AirtimeDataSource,
        private val schoolDataSource: SchoolDataSource
) : BaseViewModel() {

    /**
     * Seeded with an initial state, so value is non-null when getBalance copies it and the
     * NullPointerException branches are not reached.
     */
    private val balanceViewStateSubject = BehaviorSubject.createDefault(BalanceViewState.initial())

    /**
     * Gets LOADING once per refresh, then a partialLoad or error from each source; the transfer
     * source can post both an error and a partialLoad.
     */
    val fetchingState = MutableLiveData<FetchingState>()

    fun getBalance() {
        // startWith prepends, so the last call comes first: Idle is emitted, then Loading, then
        // the mapped result. Because onErrorReturn comes last, a stream error reaches the
        // subscriber as a Failure instead of an error signal.
        val sequence = repo.getBalance(authRepo.getUserInfo().compatId)
                .compose(globalHandleError())
                .map { either ->
                    when (either) {
                        is Either.Left -> Result.failure(either.a)
                        is Either.Right -> Result.success(either.b)
                    }
                }
                .startWith(Result.loading())
                .startWith(Result.idle())
                .onErrorReturn { Result.failure(it) }

        // AutoDispose ties this subscription to the view model, and each call to getBalance adds
        // another subscription.
        sequence.`as`(AutoDispose.autoDisposable(this)).subscribe { action ->
            when (action) {
                is Result.Loading -> {
                    balanceViewStateSubject.run {
                        // Loading clears the old balance and error, so the view shows only the
                        // loading state.
                        val newState = value?.copy(isLoading = true, error = null, balance = null)
                                ?: throw NullPointerException("BehaviorSubject<${BalanceViewState::class.java}> not contain value.")
                        onNext(newState)
                    }
                }
                is Result.Idle -> {
                    balanceViewStateSubject.run {
                        val newState = value?.copy(isLoading = false, error = null, balance = null)
                                ?: throw NullPointerException("BehaviorSubject<${BalanceViewState::class.java}> not contain value.")
                        onNext(newState)
                    }
                }
                is Result.Failure -> {
                    balanceViewStateSubject.run {
                        val newState = value?.copy(isLoading = false, error = action.error, balance = null)
                                ?: throw NullPointerException("BehaviorSubject<${BalanceViewState::class.java}> not contain value.")
                        onNext(newState)
                    }
                }
                is Result.Success<*> -> {
                    balanceViewStateSubject.run {
                        // The cast is unchecked; it relies on the Right value from repo.getBalance
                        // being a BalanceResponse.
                        val newState = value?.copy(isLoading = false, error = null, balance = action.data as BalanceResponse)
                                ?: throw NullPointerException("BehaviorSubject<${BalanceViewState::class.java}> not contain value.")
                        onNext(newState)
                    }
                }
            }
        }
    }

    /**
     * Each access calls the repository again and returns whatever factory it gives.
     */
    val phoneBookContacts: DataSource.Factory<Int, PhoneBookContact>
        get() = repo.getPhoneBookContacts()

    fun observeBalanceViewState(): Observable<BalanceViewState> {
        // hide keeps callers from casting back to the subject, and distinctUntilChanged drops a
        // state equal to the one before it.
        return balanceViewStateSubject.hide().distinctUntilChanged()
    }

    @SuppressLint("AutoDispose")
    fun refreshPaymentHistory(): LiveData<List<PaymentHistory>> {
        fetchingState.postValue(FetchingState.LOADING)
        val data = MutableLiveData<List<PaymentHistory>>()
        // Shared by callbacks that may run on different threads, so every read and write goes
        // through synchronized(historylist).
        var historylist = mutableListOf<PaymentHistory>()

        // Inserts the item keeping the list ordered by date, newest first.
        fun insertItem(item: PaymentHistory) = synchronized(historylist) {
            // The comparator compares rhs to lhs, so larger timestamps sort first. A null date
            // throws here, which is why most callers wrap insertItem in try. Example: inserting
            // 200 into [300, 100] gives x = -2, so i = 1 and the list becomes [300, 200, 100].
            val x = historylist.binarySearch(item, kotlin.Comparator { lhs, rhs ->
                rhs.date?.toLong()!!.compareTo(lhs.date?.toLong()!!)
            })
            // A negative x encodes the insertion point as -x - 1; on an equal date, the item goes
            // in at the index of the match.
            val i = if (x < 0) -x - 1 else x
            historylist.add(i, item)
        }

        // A null list counts as a failed load and posts a SCHOOL error; a non-null list is handled
        // on a coroutine.
        schoolDataSource.paymentHistory {
            it?.apply {
                GlobalScope.launch {
                    try {
                        forEach {
                            try {
                                insertItem(it!!)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Posts a copy, so observers never hold the list while it is being
                        // changed.
                        data.postValue(synchronized(historylist) { historylist.toList() })
                    } catch (e: Exception) {

                    }
                    // Posted even when the outer try caught an exception.
                    fetchingState.postValue(FetchingState.partialLoad(LoadType.SCHOOL))

                }
            }

            if (it == null) {
                fetchingState.postValue(FetchingState.error(LoadType.SCHOOL))
            }
        }
        airtimeDataSource.purchaseHistory {
            it?.apply {
                GlobalScope.launch {
                    forEach {
                        // Unlike the other sources, this insert is not wrapped in try. A null date
                        // throws out of the coroutine and skips both posts below.
                        insertItem(convertToPaymentItem(it))
                    }
                    data.postValue(synchronized(historylist) { historylist.toList() })
                    fetchingState.postValue(FetchingState.partialLoad(LoadType.TOPUP))

                }
            }
            if (it == null) {
                fetchingState.postValue(FetchingState.error(LoadType.TOPUP))
            }
        }
        // Requests page 1 with up to 1000 entries of the user's MedaPay account.
        repo.getPaymentHistory(authRepo.getUserInfo().compatId, 1, 1000)
                .subscribeOn(RxSchedulers.io)
                .subscribe({
                    GlobalScope.launch {
                        if (it == null) {
                            fetchingState.postValue(FetchingState.error(LoadType.TRANSFER))
                        } else {
                            // The literal 'Z' is matched as text, and the zone is set to UTC by
                            // hand. If parsing fails, the date is null, insertItem throws and the
                            // inner catch drops that item.
                            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                            try {

                                it.history.forEach { payment_history ->
                                    val paymentItem = PaymentHistory(if (payment_history.recieved) payment_history.amount.toDouble() else -payment_history.amount.toDouble(), try {
                                        simpleDateFormat.parse(payment_history.date).time
                                    } catch (e: Exception) {
                                        null
                                    }, if (payment_history.recieved) "Recieved from ${payment_history.peer}" else "Sent to ${payment_history.peer}", TransferPaymentType(payment_history.recieved, payment_history.peer)
                                    )
                                    try {
                                        insertItem(paymentItem)
                                    } catch (e: Exception) {
                                    }
                                }

                            } catch (e: Exception) {
                                // After this error, the code still goes on to post the partial
                                // list and a TRANSFER partialLoad below.
                                fetchingState.postValue(FetchingState.error(LoadType.TRANSFER))
                            }
                            data.postValue(synchronized(historylist) { historylist.toList() })
                            fetchingState.postValue(FetchingState.partialLoad(LoadType.TRANSFER))
                        }
                    }
                }, {
                    // A failed request only logs and reports an error; no list is posted from this
                    // source.
                    Timber.e(it)
                    fetchingState.postValue(FetchingState.error(LoadType.TRANSFER))

                })

        // Returned at once, with no value yet. It updates once per source that finishes, in
        // whatever order they complete.
        return data
    }


    /**
     * Passes the query on to the repository.
     */
    fun getPhoneBookContacts(query: String) = repo.getPhoneBookContacts(query)

    companion object {
        // ViewModelProviders gives back the existing instance for this fragment if there is one,
        // so the factory arguments matter only on the first call.
        fun instance(fragment: Fragment, repo: PayDataSourceRepository, authRepo: AuthDataSourceRepository, airtimeDataSource: AirtimeDataSource, schoolDataSource: SchoolDataSource) =
                ViewModelProviders.of(fragment, PayViewModelFactory(repo, authRepo, airtimeDataSource, schoolDataSource)).get(PayViewModel::class.java)
    }

    /**
     * Serializable holder for a history list.
     */
    data class paymentCache(var history: List<PaymentHistory>) : Serializable
}
