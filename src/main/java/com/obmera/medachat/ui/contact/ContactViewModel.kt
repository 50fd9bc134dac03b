/*
 * Backs the contact screen. Paged contact sources and network calls are passed through to the
 * repository, while getContacts turns the repository stream into ContactViewState snapshots held
 * in a BehaviorSubject. Views read those snapshots through observeContactViewState, which can be
 * subscribed before or after getContacts because the subject replays its latest state. Chat states
 * from the messaging repository are exposed separately as LiveData, and the subscriptions made
 * here are bound to this view model through AutoDispose.
 */
package com.obmera.medachat.ui.contact

import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.paging.DataSource
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.http.globalHandleError
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.persistence.ContactsInfo
import com.obmera.medachat.repository.MessagingRepository
import com.obmera.medachat.utils.Result
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.jivesoftware.smackx.chatstates.ChatState

class ContactViewModel(
    private val repo: ContactDataSourceRepository,
    val contactListDataSourceFactory: ContactListDataSourceFactory,
    private val messagingRepository: MessagingRepository
) : BaseViewModel() {

    /**
     * Starts at ContactViewState.initial() and is never completed or errored here, so its value is
     * present whenever the subscriber in getContacts reads it.
     */
    private val contactViewStateSubject = BehaviorSubject.createDefault(ContactViewState.initial())

    companion object {
        fun instance(
            fragment: Fragment,
            repo: ContactDataSourceRepository,
            contactListDataSourceFactory: ContactListDataSourceFactory,
            messagingRepository: MessagingRepository
        ): ContactViewModel {
            return ViewModelProviders.of(
                fragment,
                ContactViewModelFactory(
                    repo, contactListDataSourceFactory, messagingRepository
                )
            ).get(ContactViewModel::class.java)
        }
    }

    fun getContactListDB(query:String): DataSource.Factory<Int,ContactListResponse> {
        return repo.getContacts(query)
    }
    fun getContactListDB(): DataSource.Factory<Int, ContactListResponse> {
        return repo.getContactListDB()
    }

    /**
     * On error the stack trace is printed and the Unit it returns is emitted as a last item before
     * completion, which is why the element type is Any.
     */
    fun getContactListNetwork(): Flowable<Any> {
        val network = repo.getContactList()
            .onErrorReturn { it.printStackTrace() }

        return network
    }

   fun getContacts(){
       // Each startWith prepends, so the later Idle call is emitted first: subscribers see Idle,
       // then Loading, then the mapped Success or Failure. Errors left after globalHandleError
       // become Result.Failure instead of reaching subscribe as an error.
       repo.getContacts()
           .compose(globalHandleError())
           .map { either -> either.fold({
               Result.failure<List<ContactListResponse>>(it)
           }, {
               Result.success(it)
           }) }
           .startWith(Result.loading())
           .startWith(Result.idle())
           .onErrorReturn { Result.failure(it) }
           .`as`(AutoDispose.autoDisposable(this))
           .subscribe {
               // Each result replaces the whole state; fields not carried by the result are cleared
               when (it) {
                   is Result.Loading -> contactViewStateSubject.onNext(
                       (contactViewStateSubject.value
                           ?: throw NullPointerException("BehaviorSubject<${ContactViewState::class.java}> not contain value."))
                           .copy(isLoading = true, throwable = null, response = null)
                   )
                   is Result.Idle -> contactViewStateSubject.onNext(
                       (contactViewStateSubject.value
                           ?: throw NullPointerException("BehaviorSubject<${ContactViewState::class.java}> not contain value."))
                           .copy(isLoading = false, throwable = null, response = null)
                   )
                   is Result.Failure -> contactViewStateSubject.onNext(
                       (contactViewStateSubject.value
                           ?: throw NullPointerException("BehaviorSubject<${ContactViewState::class.java}> not contain value."))
                           .copy(isLoading = false, throwable = it.error, response = null)
                   )
                   is Result.Success -> contactViewStateSubject.onNext(
                       (contactViewStateSubject.value
                           ?: throw NullPointerException("BehaviorSubject<${ContactViewState::class.java}> not contain value."))
                           .copy(isLoading = false, throwable = null, response = it.data)
                   )
               }
           }

    }
    fun getContactsInfo(): ContactsInfo {
        return repo.getContactsInfo()
    }

    /**
     * Each call creates a new LiveData and a new subscription; postValue hands each emitted chat
     * state to the LiveData.
     */
    fun getLiveDataOfChatState(): MediatorLiveData<ChatState> {
        val result = MediatorLiveData<ChatState>()
        messagingRepository.addChatStateListener()
            .subscribeOn(RxSchedulers.io)
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { mapOfChatState ->
                when (mapOfChatState) {
                    else -> {
                        result.postValue(mapOfChatState.b)
                    }
                }
            }

        return result
    }

    /**
     * hide() keeps callers from casting back to the subject and pushing states.
     * distinctUntilChanged uses data class equality: a subscriber that receives initial() (false,
     * null, null) does not get the identical state that the Idle result produces right after.
     */
    fun observeContactViewState(): Observable<ContactViewState> = contactViewStateSubject
        .hide()
        .distinctUntilChanged()
}
