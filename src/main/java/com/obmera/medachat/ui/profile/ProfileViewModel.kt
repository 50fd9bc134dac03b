/*
 * Runs a contact deletion for the profile screen and publishes its progress as a stream of view
 * states. deleteContact turns the repository call into a sequence of Result values and folds each
 * one into a copy of the last ContactDeleteViewState held in a BehaviorSubject.
 * observeContactDeleteViewState exposes that subject read-only. The companion instance gets the
 * view model through ViewModelProviders with ProfileViewModelFactory.
 */
package com.obmera.medachat.ui.profile

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.http.globalHandleError
import com.obmera.medachat.http.service.bean.ContactDeleteResponse
import com.obmera.medachat.ui.contact.ContactDataSourceRepository
import com.obmera.medachat.utils.Result
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ProfileViewModel(
    private val repo : ProfileDataSourceRepository,
    private val contactRepo: ContactDataSourceRepository
) : BaseViewModel() {

    /**
     * Seeded with the initial state, so it holds a value from the start and a new observer gets
     * the latest state at once.
     */
    private val contactDeleteViewStateSubject = BehaviorSubject.createDefault(ContactDeleteViewState.initial())

    fun deleteContact(phoneNumber : String){
        contactRepo.deleteContacts(listOf(phoneNumber))
            .compose(globalHandleError())
            .map<Result<ContactDeleteResponse>> { either ->
                either.fold(
                    ifLeft = { Result.failure(it) },
                    ifRight = { Result.success(it) }
                )
            }
            .startWith(Result.loading())
            .startWith(Result.idle())
            .onErrorReturn { Result.failure(it) }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // Each result is folded into a copy of the current view state: (loading, error, data)
                when (it) {
                    is Result.Idle -> {
                        // Cannot be null here because the subject was created with a default
                        // value.
                        val state = contactDeleteViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ContactDeleteViewState::class.java}> not contain value.")
                        contactDeleteViewStateSubject.onNext(state.copy(false, null, null))
                    }
                    is Result.Loading -> {
                        val state = contactDeleteViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ContactDeleteViewState::class.java}> not contain value.")
                        contactDeleteViewStateSubject.onNext(state.copy(true, null, null))
                    }
                    is Result.Success -> {
                        val state = contactDeleteViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ContactDeleteViewState::class.java}> not contain value.")
                        contactDeleteViewStateSubject.onNext(state.copy(false, null, it.data))
                    }
                    is Result.Failure -> {
                        val state = contactDeleteViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ContactDeleteViewState::class.java}> not contain value.")
                        contactDeleteViewStateSubject.onNext(state.copy(false, it.error, null))
                    }
                }
            }
    }

    fun observeContactDeleteViewState() : Observable<ContactDeleteViewState>
    {
        // hide keeps callers from pushing into the subject, and distinctUntilChanged drops a state
        // equal to the previous one.
        return contactDeleteViewStateSubject.hide().distinctUntilChanged()
    }

    companion object {
        fun instance(
            fragment: Fragment,
            repo: ProfileDataSourceRepository,
            contactRepo: ContactDataSourceRepository
        ): ProfileViewModel {
            // If this fragment already stores an instance, ViewModelProviders returns it and the
            // repositories passed here go unused.
            return ViewModelProviders.of(
                fragment, ProfileViewModelFactory(repo,contactRepo)
            )[ProfileViewModel::class.java]
        }
    }
}
