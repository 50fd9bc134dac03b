/*
 * Helpers to open a URL in an activity that handles ACTION_VIEW and to show a long toast.
 */
package com.obmera.medachat.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.obmera.medachat.MedaApplication

fun Context.openUrl(url: String){
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // NEW_TASK lets non-activity contexts start the viewer.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

fun toast(value: () -> String) {
    Toast.makeText(MedaApplication.INSTANCE, value(), Toast.LENGTH_LONG).show()
}
