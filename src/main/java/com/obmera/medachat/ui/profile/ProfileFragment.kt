/*
 * Shows a contact's profile built from the navigation arguments "jid" and "name", and lets the
 * user call, copy or delete that contact. onViewCreated first calls binds, which reads the
 * arguments and wires the avatar, toolbar, phone and delete views. It then subscribes to the view
 * model's ContactDeleteViewState stream on the UI scheduler. That subscription is disposed on
 * destroy, and each emitted state drives a progress dialog and a result toast.
 */
package com.obmera.medachat.ui.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.contact.contactKodeinModule
import com.obmera.medachat.utils.ColorGenerator
import com.obmera.medachat.utils.avatarText
import com.obmera.medachat.utils.copyToClipboard
import com.obmera.medachat.utils.view.ProgressDialog
import com.obmera.medachat.view.TextDrawable
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.stfalcon.imageviewer.StfalconImageViewer
import com.uber.autodispose.autoDispose

import kotlinx.android.synthetic.main.fragment_profile.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

import timber.log.Timber

class ProfileFragment : BaseFragment() {

    companion object {
        fun instance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Graph is built lazily on first use, on top of the parent graph; with silent overrides
     * disallowed, a binding in the two imported modules that replaces an existing one without
     * declaring it raises an error.
     */
    override val kodein = Kodein.lazy(allowSilentOverride = false) {
        extend(parentKodein)
        import(contactKodeinModule)
        import(profileKodeinModule)
    }

    private val mViewModel by instance<ProfileViewModel>()

    override val layoutId: Int
        get() = R.layout.fragment_profile

    data class Image(val url: String)

    private fun binds() {
        /**
         * Bundle.getInt yields 0 for a missing key, so id is 0 both when there are no arguments
         * and when "id" was not passed.
         */
        val id: Int = if (arguments?.getInt("id") != null) arguments!!.getInt("id") else 0
        var jid = ""
        arguments?.getString("jid")?.let {
            jid = it
        }
        var name = ""
        arguments?.getString("name")?.let {
            name = it
        }
        avatar.setImageDrawable(
                TextDrawable.builder().buildRound(
                        name.avatarText(), ColorGenerator.MATERIAL.getColor(
                        name
                )
                )
        )
        /**
         * The viewer is always opened with this empty list, so imageLoader receives no entries
         * from it.
         */
        val images: List<Image> = emptyList()
        avatar.setOnClickListener {
            StfalconImageViewer.Builder(context, images) { view, image ->
                imageLoader(view, image)
            }
                    .withTransitionFrom(avatar)
                    .show()
        }
        toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
        title.text = name
        chat.setOnClickListener {
            findNavController().navigateUp()
        }
        if (jid.isNotEmpty()) {
            try {
                // The part of the jid before "@" gets a leading "+", e.g. "491701234567@host"
                // becomes "+491701234567", so it can be parsed with no default region.
                val phoneNumber = "+${jid.split("@")[0]}"
                val phoneUtil = PhoneNumberUtil.getInstance()
                // Parsing a string that is not a valid number throws, which lands in the catch
                // below.
                val swissNumberProto = phoneUtil.parse(phoneNumber, null)
                val phone = phoneUtil.format(swissNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                phoneNumberValue.text = phone
                phoneNumberHolder.setOnClickListener {
                    MaterialDialog(context!!).listItems(
                            items = listOf(
                                    getString(R.string.profilePhoneNumberActionCall),
                                    getString(R.string.profilePhoneNumberActionCopy)
                            ),
                            selection = { dialog, which, text ->
                                when (which) {
                                    // Indices follow the order of items above: 0 is the call
                                    // action, 1 is the copy action.
                                    0 -> {
                                        dialog.dismiss()
                                        startDialIntent(phone)
                                    }
                                    1 -> {
                                        dialog.dismiss()
                                        phone.copyToClipboard(name)
                                        Toast.makeText(
                                                MedaApplication.INSTANCE,
                                                getString(R.string.profilePhoneNumberCopiedMessage),
                                                Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                    ).show()
                }
            } catch (e: Exception) {
                // If the jid does not parse as a phone number, the whole phone row is hidden
                // rather than showing raw text.
                phoneNumberHolder.visibility = View.GONE
            }
        } else {
            phoneNumberHolder.visibility = View.GONE
        }
        removeContactHolder.setOnClickListener {
            // Sends only the jid's local part; the outcome arrives through the state stream
            // handled by onStateChanged.
            mViewModel.deleteContact(jid.split("@")[0])
        }
    }

    private fun imageLoader(imageView: ImageView, image: Image) {
        Glide.with(context!!).load(image.url).into(imageView)
    }

    /**
     * Checks run in priority order: an error wins over a response, and a response wins over
     * loading. So a state with both a throwable and a response shows only the failure toast. The
     * initial state, with all fields empty or false, changes nothing on screen.
     */
    private fun onStateChanged(state: ContactDeleteViewState) {
        if (state.throwable != null) {
            ProgressDialog.hideProgressBar()
            Toast.makeText(
                    MedaApplication.INSTANCE,
                    "Unable to delete contact",
                    Toast.LENGTH_LONG
            ).show()
        } else if (state.response != null) {
            ProgressDialog.hideProgressBar()
            Toast.makeText(
                    MedaApplication.INSTANCE,
                    "Contact deleted",
                    Toast.LENGTH_LONG
            ).show()
        } else if (state.isLoading) {
            ProgressDialog.showProgressBar(context, true)
        }
        Timber.d(
                ProfileFragment::class.java.simpleName,
                state.toString()
        )
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
     * confirm the call.
     */
    fun startDialIntent(number: String) {
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$number")
        }
        context!!.startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        setTitle("")
        setHomeAsUp()
        setCurrentScreen(ProfileFragment::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
        // Subscribed after binds so the delete click handler exists before states arrive, and is
        // disposed with the fragment's destroy scope.
        mViewModel.observeContactDeleteViewState()
                .observeOn(RxSchedulers.ui)
                .autoDispose(scopeProviderOnDestroy)
                .subscribe(this::onStateChanged)
    }
}
