/*
 * Provides the FAQ screen's view model, created per fragment through a factory that carries the
 * repository, and builds FirebaseUI recycler options over the Firestore faq collection sorted by
 * rank.
 */
package com.obmera.medachat.ui.faq

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.model.Faq
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestore

class FaqViewModel(
    private val repo: FaqDataSourceRepository
) : BaseViewModel() {

    companion object {
        /**
         * Returns the fragment's existing view model if there is one, so the factory and repo
         * matter only on first creation.
         */
        fun instance(fragment: Fragment, repo: FaqDataSourceRepository) : FaqViewModel {
            return ViewModelProviders
                .of(fragment, FaqViewModelFactory(repo))
                .get(FaqViewModel::class.java)
        }
    }

    /**
     * Build FirestoreRecyclerOptions for the faq collection ordered by rank
     */
    fun getFaqOptions(lifecycleOwner: LifecycleOwner): FirestoreRecyclerOptions<Faq> {
        // Setting the lifecycle owner makes the adapter start and stop listening to the query
        // along with that owner's lifecycle.
        return FirestoreRecyclerOptions.Builder<Faq>()
            .setLifecycleOwner(lifecycleOwner)
            .setQuery(
                FirebaseFirestore.getInstance().collection("faq").orderBy("rank"),
                Faq::class.java
            )
            .build()
    }
}
