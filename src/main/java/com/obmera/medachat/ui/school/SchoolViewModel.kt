/*
 * Fetches school fee, student and ticket data from a remote HTTP API and exposes each result to
 * the UI as LiveData. Every request method creates a fresh MutableLiveData, enqueues an
 * asynchronous Retrofit call on the shared ErpHTTP service in the companion object, and returns
 * the holder before any value arrives. On completion, a successful response body is posted; a
 * network failure or unsuccessful status posts null, so observers treat null as the error signal.
 */
package com.obmera.medachat.ui.school

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.security.Keys
import com.obmera.medachat.ui.airtime.PurchaseRequest
import com.obmera.medachat.ui.airtime.PurchaseResponse
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SchoolViewModel(
    private val authRepo: AuthDataSourceRepository,
    private val keysRepo: Keys
) : BaseViewModel() {
    // School API key, sent as the X-API-Key header
    val _ssey  =keysRepo.schoolApiKey
    var phoneNumber:String?=null

    /**
     * The returned holder stays empty until the call finishes, then holds the parsed
     * FullFeeResponse or null; each call yields a separate holder to observe.
     */
    fun getFee(feeId: String): LiveData<FullFeeResponse> {
        val data = MutableLiveData<FullFeeResponse>()
        service.getFee(feeId,mapOf("X-API-Key" to _ssey)).enqueue(object : Callback<FullFeeResponse> {
            override fun onFailure(call: Call<FullFeeResponse>?, t: Throwable?) {
                // postValue works from any thread; the Throwable is dropped, so observers never
                // learn the cause of the failure.
                data.postValue(null)
            }

            override fun onResponse(call: Call<FullFeeResponse>?, response: Response<FullFeeResponse>) {
                // isSuccessful covers status codes 200 to 299; a 404, for example, reaches the
                // else branch and posts null just like a network error.
                if (response.isSuccessful) {
                    // body() may be null even on success, which observers cannot tell apart from a
                    // failure.
                    data.postValue(response.body())
                } else {
                    data.postValue(null)
                }
            }
        })
        return data
    }


    /**
     * Looks up a ticket by verification code through getTicketDetails, posting the RedeemStatus or
     * null.
     */
    fun getRedeemStatus(verificationCode: String): LiveData<RedeemStatus>{
        val data = MutableLiveData<RedeemStatus>()
        service.getTicketDetails(verificationCode,mapOf("X-API-Key" to _ssey)).enqueue(object : Callback<RedeemStatus> {
            override fun onFailure(call: Call<RedeemStatus>?, t: Throwable?) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<RedeemStatus>?, response: Response<RedeemStatus>) {
                if (response.isSuccessful) {
                    data.postValue(response.body())
                } else {
                    data.postValue(null)
                }
            }
        })
        return data
    }

    /**
     * Same success-or-null contract as getFee, keyed by student id.
     */
    fun getStudentFees(studentId: String): LiveData<FeeResponse> {
        val data = MutableLiveData<FeeResponse>()
        service.getStudentFees(studentId,mapOf("X-API-Key" to _ssey)).enqueue(object : Callback<FeeResponse> {
            override fun onFailure(call: Call<FeeResponse>?, t: Throwable?) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<FeeResponse>?, response: Response<FeeResponse>) {
                if (response.isSuccessful) {
                    data.postValue(response.body())
                } else {
                    data.postValue(null)
                }
            }
        })
        return data
    }

    /**
     * The guardian's phone number is passed to the service unchanged.
     */
    fun getStudents(guardianPhoneNumber: String): LiveData<StudentsResponse> {
        val data = MutableLiveData<StudentsResponse>()
        service.getStudents(guardianPhoneNumber,mapOf("X-API-Key" to _ssey)).enqueue(object : Callback<StudentsResponse> {
            override fun onFailure(call: Call<StudentsResponse>?, t: Throwable?) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<StudentsResponse>?, response: Response<StudentsResponse>) {
                if (response.isSuccessful) {
                    data.postValue(response.body())
                } else {
                    data.postValue(null)
                }
            }
        })
        return data
    }

    fun getUserInfo(): UserInfo = authRepo.getUserInfo()

    /**
     * Submits a payment for feeId with the given PurchaseRequest body and posts the
     * PurchaseResponse or null.
     */
    fun payFee(feeId: String, body: PurchaseRequest): LiveData<PurchaseResponse> {
        val data = MutableLiveData<PurchaseResponse>()
        service.payFee(feeId, body).enqueue(object : Callback<PurchaseResponse> {
            override fun onFailure(call: Call<PurchaseResponse>?, t: Throwable?) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<PurchaseResponse>?, response: Response<PurchaseResponse>) {
                if (response.isSuccessful) {
                    data.postValue(response.body())
                } else {
                    data.postValue(null)
                }
            }
        })
        return data
    }

    /**
     * Wraps both arguments in a RedeemRequest; the return type is the mutable holder, so callers
     * can also set values on it.
     */
    fun redeemTicket(phonenumber: String, verificationCode: String):MutableLiveData<RedeemResponse>{
        val data = MutableLiveData<RedeemResponse>()
        service.redeemEvent(RedeemRequest(phonenumber, verificationCode),mapOf("X-API-Key" to _ssey)).enqueue(object : Callback<RedeemResponse> {
            override fun onFailure(call: Call<RedeemResponse>?, t: Throwable?) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<RedeemResponse>?, response: Response<RedeemResponse>) {
                if (response.isSuccessful) {
                    data.postValue(response.body())
                } else {
                    data.postValue(null)
                }
            }
        })
        return data
    }

    fun verifyPayment(body: ActivateRequest):LiveData<ActivateResult>{
        val data = MutableLiveData<ActivateResult>()
        // Reads schoolApiKey at call time rather than through _ssey, so this request uses the
        // key's current value.
        service.verifyPaymentSchool(mapOf("X-API-Key" to keysRepo.schoolApiKey),body).enqueue(object : Callback<ActivateResult> {
            override fun onFailure(call: Call<ActivateResult>?, t: Throwable?) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<ActivateResult>?, response: Response<ActivateResult>) {
                if (response.isSuccessful) {
                    data.postValue(response.body())
                } else {
                    data.postValue(null)
                }
            }
        })
        return data
    }

    companion object {
        /**
         * One client lives in the companion, so all instances share its connection pool; each of
         * the connect, read and write phases may take up to 60 seconds before onFailure runs.
         */
        var okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://school-api.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service: ErpHTTP = retrofit.create(ErpHTTP::class.java)

        /**
         * Scopes the ViewModel to the fragment's activity, so fragments of one activity share an
         * instance and its phoneNumber; the factory runs only when none exists yet, so later
         * repository arguments are ignored. activity!! throws if the fragment is detached.
         */
        fun instance(
            fragment: Fragment,
            authRepo: AuthDataSourceRepository,
            keysRepo: Keys
        ): SchoolViewModel =
            ViewModelProviders.of(
                fragment.activity!!,
                SchoolViewModelFactory(authRepo, keysRepo)
            ).get(SchoolViewModel::class.java)
    }
}
