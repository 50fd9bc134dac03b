/*
 * Renders a preference row that shows the user's full name beside a round letter avatar, and lets
 * the user edit that name in a dialog. Binding fills the row from userInfo and hooks the edit
 * button to createDialog. On confirm, authViewModel.editUser is called, and its callback updates
 * the row on the main thread, stores the new UserInfo, notifies registeredCallback and restarts
 * the app. authViewModel must be assigned before a dialog is confirmed, and userInfo must be set
 * before binding for the name and avatar to appear.
 */
package com.obmera.medachat.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.utils.ColorGenerator
import com.obmera.medachat.utils.avatarText
import kotlin.jvm.JvmOverloads

class ProfilePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet,
                                                  defStyleAttr: Int = 0):
    Preference(context, attrs, defStyleAttr) {

    init {
        layoutResource = R.layout.preference_profile
    }

    var nameHolder: TextView? = null
    var registeredCallback: ((UserInfo) -> Unit)? = null
    var authViewModel: AuthViewModel? = null
    var userInfo: UserInfo? = null

    fun createDialog(profilePicture: ImageView): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.AndroidDialogAccentColorTheme)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val dialogLayout: View = inflater.inflate(R.layout.dialog_edit, null)
        val fName: EditText = dialogLayout.findViewById(R.id.first_name)
        val lName: EditText = dialogLayout.findViewById(R.id.last_name)

        builder.setView(dialogLayout)
            .setPositiveButton("Edit",  { dialog, id ->
                Toast.makeText(MedaApplication.INSTANCE, "Processing...", Toast.LENGTH_LONG).show()

                // A blank field keeps the current value, so first "Ada" with last left blank and
                // familyName "Lovelace" gives "Ada Lovelace". A blank field needs userInfo with
                // non-null names, or the !! throws.
                val firstName = if (fName.text.isNotEmpty()) fName.text.toString() else userInfo!!.firstName!!
                val lastName = if (lName.text.isNotEmpty()) lName.text.toString() else userInfo!!.familyName!!

                authViewModel!!.editUser(firstName, lastName) { userInfo ->
                    val mainHandler = Handler(Looper.getMainLooper())
                    // Posting to the main looper means the view updates below run on the UI
                    // thread, whichever thread invokes the callback.
                    mainHandler.post {
                        Toast.makeText(MedaApplication.INSTANCE, "Profile successfully edited!", Toast.LENGTH_LONG).show()

                        // The row shows the names typed in the dialog, not those in the returned
                        // UserInfo.
                        nameHolder?.setText("$firstName $lastName")
                        profilePicture.setImageDrawable(TextDrawable.builder().buildRound(
                            "$firstName $lastName".avatarText(),
                            ColorGenerator.MATERIAL.getColor("$firstName $lastName")))
                        // The lambda parameter shadows the field, so this.userInfo is needed to
                        // store it on the preference.
                        this.userInfo = userInfo
                        registeredCallback?.invoke(this.userInfo!!)

                        // This runs last so the row, the field and the callback are all updated
                        // before the process ends.
                        triggerRebirth(context, MainActivity::class.java)
                    }
                }

            })
            .setNegativeButton("Decline",  { dialog, id ->
                dialog.cancel()
            })

        // Pre-fills both fields, so confirming without changes resends the current names.
        if (userInfo != null) {
            fName.setText(userInfo!!.firstName)
            lName.setText(userInfo!!.familyName)
        }

        val alert: AlertDialog = builder.create()

        return alert
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView

        if (userInfo != null) {
            val profilePicture = view.findViewById<ImageView>(R.id.profilePicture)
            // The avatar colour is taken from the full-name string, so the same name always gets
            // the same colour.
            profilePicture.setImageDrawable(TextDrawable.builder().buildRound(
                "${userInfo!!.firstName!!} ${userInfo!!.familyName!!}".avatarText(),
                ColorGenerator.MATERIAL.getColor("${userInfo!!.firstName!!} ${userInfo!!.familyName!!}")))
        }

        if (userInfo != null) {
            val name = view.findViewById<TextView>(R.id.name)
            name.text = "${userInfo!!.firstName!!} ${userInfo!!.familyName!!}"
        }

        // Kept so an open dialog can update the name on the most recently bound row.
        nameHolder = view.findViewById(R.id.name)

        val editButton = view.findViewById<ImageView>(R.id.editButton)
        editButton.setOnClickListener {
            // The picture is looked up at click time from the view bound with this listener.
            val profilePicture = view.findViewById<ImageView>(R.id.profilePicture)
            createDialog(profilePicture).show()
        }
    }

    // Restarts the app from the given activity in a fresh task and kills the current process.
    fun triggerRebirth(context: Context, myClass: Class<*>?) {
        val intent = Intent(context, myClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        // The process ends right after the new task is requested.
        Runtime.getRuntime().exit(0)
    }
}
