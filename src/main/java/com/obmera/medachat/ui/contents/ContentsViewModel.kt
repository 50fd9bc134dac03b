/*
 * Gives fragments access to an events backend. Each request method enqueues a Retrofit call on the
 * shared service in the companion object, sends the key from keysRepo.schoolApiKey as an X-API-Key
 * header, and returns LiveData that later receives either the parsed body or null. The read
 * methods also return a value from Cacher for the same type and key, and store each successful
 * body back into Cacher. A caller can therefore show the stored copy first and replace it when the
 * LiveData fires.
 */
package com.obmera.medachat.ui.contents

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.security.Keys
import com.obmera.medachat.storage.Cacher
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.school.ErpHTTP
import com.obmera.medachat.ui.school.EventActivateRequest
import com.obmera.medachat.ui.school.EventHistoryResponse
import com.obmera.medachat.ui.school.EventPurchaseRequest
import com.obmera.medachat.ui.school.EventPurchaseResponse
import com.obmera.medachat.ui.school.EventsListResponse
import com.obmera.medachat.ui.school.SpecificEventResponse
import com.obmera.medachat.ui.school.SpecificSoldTicketResponse
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * authRepo is used only by getUserInfo. keysRepo supplies the header key for every request and the
 * transform applied to history responses.
 */
class ContentsViewModel(private val authRepo: AuthDataSourceRepository,
                        private val keysRepo: Keys
) :BaseViewModel(){

    companion object {

        /**
         * One client is shared by every instance, with a 60 second timeout each for connect, read
         * and write. The retrofit value below takes this client once, when the companion is
         * initialised, so assigning a new client to this var later does not change the service.
         */
        var okHttpClient : OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        /**
         * Scalars is registered before Gson, so a Call<String> such as the history request
         * receives the raw body text. Other response types fall through to Gson.
         */
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.events.example/")
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service: ErpHTTP = retrofit.create(ErpHTTP::class.java)

        /**
         * The ViewModel is scoped to the fragment's activity, so every fragment of one activity
         * gets the same ContentsViewModel. The factory is used only when no instance exists yet.
         * The !! throws if the fragment is not attached to an activity.
         */
        fun instance(fragment: Fragment, authRepo: AuthDataSourceRepository, keysRepo: Keys): ContentsViewModel {
            val viewModelProviderFactory = ContentsViewModelFactory(authRepo,keysRepo)
            return  ViewModelProviders.of(fragment.activity!!,viewModelProviderFactory).get(ContentsViewModel::class.java)
        }
    }

    fun getUserInfo(): UserInfo {
        return authRepo.getUserInfo()
    }

    /**
     * Null is posted on network failure, on a non-success status, or on an empty body, where the
     * !! throws and the catch posts null. This method neither reads nor writes the cache.
     */
    fun activateTicket(request:EventActivateRequest) : LiveData<SpecificSoldTicketResponse> {
        val data = MutableLiveData<SpecificSoldTicketResponse>()
        val schoolApiKey = keysRepo.schoolApiKey
        service.verifyPaymentEvent(mapOf("X-API-Key" to schoolApiKey),request).enqueue(object : Callback<SpecificSoldTicketResponse> {
            override fun onResponse(call: Call<SpecificSoldTicketResponse>, response: Response<SpecificSoldTicketResponse>) {
                if(response.isSuccessful) {
                    try {
                        val response = response.body()!!
                        data.postValue(response)
                    } catch (e:Exception) {
                        data.postValue(null)
                    }
                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(call: Call<SpecificSoldTicketResponse>, t: Throwable) {
                data.postValue(null)
            }
        })

        return data
    }

    fun getAllEvents(noCache: Boolean = false): Pair<EventsListResponse?, LiveData<EventsListResponse>> {
        val data = MutableLiveData<EventsListResponse>()
        // The cache is read before the request is enqueued, so the first element of the returned
        // pair is whatever was stored before this call.
        val result = Cacher.retrive(EventsListResponse::class)

        val schoolApiKey = keysRepo.schoolApiKey
        service.getAllEvents(mapOf("X-API-Key" to schoolApiKey)).enqueue(object : Callback<EventsListResponse> {
            override fun onResponse(call: Call<EventsListResponse>, response: Response<EventsListResponse>) {
                if(response.isSuccessful) {
                    try {
                        val response = response.body()!!
                        data.postValue(response)
                        // Storing happens after posting and uses no key, so only one events list
                        // is kept. If store throws, the catch below posts null after the body.
                        Cacher.store(response)

                    } catch (e:Exception) {
                        data.postValue(null)
                    }
                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(call: Call<EventsListResponse>, t: Throwable) {
                data.postValue(null)
            }
        })

        // noCache only drops the cached value from the result. The request and the store still
        // happen.
        return Pair(if(noCache) null else result, data)
    }

    /**
     * Unlike the other methods, this one asks Retrofit for the raw String and converts it to JSON
     * itself. The cache is keyed by accountNumber.
     */
    fun getEventsHistory(accountNumber: String, noCache: Boolean): Pair<EventHistoryResponse?, MutableLiveData<EventHistoryResponse>> {
        val historyResponse = MutableLiveData<EventHistoryResponse>()
        val schoolApiKey = keysRepo.schoolApiKey
        service.getEventHistory(accountNumber,mapOf("X-API-Key" to schoolApiKey)).enqueue(object :
            Callback<String> {
            override fun onResponse(call: Call<String>?, response: Response<String>) {
                if(response.isSuccessful){
                    if(response.body() != null){
                        // The body text and the account number both go through
                        // passToCustomEncryptor, and its output is what Gson parses.
                        val encryptedData = keysRepo.passToCustomEncryptor(response.body()!!,accountNumber)
                        // If parsing throws, null is posted and the callback returns before
                        // anything is cached.
                        val convert = try { Gson().fromJson(encryptedData, EventHistoryResponse::class.java) } catch (e: Exception) { historyResponse.postValue(null); return }
                        try {
                            // A failed store is ignored, so a parsed history is still delivered
                            // below.
                            Cacher.store(convert, accountNumber)
                        }catch (e: Exception){

                        }
                        historyResponse.postValue(convert)
                    }else{
                        historyResponse.postValue(null)
                    }

                }else{
                    historyResponse.postValue(null)
                }
            }

            override fun onFailure(call: Call<String>?, t: Throwable?) {
                historyResponse.postValue(null)
            }
        })

        // Here the cache is read only after the call has been enqueued, not before it as in
        // getAllEvents and getSpecificEvent.
        return Pair(if(noCache) null else Cacher.retrive(EventHistoryResponse::class, accountNumber),historyResponse)
    }

    fun getSpecificEvent(eventId: String, noCache: Boolean = false) : Pair<SpecificEventResponse?, LiveData<SpecificEventResponse>> {
        val data = MutableLiveData<SpecificEventResponse>()
        val schoolApiKey = keysRepo.schoolApiKey
        // The cache is keyed by eventId, so each event has its own stored copy.
        val result = Cacher.retrive(SpecificEventResponse::class, eventId)
        service.getSpecificEvent(eventId,mapOf("X-API-Key" to schoolApiKey)).enqueue(object :
            Callback<SpecificEventResponse> {
            override fun onFailure(call: Call<SpecificEventResponse>, t: Throwable) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<SpecificEventResponse>, response: Response<SpecificEventResponse>) {
                if(response.isSuccessful){
                    try {
                        val response = response.body()!!
                        data.postValue(response)
                        // A store failure lands in the catch, which posts null after the body.
                        Cacher.store(response, eventId)

                    }catch (e:Exception){
                        data.postValue(null)
                    }
                }else{
                    data.postValue(null)
                }
            }

        })

        return Pair(if(noCache) null else result, data)
    }

    /**
     * This method follows the same success and null rules as getSpecificEvent, but caches under
     * ticketCode. The cached value is read at return time, after the request was enqueued.
     */
    fun getSpecificEventTicket(ticketCode: String, noCache: Boolean = false): Pair<SpecificSoldTicketResponse?, MutableLiveData<SpecificSoldTicketResponse>> {
        val data = MutableLiveData<SpecificSoldTicketResponse>()
        val schoolApiKey = keysRepo.schoolApiKey
        service.getSpecificEventTicket(ticketCode, mapOf("X-API-Key" to schoolApiKey)).enqueue(object :Callback<SpecificSoldTicketResponse>{
            override fun onResponse(call: Call<SpecificSoldTicketResponse>, response: Response<SpecificSoldTicketResponse>) {
                if(response.isSuccessful){
                    try {
                        val response = response.body()!!
                        data.postValue(response)
                        Cacher.store(response, ticketCode)
                    } catch (e: Exception) {
                        data.postValue(null)
                    }
                }else{
                    data.postValue(null)
                }
            }

            override fun onFailure(call: Call<SpecificSoldTicketResponse>, t: Throwable) {
                data.postValue(null)
            }

        })

        return Pair(if(noCache) null else Cacher.retrive(SpecificSoldTicketResponse::class, ticketCode), data)
    }

    /**
     * A purchase is never cached and returns only the LiveData, which receives null on any failure
     * or empty body.
     */
    fun purchaseEvent(body: EventPurchaseRequest) : LiveData<EventPurchaseResponse> {
        val data = MutableLiveData<EventPurchaseResponse>()

        val schoolApiKey = keysRepo.schoolApiKey
        service.purchaseEvent(mapOf("X-API-Key" to schoolApiKey),body).enqueue(object :
            Callback<EventPurchaseResponse> {
            override fun onFailure(call: Call<EventPurchaseResponse>, t: Throwable) {
                data.postValue(null)
            }

            override fun onResponse(call: Call<EventPurchaseResponse>, response: Response<EventPurchaseResponse>) {
                if(response.isSuccessful){
                    try {
                        val response = response.body()!!
                        data.postValue(response)

                    }catch (e:Exception){
                        data.postValue(null)
                    }
                }else{
                    data.postValue(null)
                }
            }

        })

        return data
    }
}
