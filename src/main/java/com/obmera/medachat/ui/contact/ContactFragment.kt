/*
 * Shows the contacts as a paged list built from the view model's database factory, and rebuilds it
 * with a filtered factory as the user types in the menu's search view. When the view is created,
 * binds asks for contacts, wires the refresh, retry and invite buttons and loads the full list,
 * then refreshList fetches from the network only after a first load has finished. Boundary
 * callbacks react to an empty or a first-loaded list. For the full list, an empty result before
 * any load subscribes to view-state updates, and onStateChanged shows one of the error, empty,
 * list or progress views and hides the rest.
 */
package com.obmera.medachat.ui.contact

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.paging.PagingRequestHelper
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.ext.getNameHint
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.R
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.selfrecycler.SelfBoundaryCallback
import com.obmera.medachat.selfrecycler.SelfegnaDSL
import com.obmera.medachat.selfrecycler.initDsl
import com.obmera.medachat.utils.ColorGenerator
import com.obmera.medachat.utils.avatarText
import com.obmera.medachat.utils.view.ViewUtils.goneView
import com.obmera.medachat.utils.view.ViewUtils.goneViews
import com.obmera.medachat.utils.view.ViewUtils.showView
import com.obmera.medachat.view.TextDrawable
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_contact.*
import kotlinx.android.synthetic.main.single_contact_item.view.*
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smackx.iqlast.LastActivityManager
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import timber.log.Timber

class ContactFragment : BaseFragment() {

    /**
     * The container is built on first access, extending parentKodein with contactKodeinModule, and
     * mViewModel is resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(contactKodeinModule)
    }

    companion object {
        fun instance() = ContactFragment()
    }

    private val mViewModel: ContactViewModel by instance()
    override val layoutId = R.layout.fragment_contact

    private fun binds() {
        mViewModel.getContacts()

        refresh.setOnClickListener { refreshList() }

        // Retry after a load error asks the view model for contacts again without rebuilding the
        // list.
        refreshFailed.setOnClickListener { mViewModel.getContacts() }

        invite.setOnClickListener {
            // The {inviteUrl} placeholder in the invite string is replaced with a fixed link
            // before it is shared as plain text through a chooser.
            val url = getString(R.string.contactSendInviteContent).replace("{inviteUrl}", "https://invite.example/dl")
            Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, url)
                type = "text/plain"
            }.let {
                startActivityForResult(Intent.createChooser(it, getString(R.string.contactSendInviteTitle)), 0)
            }
        }

        loadContacts("")
    }

    /**
     * Each call builds a new paged list. A blank or whitespace-only query such as "  " counts as
     * no search and gives the full list.
     */
    private fun loadContacts(query: String) {
        val isSearch = query.trim().isNotEmpty()

        val factory = if (query.trim().isEmpty()) mViewModel.getContactListDB()
        else mViewModel.getContactListDB(query)

        // The safe call makes this a no-op when the recycler view is not present, for example when
        // a query change arrives without a view.
        contactRecyclerView?.initDsl(0, factory) {
            // Search results and the full list handle empty states differently
            if (isSearch) {
                boundaryCallback(ContactSearchBoundaryCallback())
            } else {
                // Hides a "no results" label that an earlier search may have left visible.
                contactSearchEmpty.goneView()
                boundaryCallback(ContactBoundaryCallback())
            }
            val selfegna = SelfegnaDSL<ContactListResponse>()
            selfegna.res(R.layout.single_contact_item)
            selfegna.onBind {
                containerView.contactAvatar.setImageDrawable(TextDrawable
                        .builder()
                        .buildRound(item.name.avatarText(),
                                ColorGenerator.MATERIAL.getColor(item.name)))

                // Show the letter hint only where it changes from the previous item
                when (position) {
                    // For example, with Anna, Alex and Ben at positions 0, 1 and 2, row 0 always
                    // shows Anna's hint. Row 1 is blank if Alex gives the same hint as Anna, and
                    // row 2 shows Ben's hint if it differs. Position -1 leaves whatever text the
                    // recycled row already had.
                    0 -> containerView.hint.text = item.name.getNameHint()
                    -1 -> {
                    }
                    else -> {
                        val nameHint = item.name.getNameHint()
                        val prevNameHint = (adapter
                                .itemAt(position - 1) as ContactListResponse).name.getNameHint()
                        if (prevNameHint != nameHint) {
                            containerView.hint.text = nameHint
                        } else {
                            // Cleared explicitly because rows are recycled and could otherwise
                            // keep another contact's hint.
                            containerView.hint.text = ""
                        }
                    }
                }

                containerView.contactName.text = item.name

                // The id, jid and name are captured for this row and passed to the chat
                // destination when the row is tapped.
                val bundle = bundleOf("id" to item.userId,
                        "jid" to item.jId,
                        "name" to item.name)

                containerView.setOnClickListener {
                    Navigation.findNavController(activity!!, R.id.appNavHostFragment)
                            .navigate(R.id.action_main_to_chat, bundle)
                }
            }
            selfegna.prepare(ContactListResponse::class.hashCode(), adapter)
        }
    }

    private fun refreshList() {
        // Network refresh happens only after a first load has completed; before that this does
        // nothing and the first load comes from getContacts.
        if (mViewModel.getContactsInfo().loadedAtLeastOnce) {
            mViewModel.getContactListNetwork()
                    .`as`(autoDisposable(scopeProviderOnDestroy))
                    .subscribe()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Resolved lazily from this fragment's kodein when the chain below first reads it.
        val connectionListener: Observable<XMPPConnection> by kodein.instance()

        connectionListener
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .doOnError { it.printStackTrace() }
                .`as`(autoDisposable(scopeProviderOnDestroy))
                .subscribe {
                    // Runs on the UI thread for every connection the stream emits, until the
                    // destroy scope disposes the subscription.
                    LastActivityManager.getInstanceFor(it)
                    Timber.d("Connected ${it.isConnected} Authenticated ${it.isAuthenticated}")
                }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first stops items added by the host or other fragments from sitting beside this
        // menu.
        menu.clear()
        inflater.inflate(R.menu.contact_menu, menu)
        val searchView = menu.findItem(R.id.contactSearch).actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            // Every keystroke rebuilds the paged list. Returning false leaves the SearchView's
            // default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                loadContacts(newText)
                return false
            }

        })
    }

    override fun onResume() {
        super.onResume()

        setTitle(R.string.contactFragmentTitle)
        setCurrentScreen(this::class.java.simpleName)
    }

    @SuppressLint("TimberArgCount")
    fun onStateChanged(state: ContactViewState) {
        val err = state.throwable
        val res = state.response

        // Branch order sets priority: an error beats a response, and a response beats loading. A
        // state with none of these leaves the views as they are.
        when {
            err != null -> {
                contactLoadError.showView()
                arrayOf(contactRecyclerView, emptyContacts, contactProgress)
                        .goneViews()
            }

            res != null -> {
                if (res.isEmpty()) {
                    emptyContacts.showView()
                    arrayOf(contactRecyclerView, contactProgress, contactLoadError)
                            .goneViews()
                } else {
                    contactRecyclerView.showView(false)
                    arrayOf(emptyContacts, contactProgress, contactLoadError)
                            .goneViews()
                }
            }

            state.isLoading -> {
                contactProgress.showView()
                arrayOf(emptyContacts, contactRecyclerView, contactLoadError)
                        .goneViews()
            }
        }

        Timber.d(this::class.java.simpleName, state.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binds must run first so that the list and listeners exist before refreshList possibly
        // starts a network fetch.
        binds()
        refreshList()
    }

    inner class ContactBoundaryCallback : SelfBoundaryCallback<ContactListResponse>() {
        /**
         * Called when the database gives no rows. If contacts were already loaded, the list really
         * is empty. Otherwise progress is shown, view-state updates are routed to onStateChanged,
         * and contacts are requested.
         */
        override fun onZeroSelfegnaLoaded() {
            if (mViewModel.getContactsInfo().loadedAtLeastOnce) {
                emptyContacts.showView(false)
                arrayOf(contactRecyclerView, contactProgress).goneViews()
            } else {
                contactProgress.showView()
                arrayOf(contactRecyclerView, emptyContacts).goneViews()
                mViewModel.observeContactViewState()
                        .observeOn(RxSchedulers.ui)
                        .`as`(autoDisposable(scopeProviderOnDestroy))
                        .subscribe { onStateChanged(it) }

                mViewModel.getContacts()
            }
        }

        /**
         * A first row means the database has data, so the list replaces the empty view whatever
         * the network state.
         */
        override fun onFirstSelfegnaLoaded(itemAtEnd: ContactListResponse, pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback) {
            contactRecyclerView.showView(false)
            emptyContacts.goneView(false)
        }

        override fun onLastSelfegnaLoaded(itemAtEnd: ContactListResponse, pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback) {

        }
    }

    inner class ContactSearchBoundaryCallback : SelfBoundaryCallback<ContactListResponse>() {
        /**
         * No matching contacts for the current query shows the search-empty label. A first match
         * hides it again.
         */
        override fun onZeroSelfegnaLoaded() {
            contactSearchEmpty.showView()
        }

        override fun onFirstSelfegnaLoaded(itemAtEnd: ContactListResponse, pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback) {
            contactSearchEmpty.goneView()
        }

        override fun onLastSelfegnaLoaded(itemAtEnd: ContactListResponse, pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback) {

        }

    }
}
