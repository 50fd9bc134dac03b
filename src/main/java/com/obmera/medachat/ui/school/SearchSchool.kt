/*
 * Collects a phone number on a search screen and hands it back to the previous screen through the
 * shared SchoolViewModel. The search button dims while pressed. On a click it checks the number
 * with a "+251" prefix and, if valid, saves it and pops back; otherwise it shows an error label.
 * The viewModel resolves from a lazily built Kodein graph that extends the parent graph with the
 * auth and school modules.
 */
package com.obmera.medachat.ui.school

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.discoverypage.schoolKodeinModule
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class SearchSchool : BaseFragment() {

	override val layoutId: Int = R.layout.contents_search_school

	override val kodein: Kodein = Kodein.lazy {
		extend(parentKodein)
		import(authKodeinModule)
		import(schoolKodeinModule)
	}

	private val viewModel by instance<SchoolViewModel>()

	@SuppressLint("ClickableViewAccessibility")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		this.view?.findViewById<Toolbar>(R.id.schooltoolbar)!!.setNavigationOnClickListener {
			findNavController().popBackStack()
		}

		// Returning true consumes every touch, so this listener sees the whole gesture and no
		// ordinary click handler fires.
		this.view?.findViewById<LinearLayout>(R.id.searchschoolbutton)!!.setOnTouchListener { v, event ->
			when(Helpers.isHovering(event)) {

				TouchResult.DOWN -> {
					ViewCompat.animate(v).setDuration(400L).alpha(0.5f).start()
				}

				TouchResult.UP -> {
					ViewCompat.animate(v).setDuration(400L).alpha(1.0f).start()
				}

				TouchResult.CLICKED -> {
					ViewCompat.animate(v).setDuration(400L).alpha(1.0f).start()
					// Go here if clicked
					if (Helpers.isValidPhoneNumber("+251"+this.view?.findViewById<EditText>(R.id.phoneNumberView2)!!.text)) {
						// The check uses "+251", but the stored value drops the plus, so entry
						// 912345678 becomes "251912345678".
						viewModel.phoneNumber = "251"+this.view?.findViewById<EditText>(R.id.phoneNumberView2)!!.text
						findNavController().popBackStack()
					} else {
						this.view?.findViewById<TextView>(R.id.phonenumbernotvalid)!!.visibility = View.VISIBLE
					}
				}
				else -> {}
			}
			true
		}
	}
}
