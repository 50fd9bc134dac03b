/*
 * Fetches the signed-in user's airtime purchase history and hands it to a callback. The account
 * number comes from the auth repository's preferredUsername. It is used in the request path and
 * again as the second argument to keys.passToCustomEncryptor, whose output is parsed as a JSON
 * array of PurchaseHistoryModel. The companion builds its own OkHttp client and Retrofit service,
 * but purchaseHistory sends its request through AirtimeViewModel.service instead.
 */
package com.obmera.medachat.ui.airtime

import androidx.lifecycle.MutableLiveData
import com.obmera.medachat.security.Keys
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class AirtimeDataSource(private val authRepo: AuthDataSourceRepository, private val keys: Keys) {

    fun purchaseHistory(block: (List<PurchaseHistoryModel>?) -> Unit) {
        val mutLiveData = MutableLiveData<Any>()

        // The string template turns a null preferredUsername into the text "null" rather than
        // failing.
        val accountNumber = "${authRepo.getUserInfo().preferredUsername}"

        // The callback runs once per request: it gets null on a network failure, a non-2xx status
        // or an empty body, and otherwise the parsed list.
        AirtimeViewModel.service.purchaseHistory(accountNumber, mapOf("X-API-Key" to keys.airtimeApiKey))
            .enqueue(
                object : Callback<String> {
                    override fun onFailure(call: Call<String>?, t: Throwable?) {
                        block(null)
                    }

                    override fun onResponse(
                        call: Call<String>?,
                        response: Response<String>
                    ) {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // The raw body is passed together with the account number, and
                                // Gson reads the returned string rather than the body itself.
                                val decrypted =
                                    keys.passToCustomEncryptor(response.body()!!, accountNumber)
                                val history =
                                    Gson().fromJson<Array<PurchaseHistoryModel>>(
                                        decrypted,
                                        Array<PurchaseHistoryModel>::class.java
                                    )
                                block(history.asList())
                            } else {
                                block(null)
                            }
                        } else {
                            block(null)
                        }
                    }
                })
    }

    companion object {
        var okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        /**
         * ScalarsConverterFactory is registered before Gson so that Call<String> bodies stay raw
         * text; Gson converts the other types.
         */
        val retrofit =
            Retrofit.Builder().baseUrl("https://airtime-api.example/")
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val service = retrofit.create(AirtimeHTTP::class.java)
    }

}
