/*
 * Holds QR-screen state shared by the fragments of one activity: a flash toggle, a pending scan
 * result as a Bundle, and the current user's info read from the auth repository.
 */
package com.obmera.medachat.ui.qr

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class QrViewModel(private val authRepo: AuthDataSourceRepository) : BaseViewModel() {


    companion object {
        /**
         * Scoped to the fragment's activity, so fragments of the same activity share one instance.
         * It throws if the fragment is detached.
         */
        fun instance(fragment: Fragment, authRepo: AuthDataSourceRepository): QrViewModel =
            ViewModelProviders.of(fragment.activity!!, QrViewModelFactory(authRepo)).get(QrViewModel::class.java)

    }

    private val mutableFlash: MutableLiveData<Boolean> = MutableLiveData()
    val flash: LiveData<Boolean>
        get() = mutableFlash

    fun changeFlash() {
        // The first call turns the flash on; later calls toggle it.
        if (mutableFlash.value == null)
            mutableFlash.value = true
        else
            mutableFlash.value = !mutableFlash.value!!
    }

    val qrResult: MutableLiveData<Bundle> = MutableLiveData<Bundle>().also { it.value = null }

    fun resetQrResult() {
        // postValue delivers on the main thread later, so observers may see the change after this
        // returns, and with rapid posts only the last may arrive.
        qrResult.postValue(null)
    }

    fun setQrResult(bundle: Bundle) {
        qrResult.postValue(bundle)
    }


    val userInfo: UserInfo get() = authRepo.getUserInfo()
}
