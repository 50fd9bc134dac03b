/*
 * Android service that keeps a single ContactsSyncAdapter in its companion object. The adapter is
 * created under a lock in onCreate, and the service returns the adapter's binder to the system
 * when it binds.
 */
package com.obmera.medachat.service.contact

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.obmera.medachat.MedaApplication

import timber.log.Timber

class ContactsSyncService: Service() {

    companion object {
        private var mSyncAdapter: ContactsSyncAdapter? = null
        private val sSyncAdapterLock = Any()
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.d("Sync Service binded.")
        // Android runs onCreate before onBind, so the adapter exists here. If it were still null,
        // the !! would throw.
        return mSyncAdapter!!.syncAdapterBinder
    }

    override fun onCreate() {
        Timber.d("Sync Service created.")
        // The lock and the null check together make sure that only one adapter is created for the
        // whole process, even if onCreate runs more than once.
        synchronized(sSyncAdapterLock) {
            if(mSyncAdapter == null) {
                mSyncAdapter = ContactsSyncAdapter(MedaApplication.INSTANCE, true)
            }
        }
    }

}
