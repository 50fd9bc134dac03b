package com.obmera.medapay

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/**
 * Answer to the CALL_PHONE request: dials the encoded number once granted. A denial offers to ask
 * again with the raw number, so '#' is encoded only once.
 */
class PhoneCallRequest(
    private val encoded: String,
    private val activity: MedaPayActivity,
    private val number: String
) : (Set<String>, Set<String>, Set<String>) -> Unit {

    @SuppressLint("MissingPermission")
    override fun invoke(granted: Set<String>, denied: Set<String>, permanentlyDenied: Set<String>) {
        when {
            granted.isNotEmpty() -> activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$encoded")))
            denied.isNotEmpty() -> AlertDialog.Builder(activity)
                .setMessage(R.string.medapay_call_permission_denied)
                .setPositiveButton(android.R.string.ok) { _, _ -> activity.call(number) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            else -> Toast.makeText(activity, R.string.medapay_call_permission_denied, Toast.LENGTH_LONG).show()
        }
    }
}
