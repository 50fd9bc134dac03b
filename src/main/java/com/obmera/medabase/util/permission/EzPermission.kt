/*
 * Requests runtime permissions in builder style: with() takes a context, permissions() sets the
 * names, and request() either answers at once or stores the listener under a fresh id and starts
 * EzPermissionActivity with that id. The activity asks the system, sorts each permission into
 * granted, denied or permanently denied, and calls the listener it takes out of the map.
 */
package com.obmera.medabase.util.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

typealias PermissionListener = (granted: Set<String>, denied: Set<String>, permanentlyDenied: Set<String>) -> Unit

/**
 * Asks for runtime permissions. Already granted ones are answered at once; otherwise
 * [EzPermissionActivity] asks the system and answers from the granted state afterwards.
 */
class EzPermission private constructor(private val context: Context) {

    private var permissions: Set<String> = emptySet()

    /**
     * Duplicates collapse, and calling this again replaces the set rather than adding to it.
     */
    fun permissions(vararg permissions: String): EzPermission = apply { this.permissions = permissions.toSet() }

    fun request(listener: PermissionListener) {
        // With no permissions set, all() is true, so the listener is called at once with three
        // empty sets.
        if (permissions.all { isGranted(context, it) }) {
            listener(permissions, emptySet(), emptySet())
            return
        }
        val id = nextId++
        listeners[id] = listener
        val intent = Intent(context, EzPermissionActivity::class.java)
            .putExtra(EXTRA_ID, id)
            .putExtra(EXTRA_PERMISSIONS, permissions.toTypedArray())
        // A context that is not an activity must add FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        internal const val EXTRA_ID = "ezPermissionId"
        internal const val EXTRA_PERMISSIONS = "ezPermissions"
        internal val listeners = HashMap<Int, PermissionListener>()
        private var nextId = 1

        internal fun isGranted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        @JvmStatic
        fun with(context: Context) = EzPermission(context)

        @JvmStatic
        fun appDetailSettingsIntent(context: Context) =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    }
}

/**
 * Transparent screen that holds one system permission request.
 */
class EzPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Asks only on first creation, so an activity recreated with saved state does not ask
            // a second time; the request code 1 is not checked in the result.
            ActivityCompat.requestPermissions(this, intent.getStringArrayExtra(EzPermission.EXTRA_PERMISSIONS)!!, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val (granted, refused) = permissions.partition { EzPermission.isGranted(this, it) }
        // A refused permission for which the system would still show a rationale counts as denied;
        // one without a rationale counts as permanently denied.
        val (denied, permanentlyDenied) = refused.partition {
            ActivityCompat.shouldShowRequestPermissionRationale(this, it)
        }
        finish()
        // If the id is missing or unknown, no listener is found and nothing is called.
        EzPermission.listeners.remove(intent.getIntExtra(EzPermission.EXTRA_ID, 0))
            ?.invoke(granted.toSet(), denied.toSet(), permanentlyDenied.toSet())
    }
}
