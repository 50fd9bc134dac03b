/*
 * Builds the signed-in user's payment history from a school API. paymentHistory fetches the user's
 * students, then each student's fees, then full details of each fee with nothing outstanding, and
 * converts those into PaymentHistory items. The work runs in a GlobalScope coroutine, and the
 * result goes to a callback. All instances share one client and service from the companion.
 */
package com.obmera.medachat.ui.school

import com.obmera.medachat.security.Keys
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.birr.PaymentHistory

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SchoolDataSource(private val authRepo: AuthDataSourceRepository, private val keys: Keys) {

    /**
     * Returns at once; block runs later on a Dispatchers.Default thread, not the main thread.
     */
    fun paymentHistory(block: (MutableList<PaymentHistory>?) -> Unit) {
        // Read before launching, so failures here throw to the caller instead of yielding
        // block(null).
        val schoolApiKey = keys.schoolApiKey
        val username = authRepo.getUserInfo().preferredUsername.toString()
        GlobalScope.launch {
            try {
                val students = service.getStudents(username, mapOf("X-API-Key" to schoolApiKey)).execute()
                // A non-2xx student list fails the whole call through the catch below.
                check(students.isSuccessful)

                val paymentHistory = mutableListOf<PaymentHistory>()

                // A null body or student list delivers an empty list.
                students.body()?.students?.map{ student ->
                    val feesResponse = service.getStudentFees(student.student, mapOf("X-API-Key" to schoolApiKey)).execute()
                    // One student's failed fee request aborts everything, unlike the per-fee catch
                    // below.
                    check(feesResponse.isSuccessful)
                    // Sorted by descending outstanding amount, e.g. 300.0, 120.5, 0.0.
                    val studentFees = feesResponse.body()
                        ?.fees?.let { response ->
                            response.sortedWith { a, b ->
                                b.outstanding_amount.compareTo(a.outstanding_amount)
                            }
                        }

                    studentFees?.map { fee ->
                        if (fee.outstanding_amount == 0.0) {
                            try {
                                // A non-2xx response gives a null body, so nothing is added and no
                                // error is raised.
                                service.getFee(fee.name, mapOf("X-API-Key" to schoolApiKey)).execute().body()?.fee?.let{
                                    paymentHistory.add(convertToPaymentItem(it, student))
                                }
                            } catch (e: Exception) {
                                // fees that fail to load are skipped
                            }
                        }

                    }
                }

                block(paymentHistory)
            } catch (e: Exception) {
                // Items already collected are discarded.
                block(null)
            }
        }
    }

    companion object {

        /**
         * The 60-second limits apply to each connect, read and write.
         */
        var okHttpClient: OkHttpClient = OkHttpClient().newBuilder().apply {
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
        }.build()

        /**
         * Built from okHttpClient's value at initialization, so reassigning okHttpClient later
         * does not affect it.
         */
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.school.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create()).build()

        val service: ErpHTTP = retrofit.create(ErpHTTP::class.java)
    }
}
