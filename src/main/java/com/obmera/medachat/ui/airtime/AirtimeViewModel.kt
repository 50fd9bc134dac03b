/*
 * Exposes airtime operations to the UI as LiveData: available denominations, user info, airtime
 * purchases and purchase history. Each network method creates a fresh MutableLiveData, enqueues a
 * request on the companion's shared Retrofit service and returns at once; the callback later posts
 * the result or null. Successful history fetches are also written to Cacher, so a later
 * myPurchases call can return the previous list immediately alongside the live request. Callers
 * get instances through instance(), which scopes them to the host activity via
 * AirtimeViewModelFactory.
 */
package com.obmera.medachat.ui.airtime

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.security.Keys
import com.obmera.medachat.storage.Cacher
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.Serializable
import java.util.concurrent.TimeUnit

class AirtimeViewModel(private val authRepo: AuthDataSourceRepository, private val keysRepo: Keys) : BaseViewModel() {
    companion object {
        /**
         * The client and service live in the companion, so every AirtimeViewModel instance shares
         * them, and AirtimeDataSource uses this service as well.
         */
        var okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        val retrofit =
            Retrofit.Builder().baseUrl("https://airtime-api.example/")
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val service = retrofit.create(AirtimeHTTP::class.java)

        /**
         * Keyed to the fragment's activity, so fragments in the same activity share one instance;
         * activity!! throws if the fragment is not attached.
         */
        fun instance(fragment: Fragment, authRepo: AuthDataSourceRepository, keysRepo: Keys): AirtimeViewModel {
            return ViewModelProviders.of(fragment.activity!!, AirtimeViewModelFactory(authRepo, keysRepo))
                .get(AirtimeViewModel::class.java)
        }
    }

    /**
     * myPurchases stores this Serializable wrapper and reads it back by its class.
     */
    data class AirtimeHistoryCacheContainer(
        val history: List<PurchaseHistoryModel>?
    ) : Serializable

    /**
     * Every read starts a new request and returns a new LiveData, so an observer should read the
     * property once. A network failure posts null; a non-2xx status posts nothing, so the LiveData
     * never gets a value.
     */
    val availableDenominations: LiveData<List<Number>>
        get() {
            val mutLiveData = MutableLiveData<List<Number>>()
            service.availability().enqueue(object : retrofit2.Callback<List<Number>> {
                override fun onFailure(call: Call<List<Number>>?, t: Throwable?) {
                    mutLiveData.postValue(null)
                }

                override fun onResponse(call: Call<List<Number>>?, response: Response<List<Number>>) {
                    if (response.isSuccessful)
                        mutLiveData.postValue(response.body())
                }
            })

            return mutLiveData
        }

    val userInfo: UserInfo get() = authRepo.getUserInfo()

    /**
     * Posts null on network failure or a non-2xx status; a 2xx response posts its body, which may
     * itself be null.
     */
    fun initiatePayment(
        amount: Number,
        metaData: PurchaseRequest
    ): LiveData<PurchaseResponse> {
        val mutLiveData = MutableLiveData<PurchaseResponse>()
        service.purchaseAirtime(amount, metaData).enqueue(
            object : Callback<PurchaseResponse> {
                override fun onFailure(call: Call<PurchaseResponse>?, t: Throwable?) {
                    mutLiveData.postValue(null)
                }

                override fun onResponse(
                    call: Call<PurchaseResponse>?,
                    response: Response<PurchaseResponse>
                ) {
                    if (response.isSuccessful) {
                        mutLiveData.postValue(response.body())
                    } else {
                        mutLiveData.postValue(null)
                    }
                }
            })
        return mutLiveData
    }

    /**
     * Returns a pair at once: the cached container from an earlier successful fetch, and a
     * LiveData that later receives the fresh list or null. The first element is null when noCache
     * is true or nothing is cached. noCache only skips the read, and a successful fetch still
     * overwrites the cache.
     */
    fun myPurchases(
        accountNumber: String,
        noCache: Boolean = false
    ): Pair<AirtimeHistoryCacheContainer?, LiveData<List<PurchaseHistoryModel>>> {
        val mutLiveData = MutableLiveData<List<PurchaseHistoryModel>>()
        val apiKey = keysRepo.airtimeApiKey
        service.purchaseHistory(accountNumber, mapOf("X-API-Key" to apiKey))
            .enqueue(
                object : Callback<String> {
                    override fun onFailure(call: Call<String>?, t: Throwable?) {
                        mutLiveData.postValue(null)
                    }

                    override fun onResponse(
                        call: Call<String>?,
                        response: Response<String>
                    ) {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // The same accountNumber is used here and in the request path.
                                val decrypted =
                                    keysRepo.passToCustomEncryptor(response.body()!!, accountNumber)
                                val history =
                                    Gson().fromJson<Array<PurchaseHistoryModel>>(
                                        decrypted,
                                        Array<PurchaseHistoryModel>::class.java
                                    )
                                val lis = history.asList()
                                // Caching is best effort: any store exception is swallowed, so the
                                // fresh list is still posted.
                                try {
                                    Cacher.store(AirtimeHistoryCacheContainer(lis))
                                } catch (e: Exception) {
                                }
                                mutLiveData.postValue(lis)
                            } else {
                                mutLiveData.postValue(null)
                            }
                        } else {
                            mutLiveData.postValue(null)
                        }
                    }
                })

        // The cache lookup runs synchronously here, while the fresh result arrives later through
        // mutLiveData.
        return Pair(if (!noCache) Cacher.retrive(AirtimeHistoryCacheContainer::class) else null, mutLiveData)
    }
}
